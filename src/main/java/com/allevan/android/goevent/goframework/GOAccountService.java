/*
 * Base for background sync services that log in to the GC account server using the Facebook
 * identity held by GOAccountManager. doGCLogin first copies the Facebook user id and session token
 * into the account manager. It then posts that manager's user JSON, the auth type and any stored
 * GC user id to the login endpoint, and stores the returned project id and favorite-sharing flag.
 * Subclasses can call addBasePostParams to put the same token and auth type on their own form
 * requests.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

public abstract class GOAccountService extends GCSyncService {

	private static final String LOG_TAG = GOAccountService.class.getSimpleName();

	public static final String POST_PARAM_TYPE = "auth_type";
	public static final String POST_PARAM_TYPE_VALUE_FACEBOOK = "facebook-mobile";
	
	public static final String POST_PARAM_TOKEN = "auth_token";

	public GOAccountService(String name) {
		super(name);
	}

	/**
	 * The token is read from GOAccountManager on every call rather than cached, so it reflects the
	 * latest login state.
	 */
	protected void addBasePostParams(FormEncodingBuilder formBuilder) {
		formBuilder.add(POST_PARAM_TOKEN, GOAccountManager.from(this).getGCUserJSON());
		formBuilder.add(POST_PARAM_TYPE, POST_PARAM_TYPE_VALUE_FACEBOOK);
	}

	/** Will try to get a GC user ID based on the FBUser. */
	protected boolean doGCLogin() {
		GOAccountManager accountManager = GOAccountManager.from(this);

		// The Facebook id is stored only when the bundle has an "id" and the active session is
		// open; otherwise the account manager keeps whatever it already held.
		Bundle userInfos = GOFacebook.from(this).getFacebookProperties(this);
		if (userInfos != null && userInfos.containsKey("id")) {
			// get userId
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				accountManager.setFacebookUserId(userInfos.getString("id"), session.getAccessToken());
			}
		}

		// Without user JSON there is nothing to send as auth_token, so no request is made and the
		// login is reported as failed.
		if (accountManager.getGCUserJSON() == null) {
			return false;
		}

		// get GC User ID if we have one
		String gcUserId = getSharedPreferences("goevent", Context.MODE_PRIVATE).getString(GOUtils.getGcUserIdKey(), "");

		RequestBody body = new FormEncodingBuilder()
		.add(GOAccountService.POST_PARAM_TYPE, GOAccountService.POST_PARAM_TYPE_VALUE_FACEBOOK)
		.add(GOAccountService.POST_PARAM_TOKEN, GOAccountManager.from(this).getGCUserJSON())
		.add("gc_user_id", gcUserId).build();

		Request request = new Request.Builder().url(GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE)
				.post(body)
				.build();

		try {
			Response response = getHttpClient().newCall(request).execute();
			// This throw lands in the catch below, so an HTTP failure ends as a logged false, the
			// same as a JSON parse error or a missing key.
			if (!response.isSuccessful()) {
				throw new RuntimeException("Http error " + response.code() + " " + response.message());
			}

			// Process Response
			JSONObject jsonRoot = new JSONObject(response.body().string());

			// get userId
			int userId = jsonRoot.getInt("upid");
			// Both fields are read before either setter runs, so a response missing upid or
			// share_favorites leaves the stored values unchanged.
			String shareFavorites = jsonRoot.getString("share_favorites");
			// share_favorites has three outcomes: "null" stores null, "1" stores true, and any
			// other text, such as "0", stores false.
			if (shareFavorites.equals("null")) {
				accountManager.setFavoriteSharingEnable(null);
			} else {
				accountManager.setFavoriteSharingEnable(shareFavorites.equals("1"));
			}
			accountManager.setUserProjectId(userId);

			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "exception", e);
		}

		return false;
	}
}
