package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import android.app.Activity;
import android.view.View;

import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;

import java.lang.ref.WeakReference;

/**
 * Opens the Spotify sign-in; its result comes back to the activity's onActivityResult (GOSpotify.onLoginActivityResult).
 */
public class SpotifyServiceOnClickConnectListener implements View.OnClickListener {
	private WeakReference<Activity> activityRef;

	public SpotifyServiceOnClickConnectListener(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public void onClick(View v) {
		Activity activity = activityRef.get();
		if (activity != null) {
			GOSpotify.login(activity);
		}
	}
}
