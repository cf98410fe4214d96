package com.allevan.android.goevent.goframework.audio;

import static com.allevan.android.goevent.AppRun.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** How the audio service plays a playlist: stop and play again, the next track, a track that can't be played. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOAudioServiceTest {

	private static final String SET = "https://soundcloud.com/samplefest/sets/samplefest-playlist";

	private Application application;
	private GOAudioService service;
	private ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.setupService(GOAudioService.class);
		for (int i = 0; i < 3; i++) {
			GOAudioTrackItem track = new GOAudioTrackItem(AudioType.AudioTypeSoundcloud, SET);
			track.setTrackName("Track " + i);
			track.setArtistName("Artist " + i);
			track.setTrackUrl("https://api.soundcloud.com/tracks/" + i + "/stream");
			tracks.add(track);
		}
	}

	/**
	 * Play shows the track in the status bar; stop takes it away, and play again goes on from where the track
	 * stopped. A track asked for, even the same one, plays from its start.
	 */
	@Test
	public void playAgainGoesOnAndATrackAskedForStartsAtItsBeginning() throws Exception {
		service.playItems(tracks, 0, false);
		idleFor(10000);
		assertEquals(1, service.getPlayerStatus());
		Notification shown = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Track 0", shadowOf(shown).getContentTitle().toString());
		assertEquals("Artist 0", shadowOf(shown).getContentText().toString());

		service.togglePlayStop();
		assertEquals(0, service.getPlayerStatus());
		assertEquals(0, shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		service.togglePlayStop();
		idleFor(2000);
		assertTrue(String.valueOf(progress()), progress() >= 11000);

		service.togglePlayStop();
		service.playItems(tracks, 1, false);
		idleFor(2000);
		assertEquals("Track 1", service.getCurrentGCAudioTrackItem().getTrackName());
		assertTrue(String.valueOf(progress()), progress() < 3000);
		service.togglePlayStop();
		service.playItems(tracks, 1, false);
		idleFor(2000);
		assertTrue(String.valueOf(progress()), progress() < 3000);
	}

	/** At the end of a track the next one plays, and the first after the last; previous goes from the first to the last. */
	@Test
	public void playlistGoesRound() throws Exception {
		service.playItems(tracks, 1, false);
		idleFor(61000);
		assertEquals("Track 2", service.getCurrentGCAudioTrackItem().getTrackName());
		idleFor(61000);
		assertEquals("Track 0", service.getCurrentGCAudioTrackItem().getTrackName());
		assertEquals(1, service.getPlayerStatus());
		service.playPrevious();
		assertEquals("Track 2", service.getCurrentGCAudioTrackItem().getTrackName());
	}

	/** A track that can't be opened is reported as an error for its playlist's session, and the service stops. */
	@Test
	public void trackThatCannotBeOpenedStopsWithAnError() throws Exception {
		ShadowMediaPlayer.addException(DataSource.toDataSource(tracks.get(2).getTrackUrl()), new IOException("no stream"));
		service.playItems(tracks, 2, false);
		idleFor(1000);
		List<Integer> statuses = new ArrayList<>();
		for (Intent intent : shadowOf(application).getBroadcastIntents()) {
			if (GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED.equals(intent.getAction())) {
				assertEquals(GOAudioUtils.getSessionID(SET), intent.getIntExtra(GOAudioConstants.EXTRA_SESSION_ID, -1));
				statuses.add(intent.getIntExtra(GOAudioConstants.EXTRA_STATUS, -1));
			}
		}
		assertTrue(statuses.toString(), statuses.contains(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR));
		assertEquals(0, service.getPlayerStatus());
		assertEquals("Track 2", service.getCurrentGCAudioTrackItem().getTrackName());
	}

	/** The position of the track in the last progress that the service broadcast. */
	private int progress() {
		int progress = -1;
		for (Intent intent : shadowOf(application).getBroadcastIntents()) {
			if (GOAudioConstants.ACTION_PLAYBACK_PROGRESS.equals(intent.getAction())) {
				progress = intent.getBundleExtra(GOAudioConstants.EXTRA_BUNDLE).getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS");
			}
		}
		return progress;
	}
}
