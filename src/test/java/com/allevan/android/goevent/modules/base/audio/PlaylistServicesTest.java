package com.allevan.android.goevent.modules.base.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioTrackProvider;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each streaming service turns the document it fetches for a playlist into the player's track items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistServicesTest {

	private static final String[] API_SETTINGS = {"goevent.soundcloud.api_url", "goevent.spotify.api_url", "com.deezer.sdk.api_url"};

	private final MockWebServer server = new MockWebServer();
	private Context context;
	private int status;
	private Bundle result;

	@Before
	public void setUp() throws Exception {
		server.start();
		for (String setting : API_SETTINGS) {
			System.setProperty(setting, server.url("/").toString());
		}
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		for (String setting : API_SETTINGS) {
			System.clearProperty(setting);
		}
		server.shutdown();
	}

	@Test
	public void podcastsXmlBecomesTracks() throws Exception {
		server.enqueue(new MockResponse().setBody("<musics><music title=\"Opening set\" subtitle=\"Main stage\""
				+ " url=\"https://cdn.example/open.mp3\" thumbnail=\"https://cdn.example/open.jpg\" duration=\"95000\"/></musics>"));
		String url = server.url("/podcasts.xml").toString();

		ArrayList<GOAudioTrackItem> tracks = sync(AudioUtils.getSyncingIntent(context, AudioType.AudioTypePlaylist, url));

		assertEquals(1, tracks.size());
		GOAudioTrackItem track = tracks.get(0);
		assertEquals("Opening set", track.getArtistName());
		assertEquals("Main stage", track.getAlbumName());
		assertEquals("https://cdn.example/open.mp3", track.getTrackUrl());
		assertEquals("https://cdn.example/open.jpg", track.getAlbumImageURL());
		assertEquals("1:35", track.getTrackDuration());
		assertEquals("/podcasts.xml", server.takeRequest().getPath());
	}

	@Test
	public void deezerPlaylistBecomesTracks() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":3135556,\"title\":\"Harder\",\"link\":\"https://www.deezer.com/track/3135556\","
				+ "\"preview\":\"https://cdns-preview.example/3135556.mp3\",\"artist\":{\"name\":\"Daft Punk\",\"picture\":\"https://api.deezer.com/artist/27/image\"},"
				+ "\"album\":{\"title\":\"Discovery\",\"cover\":\"https://api.deezer.com/album/302127/image\"}}]}"));
		String url = "https://www.deezer.com/playlist/908622995";

		ArrayList<GOAudioTrackItem> tracks = sync(AudioUtils.getSyncingIntent(context, AudioType.AudioTypeDeezerPlaylist, url));

		assertEquals("/playlist/908622995/tracks?nb_items=150", server.takeRequest().getPath());
		assertEquals(1, tracks.size());
		GOAudioTrackItem track = tracks.get(0);
		assertEquals(3135556L, track.getTrackId());
		assertEquals("Harder", track.getTrackName());
		assertEquals("Daft Punk", track.getArtistName());
		assertEquals("Discovery", track.getAlbumName());
		assertEquals("https://api.deezer.com/album/302127/image?size=big", track.getAlbumImageURL());
		assertEquals("https://cdns-preview.example/3135556.mp3", track.getTrackUrl());
		assertEquals("0:30", track.getTrackDuration());
		assertEquals(AudioType.AudioTypeDeezerPlaylist, track.getAudioType());
	}

	/** The quiz takes a Soundcloud set (and only a set); the player also takes a user's page, which stands for his tracks. */
	@Test
	public void soundcloudSetAndUserPageBecomeTracks() throws Exception {
		String set = "https://soundcloud.com/festival/sets/line-up";
		assertNull(QuizAudioTrackProvider.providerForUrl("https://soundcloud.com/festival"));
		server.enqueue(new MockResponse().setBody("{\"kind\":\"playlist\",\"tracks\":[" + soundcloudTrack(11, "Warm up") + ","
				+ "{\"kind\":\"track\",\"id\":12,\"title\":\"Blocked\",\"streamable\":false}]}"));

		ArrayList<GOAudioTrackItem> tracks = sync(QuizAudioTrackProvider.providerForUrl(set).getSyncingIntent(context));

		RecordedRequest resolve = server.takeRequest();
		assertTrue(resolve.getPath(), resolve.getPath().startsWith("/resolve.json?url=https%3A%2F%2Fsoundcloud.com%2Ffestival%2Fsets%2Fline-up&client_id="));
		assertEquals(1, tracks.size());
		GOAudioTrackItem track = tracks.get(0);
		assertEquals(11L, track.getTrackId());
		assertEquals("Warm up", track.getTrackName());
		assertEquals("DJ Festival", track.getArtistName());
		assertEquals("4:05", track.getTrackDuration());
		assertTrue(track.getTrackUrl(), track.getTrackUrl().startsWith("https://api.soundcloud.com/tracks/11/stream?client_id="));
		assertEquals("https://i1.sndcdn.com/artworks-11-t500x500.jpg", track.getAlbumImageURL());
		assertEquals("https://soundcloud.com/festival/track-11", track.getShareURL());
		assertEquals(AudioType.AudioTypeSoundcloud, track.getAudioType());

		server.enqueue(new MockResponse().setBody("{\"kind\":\"user\",\"id\":42,\"username\":\"DJ Festival\"}"));
		server.enqueue(new MockResponse().setBody("[" + soundcloudTrack(21, "First") + "," + soundcloudTrack(22, "Second") + "]"));

		tracks = sync(AudioUtils.getSyncingIntent(context, AudioType.AudioTypeSoundcloud, "https://soundcloud.com/festival"));

		server.takeRequest();
		assertTrue(server.takeRequest().getPath().startsWith("/users/42/tracks.json?client_id="));
		assertEquals(2, tracks.size());
		assertEquals("Second", tracks.get(1).getTrackName());
	}

	/** A Spotify playlist gives previews to a user without Premium, and full tracks (for the Spotify player) to a Premium user. */
	@Test
	public void spotifyPlaylistBecomesPreviewsOrFullTracks() throws Exception {
		String playlist = "spotify:user:festival:playlist:37i9dQ";
		String document = "{\"items\":[{\"track\":{\"id\":\"4uLU6h\",\"name\":\"Around the World\",\"uri\":\"spotify:track:4uLU6h\","
				+ "\"preview_url\":\"https://p.scdn.example/mp3-preview/4uLU6h\",\"duration_ms\":429000,"
				+ "\"external_urls\":{\"spotify\":\"https://open.spotify.com/track/4uLU6h\"},"
				+ "\"album\":{\"name\":\"Homework\",\"images\":[{\"url\":\"https://i.scdn.example/640\"},{\"url\":\"https://i.scdn.example/300\"}]},"
				+ "\"artists\":[{\"name\":\"Daft Punk\"},{\"name\":\"Guest\"}]}}]}";
		server.enqueue(new MockResponse().setBody(document));

		ArrayList<GOAudioTrackItem> tracks = sync(AudioUtils.getSyncingIntent(context, AudioType.AudioTypeSpotify, playlist));

		RecordedRequest request = server.takeRequest();
		assertEquals("/v1/users/festival/playlists/37i9dQ/tracks", request.getPath());
		assertNull(request.getHeader("Authorization"));
		assertEquals(1, tracks.size());
		GOAudioTrackItem track = tracks.get(0);
		assertEquals("Around the World", track.getTrackName());
		assertEquals("Daft Punk - Guest", track.getArtistName());
		assertEquals("Homework", track.getAlbumName());
		assertEquals("https://i.scdn.example/300", track.getAlbumImageURL());
		assertEquals("https://p.scdn.example/mp3-preview/4uLU6h", track.getTrackUrl());
		assertEquals("0:30", track.getTrackDuration());

		context.getSharedPreferences("goevent", 0).edit().putString(GOUtils.getSpotifyAccessToken(), "token-1")
				.putLong(GOUtils.getSpotifyTokenExpiration(), System.currentTimeMillis() + 3600000L)
				.putBoolean(GOUtils.getSpotifyIsPremium(), true).commit();
		server.enqueue(new MockResponse().setBody(document));

		tracks = sync(AudioUtils.getSyncingIntent(context, AudioType.AudioTypeSpotify, playlist));

		assertEquals("Bearer token-1", server.takeRequest().getHeader("Authorization"));
		assertEquals("spotify:track:4uLU6h", tracks.get(0).getTrackUrl());
		assertEquals("7:09", tracks.get(0).getTrackDuration());
	}

	/** A failed fetch, or a Deezer album that can't be played, reaches the player as an error with its reason. */
	@Test
	public void failuresReachThePlayerAsErrors() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500));

		assertNull(sync(AudioUtils.getSyncingIntent(context, AudioType.AudioTypePlaylist, server.url("/podcasts.xml").toString())));
		assertEquals(GCSyncService.STATUS_ERROR, status);
		assertFalse(result.containsKey(GCSyncService.EXTRA_ERROR_ID));
		assertNotNull(result.getString(GCSyncService.EXTRA_ERROR_TITLE));

		server.enqueue(new MockResponse().setBody("{\"title\":\"Discovery\",\"available\":false,\"tracks\":{\"data\":[]}}"));

		assertNull(sync(AudioUtils.getSyncingIntent(context, AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/album/302127")));
		assertEquals(GCSyncService.STATUS_ERROR, status);
		assertEquals(900, result.getInt(GCSyncService.EXTRA_ERROR_ID));
	}

	private static String soundcloudTrack(int id, String title) {
		return "{\"kind\":\"track\",\"id\":" + id + ",\"title\":\"" + title + "\",\"duration\":245000,\"streamable\":true,"
				+ "\"stream_url\":\"https://api.soundcloud.com/tracks/" + id + "/stream\",\"permalink_url\":\"https://soundcloud.com/festival/track-" + id + "\","
				+ "\"artwork_url\":\"https://i1.sndcdn.com/artworks-" + id + "-large.jpg\",\"user\":{\"username\":\"DJ Festival\",\"avatar_url\":null}}";
	}

	// Runs the service that the intent names, as the player's sync does, and returns the tracks it hands back (null on an error)
	@SuppressWarnings("unchecked")
	private ArrayList<GOAudioTrackItem> sync(Intent intent) throws Exception {
		result = null;
		intent.putExtra(GCSyncService.EXTRA_STATUS_RECEIVER, new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				status = resultCode;
				result = resultData;
			}
		});
		Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
		Robolectric.buildIntentService(service, intent).create().handleIntent();
		return status == GCSyncService.STATUS_FINISHED ? result.<GOAudioTrackItem>getParcelableArrayList(AbstractAudioPlaylistService.RESULT) : null;
	}
}
