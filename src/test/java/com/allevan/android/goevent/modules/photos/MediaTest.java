package com.allevan.android.goevent.modules.photos;

import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.rows;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.ContentRun.infosPage;
import static com.allevan.android.goevent.ContentRun.screen;
import static com.allevan.android.goevent.ContentRun.tapLink;
import static com.allevan.android.goevent.ContentRun.tapRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppRun;
import com.allevan.android.goevent.modules.videos.VideosListFragment;
import com.allevan.android.goevent.modules.videos.VideosService;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	private ContentServer server;

	@Before
	public void startServer() throws Exception {
		server = AppRun.contentServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Photos and videos, from the link of their Infos page: the albums of api1 (AlbumsService), an album's photos
	 * (PhotosService) that open one a page with their title, author and date; the Videos tab lists the videos of api1
	 * (VideosService), which open in the video player.
	 */
	@Test
	public void albumsPhotosAndVideosOfApi1() throws Exception {
		freshApp(true, true);
		tapLink(infosPage(launch().get(), "News, photos and videos"), "internal://feature/medias");
		Activity medias = open(lastStartedActivity()).get();
		AlbumsListFragment albums = screen(medias, AlbumsListFragment.class);
		assertEquals(1, runStartedServices(AlbumsService.class));
		ListView albumList = albums.getView().findViewById(android.R.id.list);
		idleUntil("the albums", () -> albumList.getAdapter().getCount() == 2 && albumList.isShown());
		assertEquals(Arrays.asList("Opening day | The gates, the parade and the first night\n3 photos", "Backstage | 1 photo"), rows(albumList));

		tapRow(albumList, "Opening day");
		Activity album = open(lastStartedActivity()).get();
		PhotosListFragment photos = screen(album, PhotosListFragment.class);
		assertEquals(1, runStartedServices(PhotosService.class));
		GridView grid = photos.getView().findViewById(R.id.photos_gridview);
		idleUntil("the photos", () -> grid.getAdapter().getCount() == 3 && grid.isShown());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
		View photo = screen(open(lastStartedActivity()).get(), PhotoSwitcherFragment.class).getView();
		idleUntil("the photo's title", () -> text(photo, R.id.title).length() > 0);
		assertEquals("The Opening Parade", text(photo, R.id.title));
		assertEquals("Ana Ruiz", text(photo, R.id.subtitle));
		assertEquals("Wednesday 9 December", text(photo, R.id.subtitle2));

		shown(albums.getView(), "Videos").performClick();
		VideosListFragment videos = screen(medias, VideosListFragment.class);
		assertEquals(1, runStartedServices(VideosService.class));
		ListView videoList = videos.getView().findViewById(android.R.id.list);
		idleUntil("the videos", () -> videoList.getAdapter().getCount() == 2 && videoList.isShown());
		assertEquals(Arrays.asList("Samplefest: the trailer | Samplefest | 20 November 2026",
				"Maren Holt live on the Lake Stage | Arte Live Web | 9 December 2026"), rows(videoList));
		tapRow(videoList, "Maren Holt live on the Lake Stage");
		Intent player = lastStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("https://storage.example/demoevent_0a1b2c3d/videos/maren-holt.m4v", player.getDataString());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
