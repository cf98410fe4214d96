/*
 * Runs friends-finder network requests from incoming Intents. A request-type extra selects one of
 * three tasks: fetch the friend list, post the user's coordinates, or delete the stored location.
 * Each task needs a positive user project id from GOAccountManager, adds the parent service's base
 * POST params, and makes a blocking call on its HTTP client. Successful fetch and post responses
 * are parsed as JSON and given to FriendsFinderManager.onFriendListRecieved, and their failures go
 * to onFriendListUpdateError.
 */
package com.allevan.android.goevent.modules.googlemap.friends.services;

import android.content.Intent;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCStringUtils;
import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFinderService extends GOAccountService {

	/* logging */
	private static final String LOG_TAG = FriendsFinderService.class.getSimpleName();


	/* Service extras */

	public static final String EXTRA_FF_REQUEST_TYPE = "ff_request_type";
	/**
	 * Values for EXTRA_FF_REQUEST_TYPE; callers put one of these three ints under that key.
	 */
	public static final int EXTRA_FF_REQUEST_FRIENDS_LIST = 0;
	public static final int EXTRA_FF_REQUEST_POST_LOCATION = 1;
	public static final int EXTRA_FF_REQUEST_DELETE_LOCATION = 2;

	/**
	 * Keys for double extras, read only by postLocation.
	 */
	public static final String EXTRA_FF_USER_LATITUDE = "ff_request_user_latitude";
	public static final String EXTRA_FF_USER_LONGITUDE = "ff_request_user_longitude";

	public FriendsFinderService() {
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		GOAccountManager accountManager = GOAccountManager.from(this);

		// Requests run whenever a project id other than -1 is stored. Otherwise they run only when
		// Facebook user info is known and doGCLogin returns true. Short-circuiting means doGCLogin
		// is called only in that -1 case, with Facebook info known.
		if ((accountManager.getUserProjectId() != -1) ||
				!(GOFacebook.from(this).isFacebookUserInfoUnknown(this) || !doGCLogin())) {

			// A missing extra gives -1, which matches no case, so nothing happens.
			final int request = intent.getIntExtra(EXTRA_FF_REQUEST_TYPE, -1);
			switch ( request ) {

				case EXTRA_FF_REQUEST_FRIENDS_LIST:
					this.fetchFriendsList();
					break;

				case EXTRA_FF_REQUEST_POST_LOCATION:
					this.postLocation(intent);
					break;

				case EXTRA_FF_REQUEST_DELETE_LOCATION:
					this.deleteLocation();
					break;

				default:
					break;
			}
		}
	}


	/* Tasks */


	private void fetchFriendsList() {

		final GOAccountManager accountManager = GOAccountManager.from(this);
		final FriendsFinderManager friendsFinderManager = FriendsFinderManager.from(this);
		final int userProjectId = accountManager.getUserProjectId();

		// An id of zero or below, -1 included, skips the request without telling the manager.
		if ( userProjectId > 0 ) {

			try {

				final FormEncodingBuilder builder = new FormEncodingBuilder();
				super.addBasePostParams(builder);

				// The project id fills the placeholder in FF_FRIENDS_LIST, and Locale.US keeps the
				// number format fixed.
				final Request request = new Request.Builder().url(String.format(
						Locale.US, GOWebServiceUtils.FF_FRIENDS_LIST, userProjectId)).post(builder.build()).build();
				final Response response = getHttpClient().newCall(request).execute();

				// A failed status reports its code to the manager. The exception thrown next is
				// caught below, which reports again with code 0, so listeners get two error calls.
				if (!response.isSuccessful()) {
					friendsFinderManager.onFriendListUpdateError(response.code());
					throw new RuntimeException("Http error " + response.code()+" "+response.message());
				}

				final String responseStr = response.body().string();
				final JSONObject jObject = new JSONObject(responseStr);
				// The whole JSON object, not a parsed list, goes to the manager.
				friendsFinderManager.onFriendListRecieved(jObject);
			} catch (Exception e) {
				friendsFinderManager.onFriendListUpdateError(0);
				Log.e(LOG_TAG, "exception", e);
			}
		}
	}

	private void postLocation(final Intent intent) {

		final GOAccountManager accountManager = GOAccountManager.from(this);
		final FriendsFinderManager friendsFinderManager = FriendsFinderManager.from(this);

		final int userProjectId = accountManager.getUserProjectId();
		final double latitude = intent.getDoubleExtra(EXTRA_FF_USER_LATITUDE, 0);
		final double longitude = intent.getDoubleExtra(EXTRA_FF_USER_LONGITUDE, 0);

		// Coordinates default to 0 when absent. A missing extra, or a latitude or longitude of
		// exactly 0, therefore skips the upload.
		if ( userProjectId > 0 && latitude!=0 && longitude!=0 ) {

			final FormEncodingBuilder builder = new FormEncodingBuilder();
			super.addBasePostParams(builder);

            // A JSONException here is only printed, and whatever keys were already put are still
            // sent.
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put(Friend.JSON_KEY_LATITUDE, latitude );
                jsonParams.put(Friend.JSON_KEY_LONGITUDE, longitude );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // addEncoded adds the JSON text as given, without form-encoding it again.
            builder.addEncoded("data", jsonParams.toString());

			// The return_friends=true query is appended to the template before the project id is
			// formatted in. The response is then handled just like a friend-list fetch.
			final Request request = new Request.Builder().url(String.format(String.format(
					Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION.concat("?return_friends=true"), userProjectId))).post(builder.build()).build();

			try {
				final Response response = getHttpClient().newCall(request).execute();

				if (!response.isSuccessful()) {
					friendsFinderManager.onFriendListUpdateError(response.code());
					throw new RuntimeException("Http error " + response.code()+" "+response.message());
				}

				final String responseStr = GCStringUtils.fromInputStream(response.body().byteStream());
				final JSONObject jObject = new JSONObject(responseStr);
				friendsFinderManager.onFriendListRecieved(jObject);
			} catch (Exception e) {
				friendsFinderManager.onFriendListUpdateError(0);
				Log.e(LOG_TAG, "exception", e);
			}
		}
	}

	/**
	 * Sends a DELETE to the same location endpoint as postLocation, without the query flag. Unlike
	 * the other tasks it never notifies the manager, and failures are only logged.
	 */
	private void deleteLocation() {
		final int userProjectId = GOAccountManager.from(this).getUserProjectId();

		if ( userProjectId > 0 ) {

			final FormEncodingBuilder builder = new FormEncodingBuilder();
			super.addBasePostParams(builder);

			final Request request = new Request.Builder().url(String.format(Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION, userProjectId)).delete(builder.build()).build();

			try {
				final Response response = getHttpClient().newCall(request).execute();

				if ( !response.isSuccessful()) {
					throw new RuntimeException("Http error " + response.code()+" "+response.message());
				}

				// The body is read in full and thrown away.
				GCStringUtils.fromInputStream(response.body().byteStream());
			} catch( Exception e ) {
				Log.e(LOG_TAG, "exception", e);
			}
		}
	}
}
