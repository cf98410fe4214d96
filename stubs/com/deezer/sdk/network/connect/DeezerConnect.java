// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
// No one is signed in until authorize() runs. Requests go over HTTP to the Deezer API, whose base URL the
// system property "com.deezer.sdk.api_url" may replace (e.g. with a local server).
package com.deezer.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.deezer.sdk.network.connect.event.DialogListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class DeezerConnect {

	public static final String API_URL = "https://api.deezer.com/";

	private String accessToken;

	public DeezerConnect(Context context, String appId) {
	}

	/** The stand-in's sign-in: the user is signed in at once with a fresh token. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires", "0");
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	/** GETs the API path with the given parameters (and the session's token) and returns the response body. */
	public String requestSync(String path, Bundle params) throws IOException {
		Uri.Builder builder = Uri.parse(System.getProperty("com.deezer.sdk.api_url", API_URL) + path).buildUpon();
		if (params != null) {
			for (String key : params.keySet()) {
				builder.appendQueryParameter(key, String.valueOf(params.get(key)));
			}
		}
		if (accessToken != null) {
			builder.appendQueryParameter("access_token", accessToken);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Deezer API error " + connection.getResponseCode() + " for " + path);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
