/*
 * Background sync that downloads the Twitter feed, stores it through TwitterHandler and reports to
 * an optional ResultReceiver passed in the intent. It sends STATUS_RUNNING first. It then sends
 * either STATUS_FINISHED with the inserted count, under the new-items key read by
 * TwitterListFragment, or STATUS_ERROR with a description. The URL is a user timeline when
 * "twitter_user_id" is configured, and a search for "twitter_search" otherwise.
 */
package com.allevan.android.goevent.modules.base.social.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.net.URLEncoder;

public class TwitterService extends GCSyncService {

	private static final String logTag = TwitterService.class.getSimpleName();

	public TwitterService() {
		// The class's simple name becomes the worker name.
		super(logTag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The receiver is optional, so each send below is guarded by a null check.
		ResultReceiver statusReceiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

		if (statusReceiver != null) {
			statusReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
		}

		InputStream inputStream;

		try {

			// Connect.
			GOConfigManager configManager = GOConfigManager.from(this);
			String usernameId = configManager.getString("twitter_user_id");
			String urlAddress;

			// A configured user id takes priority over the search term.
			if (!TextUtils.isEmpty(usernameId)) {
				urlAddress = String.format(GOWebServiceUtils.TWITTER_USER_TIMELINE, usernameId, "YOUR_TWITTER_AUTH_TOKEN");
			}
			else {
				// URL-encodes the search term, so "#go event" becomes "%23go+event".
				String search = URLEncoder.encode(configManager.getString("twitter_search"), "UTF-8");
				if (TextUtils.isEmpty(search)){
				    search = "";
				}
				urlAddress = String.format(GOWebServiceUtils.TWITTER_SEARCH, search, "YOUR_TWITTER_AUTH_TOKEN");
			}

			Request request = new Request.Builder().url(urlAddress).build();
			Response response = this.getHttpClient().newCall(request).execute();
			// On a non-success code, the service records a metric, reports the code and returns
			// without touching the provider.
			if (!response.isSuccessful()) {
				GOMetricsManager.from(this).sendException("Twitter Service - HTTP response - " + response.code(), false);
				if (statusReceiver != null) {
					Bundle errorBundle = new Bundle();
					errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
					statusReceiver.send(STATUS_ERROR, errorBundle);
				}
				return;
			}

			inputStream = response.body().byteStream();

			TwitterHandler twitterHandler = new TwitterHandler();
			// The inserted row count becomes the number of new items shown by the list.
			int nbNewTweets = twitterHandler.parseAndApply(inputStream, this.getContentResolver());

			// Broadcast we have finished the task.
			if (statusReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", nbNewTweets);
				statusReceiver.send(STATUS_FINISHED, bundle);
			}
		} catch (Throwable e) {

			// Send exception.
			if (statusReceiver != null) {
				// Any Throwable is caught, whether from the network, parsing or the provider.
				// Logging and the error reply happen only with a receiver, while the metric below
				// is always sent.
				Log.e(logTag, "An error occured while retrieving Twitter feed", e);
				Bundle errorBundle = new Bundle();
				errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", e.toString());
				statusReceiver.send(STATUS_ERROR, errorBundle);
			}

			GOMetricsManager.from(this).sendException("Twitter Service - error - " + e.getMessage(), false);
		}
	}
}
