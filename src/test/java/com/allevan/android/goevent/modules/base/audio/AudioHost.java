package com.allevan.android.goevent.modules.base.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.allevan.android.goevent.AppRun;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What Android and the device do around the app's audio, which Robolectric leaves to the test: the audio service that
 * the app binds, and a media player that can play the streams (AppRun runs the playlist services that the app starts).
 * The content server stands in for the streaming service's API.
 */
public final class AudioHost {

	private AudioHost() {
	}

	/**
	 * Creates GOAudioService, which the application started at its start, and hands its binder to the app's connection
	 * to it, as Android does once the service is up. Every stream the device's media player opens lasts that long.
	 */
	public static GOAudioService connectAudioService(int streamMillis) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(streamMillis, 0));
		Application application = RuntimeEnvironment.getApplication();
		GOAudioService service = Robolectric.setupService(GOAudioService.class);
		ComponentName name = new ComponentName(application, GOAudioService.class);
		for (ServiceConnection connection : shadowOf(application).getBoundServiceConnections()) {
			if (connection.getClass().getName().startsWith(GOAudioManager.class.getName())) {
				connection.onServiceConnected(name, service.onBind(new Intent().setComponent(name)));
			}
		}
		return service;
	}

	/**
	 * Starts the content server on the port of the setting goevent.server, with the Soundcloud API under its folder
	 * soundcloud/ and Spotify's under spotify/ (the settings goevent.soundcloud.api_url and goevent.spotify.api_url
	 * point there). Stop it with {@link #stop}, which also forgets what the app's audio manager (a singleton that
	 * outlives the test) last played.
	 */
	public static ContentServer startContentServer() throws Exception {
		ContentServer server = AppRun.contentServer();
		System.setProperty("goevent.soundcloud.api_url", System.getProperty("goevent.server") + "soundcloud/");
		System.setProperty("goevent.spotify.api_url", System.getProperty("goevent.server") + "spotify/");
		return server;
	}

	public static void stop(ContentServer server) {
		GOAudioManager.clear();
		System.clearProperty("goevent.soundcloud.api_url");
		System.clearProperty("goevent.spotify.api_url");
		server.stop();
	}
}
