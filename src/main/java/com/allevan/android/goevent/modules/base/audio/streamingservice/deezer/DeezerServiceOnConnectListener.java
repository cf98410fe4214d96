/*
 * Click handler that starts the Deezer login dialog through the user session's Deezer client. The
 * inner dialog listener handles the result. On completion it stores the returned status in private
 * shared preferences, sends a login metric, and forwards the bundle to the connection listener.
 * Exceptions become onError on the connection listener, and cancels are ignored. Both classes hold
 * the activity or context only through weak references, so a pending login does not keep them
 * alive.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.deezer.sdk.network.connect.event.DialogListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;

import java.lang.ref.WeakReference;

public class DeezerServiceOnConnectListener implements View.OnClickListener {
	private WeakReference<Activity> activityRef;
	private LoginDialogListener dialogListener;

	public DeezerServiceOnConnectListener(Activity activity, AudioServiceConnectionListener connectionListener) {
		activityRef = new WeakReference<Activity>(activity);
		// The application context is used so that saving preferences and metrics does not depend
		// on the activity that was clicked.
		dialogListener = new LoginDialogListener(activity.getApplicationContext(), connectionListener);
	}

	@Override
	public void onClick(View v) {
		// If the activity has been collected, the click does nothing.
		Activity activity = activityRef.get();
		if (activity != null) {
			GOUserSession userSession = GOUserSession.from(activity);
			userSession.getGCDeezer().connectToDeezer(activity, dialogListener);
		}
	}

	private class LoginDialogListener implements DialogListener {
		private WeakReference<Context> contextRef;
		private AudioServiceConnectionListener connectionListener;
		
		public LoginDialogListener(Context context, AudioServiceConnectionListener connectionListener) {
			this.contextRef = new WeakReference<Context>(context);
			this.connectionListener = connectionListener;
		}

		@Override
		public void onException(Exception exception) {
			this.connectionListener.onError();
		}

		@Override
		public void onComplete(Bundle values) {
			Context context = this.contextRef.get();
			if (context != null){
				// Bundle.getInt returns 0 when the reply has no status.
				int status = values.getInt(DeezerUtils.STATUS);
				
				// commit writes the preference synchronously before the metric is sent.
				context.getSharedPreferences(GOUtils.getDeezer(), Activity.MODE_PRIVATE)
						.edit().putInt(DeezerUtils.STATUS, status).commit();
				
				GOMetricsManager.from(context).sendEvent("user_deezer", "login", null, null);
			}
			// Runs even when the context is gone, so the caller always hears of a completed login.
			this.connectionListener.onComplete(values);
		}

		@Override
		public void onCancel() {
			// Nothing to do
		}
	}
}
