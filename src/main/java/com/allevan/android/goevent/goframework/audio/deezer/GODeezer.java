package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.player.PlayerState;

import org.json.JSONObject;

/**
 * The user's Deezer session: sign-in, and the requests to the Deezer API.
 */
public class GODeezer {

	private static final String[] PERMISSIONS = new String[] {"basic_access", "offline_access"};

	private final DeezerConnect deezerConnect;

	public GODeezer(Context context) {
		deezerConnect = new DeezerConnect(context, "YOUR_DEEZER_APP_ID");
	}

	public DeezerConnect getDeezerConnect() {
		return deezerConnect;
	}

	public boolean isSessionValid() {
		return deezerConnect.isSessionValid();
	}

	/**
	 * Signs the user in; once signed in, the listener gets the user's profile status (DeezerUtils.STATUS).
	 */
	public void connectToDeezer(final Activity activity, final DialogListener listener) {
		deezerConnect.authorize(activity, PERMISSIONS, new DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				new MeTask(listener).execute();
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}

			@Override
			public void onException(Exception exception) {
				listener.onException(exception);
			}
		});
	}

	/**
	 * Runs a request (a path of the Deezer API, e.g. playlist/123/tracks) and returns the JSON answer.
	 */
	public String executeRequest(final String request, final Bundle params) throws Exception {
		return deezerConnect.requestSync(request, params);
	}

	/**
	 * The player status (GOAudioConstants) that a Deezer player state stands for.
	 */
	static int getAudioStatus(final PlayerState state) {
		switch (state) {
			case PLAYING:
				return GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING;
			case WAITING_FOR_DATA:
				return GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING;
			case PLAYBACK_COMPLETED:
				return GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK;
			default:
				return GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;
		}
	}

	// Reads the signed-in user's profile, then completes the sign-in with its status
	private class MeTask extends AsyncTask<Void, Void, Bundle> {

		private final DialogListener listener;
		private Exception error;

		MeTask(DialogListener listener) {
			this.listener = listener;
		}

		@Override
		protected Bundle doInBackground(Void... params) {
			try {
				return DeezerUtils.computeJSONMe(new JSONObject(executeRequest(DeezerUtils.getDeezerMeUrl(), null)));
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bundle values) {
			if (values != null) {
				listener.onComplete(values);
			} else {
				listener.onException(error);
			}
		}
	}
}
