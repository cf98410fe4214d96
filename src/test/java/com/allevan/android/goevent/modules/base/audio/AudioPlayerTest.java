package com.allevan.android.goevent.modules.base.audio;

import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.AppRun.withTag;
import static com.allevan.android.goevent.ContentRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.ixbetra.R;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = AudioHost.startContentServer();
	}

	@After
	public void tearDown() {
		AudioHost.stop(server);
	}

	/**
	 * The left menu's playlist opens the full player on the shipped playlist (a Soundcloud set): it lists the set's
	 * tracks and plays the first; its button pauses and plays again, and a tap on a track plays that one, through the
	 * audio service. Back home, the menubar's audio popup shows the track playing, and its button pauses it. On
	 * Discover, the play button of an artist with a Soundcloud set plays that set.
	 */
	@Test
	public void playlistPlaysThroughTheAudioService() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		application.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).commit();
		GOAudioService service = AudioHost.connectAudioService(240000);
		ActivityController<? extends Activity> home = launch();

		withTag(home.get().findViewById(R.id.menu_frame), FeatureHelper.PLAYLIST).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(GOBlurModalOneFragmentActivity.class.getName(), intent.getComponent().getClassName());
		home.pause().stop();
		ActivityController<GOBlurModalOneFragmentActivity> modal = open(intent);
		runStartedServices(AbstractAudioPlaylistService.class);
		idleFor(500);

		View player = screen(modal.get()).getView();
		assertTrue(screen(modal.get()) instanceof AudioPlayerFullFragment);
		ListView list = (ListView) player.findViewById(android.R.id.list);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Small Things", title(list, 0));
		assertEquals("Lyra Vance", ((GOListViewCellAccessorized) list.getAdapter().getView(7, null, list)).getSubtitle().getText().toString());
		assertEquals("Small Things", service.getCurrentGCAudioTrackItem().getTrackName());
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Small Things", text(player, R.id.audioplayer_current_track_zone_title));
		assertEquals("The Paper Lanterns", text(player, R.id.audioplayer_current_track_zone_subtitle));
		assertEquals("3:34", text(player, R.id.audioplayer_current_track_zone_subtitle2));

		View button = player.findViewById(R.id.audioplayer_current_track_zone_player_button);
		button.performClick();
		idleFor(100);
		assertEquals(0, service.getPlayerStatus());
		button.performClick();
		idleFor(100);
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Small Things", service.getCurrentGCAudioTrackItem().getTrackName());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		idleFor(100);
		assertEquals("Fjord Lights", service.getCurrentGCAudioTrackItem().getTrackName());
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Maren Holt", text(player, R.id.audioplayer_current_track_zone_subtitle));

		modal.pause().stop().destroy();
		home.restart().resume();
		idleFor(100);
		View audioButton = shown(home.get().getWindow().getDecorView(), "Audio player");
		assertNotNull(audioButton);
		audioButton.performClick();
		idleFor(500);
		View popup = home.get().findViewById(R.id.popup_audio_player);
		assertEquals("Fjord Lights", text(popup, R.id.audioplayer_current_track_zone_title));
		popup.findViewById(R.id.audioplayer_current_track_zone_player_button).performClick();
		idleFor(100);
		assertEquals(0, service.getPlayerStatus());
		audioButton.performClick();

		View grid = home.get().findViewById(R.id.grid);
		idleUntil("the artist's cell", () -> shown(grid, "The Paper Lanterns") != null);
		View cell = shown(grid, "The Paper Lanterns");
		while (cell.findViewById(R.id.player_button) == null) {
			cell = (View) cell.getParent();
		}
		View play = cell.findViewById(R.id.player_button);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		runStartedServices(AbstractAudioPlaylistService.class);
		idleFor(100);
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Small Things", service.getCurrentGCAudioTrackItem().getTrackName());
		assertEquals("https://soundcloud.com/samplefest/sets/the-paper-lanterns", service.getCurrentGCAudioTrackItem().getExtraURL());
	}

	private static String title(ListView list, int position) {
		return ((GOListViewCellAccessorized) list.getAdapter().getView(position, null, list)).getTitleView().getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
