package com.allevan.android.goevent.modules.base.audio;

import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.AppRun.withTag;
import static com.allevan.android.goevent.ContentRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.ContentRun;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.android.GONativePlayer;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyPlayer;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = AudioHost.startContentServer();
	}

	@After
	public void tearDown() throws Exception {
		AudioHost.stop(server);
		leave();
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

	/**
	 * A Spotify playlist (config playlist_url) asks for the Spotify login and says why; once the user is logged in (the
	 * code swapped for a token on the app's server, the profile read from the Web API) the error goes, and a Premium
	 * user's playlist plays whole tracks on his Spotify player: play, pause, another track.
	 */
	@Test
	public void spotifyPlaylistPlaysWholeTracksForAPremiumUser() throws Exception {
		GOAudioService service = AudioHost.connectAudioService(240000);
		View player = loggedInSpotifyPlayer("premium");
		assertTrue(ReflectionHelpers.getField(service, "player") instanceof GOSpotifyPlayer);
		assertEquals(1, service.getPlayerStatus());
		assertEquals("{\"uris\":[\"spotify:track:sp0001\"]}", spotify("GET", "v1/me/player/play", null));
		assertEquals("4:01", text(player, R.id.audioplayer_current_track_zone_subtitle2));

		player.findViewById(R.id.audioplayer_current_track_zone_player_button).performClick();
		idleFor(500);
		assertEquals(0, service.getPlayerStatus());
		assertEquals("", spotify("GET", "v1/me/player/pause", null));

		ListView list = (ListView) player.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		idleFor(500);
		assertEquals(1, service.getPlayerStatus());
		assertEquals("Salt Water Song", text(player, R.id.audioplayer_current_track_zone_title));
		assertEquals("{\"uris\":[\"spotify:track:sp0003\"]}", spotify("GET", "v1/me/player/play", null));
	}

	/** A Spotify user without Premium hears the tracks' 30-second previews, on the device's player. */
	@Test
	public void spotifyPlaylistStaysOnPreviewsWithoutPremium() throws Exception {
		GOAudioService service = AudioHost.connectAudioService(30000);
		View player = loggedInSpotifyPlayer("free");
		assertTrue(ReflectionHelpers.getField(service, "player") instanceof GONativePlayer);
		assertEquals(1, service.getPlayerStatus());
		assertEquals("https://p.scdn.example/mp3-preview/sp0001", service.getCurrentGCAudioTrackItem().getTrackUrl());
		assertEquals("0:30", text(player, R.id.audioplayer_current_track_zone_subtitle2));
		assertNull(spotify("GET", "v1/me/player/play", null));
	}

	/**
	 * Opens the left menu's playlist, a Spotify playlist, as a user whose Spotify profile has that product: the player
	 * shows that the Spotify login is needed, and opens it; the login answers the player, which loads the playlist.
	 */
	private View loggedInSpotifyPlayer(String product) throws Exception {
		spotify("POST", "v1/me", "{\"id\":\"samplefan\",\"uri\":\"spotify:user:samplefan\",\"email\":\"fan@example.org\","
				+ "\"country\":\"CH\",\"display_name\":\"Sample Fan\",\"product\":\"" + product + "\"}");
		RuntimeEnvironment.getApplication().getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).commit();
		ContentRun.config("playlist_url", "spotify:user:samplefest:playlist:5amp1efe57");
		ActivityController<? extends Activity> home = launch();
		withTag(home.get().findViewById(R.id.menu_frame), FeatureHelper.PLAYLIST).performClick();
		ActivityController<GOBlurModalOneFragmentActivity> modal = open(lastStartedActivity());
		View window = modal.get().getWindow().getDecorView();
		assertNotNull(shown(window, "Spotify login needed"));

		Intent login = lastStartedActivity();
		Activity spotify = open(login).get();
		shadowOf(modal.get()).receiveResult(login, shadowOf(spotify).getResultCode(), shadowOf(spotify).getResultIntent());
		idleUntil("the login", () -> shown(window, "Spotify login needed") == null);
		runStartedServices(AbstractAudioPlaylistService.class);
		idleFor(500);
		return screen(modal.get()).getView();
	}

	/** Sends that request to the Spotify Web API's stand-in; its answer, or null when it has none. */
	private static String spotify(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("goevent.spotify.api_url") + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return connection.getResponseCode() == 200 ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
	}

	private static String title(ListView list, int position) {
		return ((GOListViewCellAccessorized) list.getAdapter().getView(position, null, list)).getTitleView().getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
