package com.allevan.android.goevent.modules.base.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.allevan.android.goevent.AppRun;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What Android and the device do around the app's audio, which Robolectric leaves to the test: the services that the
 * app starts and binds, and a media player that can play the streams. The content server stands in for the streaming
 * service's API.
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

	/** Runs the playlist services that the app started, as Android does, and delivers their results. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Application application = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
			Class<?> service = Class.forName(intent.getComponent().getClassName());
			if (AbstractAudioPlaylistService.class.isAssignableFrom(service)) {
				Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the content server on the port of the setting goevent.server, with the Soundcloud API under its folder
	 * soundcloud/ (the setting goevent.soundcloud.api_url points there). Stop it with {@link #stop}, which also forgets
	 * what the app's audio manager (a singleton that outlives the test) last played.
	 */
	public static ContentServer startContentServer() throws Exception {
		ContentServer server = AppRun.contentServer();
		System.setProperty("goevent.soundcloud.api_url", System.getProperty("goevent.server") + "soundcloud/");
		return server;
	}

	public static void stop(ContentServer server) {
		GOAudioManager.clear();
		System.clearProperty("goevent.soundcloud.api_url");
		server.stop();
	}
}
