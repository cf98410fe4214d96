/*
 * Handles two intent actions and reports each outcome through the ResultReceiver passed in the
 * intent. FETCH_FB_LIKES posts the open Facebook session's access token to a per-user endpoint and
 * returns the names of the liked pages in a bundle. FETCH_RECOMMENDATIONS posts a JSON body of
 * like names and favourite ids, either to a per-user or an anonymous endpoint. It sends the
 * PARSING code, replaces the stored recommendations and their referrers through the content
 * provider, and sets the "has results" preference when at least one recommendation was saved. Any
 * exception on either path is logged and reported as RESULT_CODE_FAIL. useFacebook is reset from
 * every intent before dispatch, and fetchRecommendations reads it.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.facebook.Session;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service responsible for fetching likes from Facebook and performing recommendation requests.
 */
public class MusicRecommenderService extends GOAccountService {
	
	private static final String tag = MusicRecommenderService.class.getSimpleName();
	
	public static final String ACTION_FETCH_FB_LIKES = "com.allevan.android.goevent.action.FETCH_FB_LIKES";
	public static final String ACTION_FETCH_RECOMMENDATIONS = "com.allevan.android.goevent.action.FETCH_RECOMMENDATIONS";
	
	public static final String EXTRA_USE_FACEBOOK = "com.allevan.android.goevent.extra.USE_FACEBOOK";
	public static final String EXTRA_LIKES = "com.allevan.android.goevent.extra.LIKES";
	public static final String EXTRA_FAVORITES = "com.allevan.android.goevent.extra.FAVORITES";
	
	public static final String RESULT_BUNDLE_LIKES = "com.allevan.android.goevent.result.LIKES";
	
	/**
	 * For recommendations, code 3 is sent before the response is stored and code 2 after storing
	 * finishes.
	 */
	public static final int RESULT_CODE_FAIL = 0;
	public static final int RESULT_CODE_LIKES = 1;
	public static final int RESULT_CODE_RECOMMENDATIONS = 2;
	public static final int RESULT_CODE_RECOMMENDATIONS_PARSING = 3;
	
	/**
	 * Set from each intent in onHandleIntent before any fetch runs; it decides which
	 * recommendations endpoint is used.
	 */
	private boolean useFacebook = false;
	
	public MusicRecommenderService() {
		super(tag);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
		// Without a receiver, no outcome could be reported, so the intent is dropped before any
		// work starts.
		if (receiver == null) {
			return;
		}
		
		useFacebook = intent.getBooleanExtra(EXTRA_USE_FACEBOOK, false);
		// doGCLogin runs only when an active Facebook session exists and is open.
		if (useFacebook) {
			loginToFacebook();
		}
		
		if (intent.getAction().equals(ACTION_FETCH_FB_LIKES)) {
			fetchFacebookLikes(receiver);
		}
		else if (intent.getAction().equals(ACTION_FETCH_RECOMMENDATIONS)) {
			// Missing extras become null, which buildRecommendationsBody turns into empty JSON
			// arrays.
			fetchRecommendations(receiver,
					intent.hasExtra(EXTRA_LIKES) ? intent.getStringArrayExtra(EXTRA_LIKES) : null,
					intent.hasExtra(EXTRA_FAVORITES) ? intent.getStringArrayExtra(EXTRA_FAVORITES) : null);
		}
	}
	
	private void loginToFacebook() {
		
		Session session = Session.getActiveSession();
		
		if (session != null && session.isOpened()) {
			doGCLogin();
		}
	}
	
	/*
	 * Get Likes
	 */
	
	private void fetchFacebookLikes(ResultReceiver receiver) {
		
		GOAccountManager accountManager = GOAccountManager.from(this);
		// A positive user project id is required; otherwise the request is not made and the
		// receiver gets FAIL.
		if (accountManager.getUserProjectId() <= 0) {
			receiver.send(RESULT_CODE_FAIL, null);
			return;
		}
		
		FormEncodingBuilder postFormBuilder = new FormEncodingBuilder();
		
		addBasePostParams(postFormBuilder);
		
		// Puts the active session's access token into the form field "data" as
		// {"facebook_user":{"access_token":...}}.
		String dataParameterValue = String.format(Locale.US, "{\"facebook_user\":{\"access_token\":\"%s\"}}", Session.getActiveSession().getAccessToken());
		postFormBuilder.addEncoded("data", dataParameterValue);

		String url = String.format(Locale.US, GOWebServiceUtils.MR_FB_LIKES, accountManager.getUserProjectId());
		
		Request request = new Request.Builder().url(url).post(postFormBuilder.build()).build();
		
		try {
			Response response = getHttpClient().newCall(request).execute();
			// A non-success HTTP status is turned into an exception, so the single catch block
			// reports it as FAIL like any network or JSON error.
			if (response.isSuccessful()) {
				String jsonData = response.body().string();

				String[] likes = parseLikes(jsonData);

				Bundle bundle = new Bundle();
				bundle.putStringArray(RESULT_BUNDLE_LIKES, likes);
				
				receiver.send(RESULT_CODE_LIKES, bundle);
			}
			else {
				throw new RuntimeException("Http error " + response.code() + " " + response.message());
			}
		}
		catch (Exception e) {
			Log.e(tag, "Error while fetching likes", e);
			receiver.send(RESULT_CODE_FAIL, null);
		}
	}
	
	/**
	 * Expects an object whose "facebook_likes" array holds objects with a "name" and returns those
	 * names in array order. A missing key throws JSONException, which the caller reports as FAIL.
	 */
	private String[] parseLikes(String data) throws JSONException {
		
		JSONObject result = new JSONObject(data);
		JSONArray likesArray = result.getJSONArray("facebook_likes");
		
		int likesCount = likesArray.length();
		String[] likes = new String[likesCount];
		
		for (int i = 0; i < likesCount; i++) {
			
			JSONObject jsonObject = likesArray.getJSONObject(i);
			likes[i] = jsonObject.getString("name");
		}
		
		return likes;
	}
	
	/*
	 * Get recommendations
	 */
	
	private void fetchRecommendations(ResultReceiver receiver, String[] likes, String[] favorites) {
		
		GOAccountManager accountManager = GOAccountManager.from(this);
		int userProjectId = accountManager.getUserProjectId();
		
		String url;
		FormEncodingBuilder postFormBuilder = new FormEncodingBuilder();
		
		// The per-user endpoint with the base post parameters is used only when Facebook was
		// requested and the project id is positive; otherwise only the data field goes to the
		// anonymous endpoint.
		if (useFacebook && userProjectId > 0) {
			url = String.format(Locale.US, GOWebServiceUtils.MR_USER_RECOMMENDATIONS, userProjectId);
			addBasePostParams(postFormBuilder);
		}
		else {
			url = GOWebServiceUtils.MR_RECOMMENDATIONS;
		}
		
		try {
			String dataBody = buildRecommendationsBody(likes, favorites);
			
			postFormBuilder.addEncoded("data", dataBody);
			Request request = new Request.Builder().url(url).post(postFormBuilder.build()).build();
			
			Response response = getHttpClient().newCall(request).execute();
			if (response.isSuccessful()) {
				
				// Tells the caller the download has finished and storing has begun.
				receiver.send(RESULT_CODE_RECOMMENDATIONS_PARSING, null);
				int resultCount = saveRecommendations(response.body().string());
				
				// This code only ever sets the flag to true; a response with zero recommendations
				// leaves the earlier value unchanged.
				if (resultCount > 0) {
					// Remember that results are available
					SharedPreferences preferences = getSharedPreferences("goevent", Context.MODE_PRIVATE);
					preferences.edit().putBoolean(GOUtils.getMusicRecommenderHasResults(), true).commit();
				}
				
				receiver.send(RESULT_CODE_RECOMMENDATIONS, null);
			}
			else {
				throw new RuntimeException("Http error " + response.code() + " " + response.message());
			}
		}
		catch (Exception e) {
			Log.e(tag, "Error while fetching recommendations", e);
			receiver.send(RESULT_CODE_FAIL, null);
		}
	}
	
	/**
	 * For example, likes ["A"] and favorites ["12"] give facebook_likes [{"name":"A"}] and
	 * favorites [{"type":2,"id":12}]. Both arrays are always present, empty when the input is null
	 * or empty. A non-numeric favourite id throws NumberFormatException, which
	 * fetchRecommendations reports as FAIL.
	 */
	private String buildRecommendationsBody(String[] likes, String[] favorites) throws JSONException {
		
		JSONObject object = new JSONObject();
		
		JSONArray likesArray = new JSONArray();
		if (likes != null && likes.length > 0) {
			for (String like : likes) {
				likesArray.put(new JSONObject().put("name", like));
			}
		}
		object.put("facebook_likes", likesArray);
		
		JSONArray favoritesArray = new JSONArray();
		if (favorites != null && favorites.length > 0) {
			for (String id : favorites) {
				favoritesArray.put(new JSONObject().put("type", 2).put("id", Integer.parseInt(id)));
			}
		}
		object.put("favorites", favoritesArray);
		
		return object.toString();
	}
	
	/**
	 * The whole response is parsed before any delete, so malformed JSON throws before the stored
	 * results are touched. The return value is the number of recommendation rows, not referrer
	 * rows.
	 */
	private int saveRecommendations(String result) throws JSONException {
		
		JSONObject content = new JSONObject(result);
		JSONArray recommendationsArray = content.getJSONArray("recommendations");
		
		int count = recommendationsArray.length();
		
		List<ContentValues> recommendations = new ArrayList<ContentValues>(count);
		List<ContentValues> relationships = new ArrayList<ContentValues>();
		
		SQLiteDatabase databatabase = GOSQLiteProvider.getInstance(this).getDatabase();
		
		for (int i = 0; i < count; i++) {
			
			ContentValues values = new ContentValues();
			
			JSONObject recommendationObject = recommendationsArray.getJSONObject(i);
			
			long objectId = recommendationObject.getLong("id");
			int type = recommendationObject.getInt("type");
			
			values.put("object_id", objectId);
			values.put("type", type);
			values.put("title", recommendationObject.getString("title"));
			values.put("score", recommendationObject.getDouble("score"));
			// Stored as 1 or 0; the results screen treats 0 as a non-perfect match.
			values.put("perfect_match", recommendationObject.getBoolean("perfect_match") ? 1 : 0);
			
			// The photo suffix comes from the local Artists table by object id; when no row
			// matches, photo_suffix is left unset.
			String query = String.format(Locale.US, "SELECT Artists.photo_suffix AS PhotoSuffix FROM Artists WHERE Artists._id = %1$s", objectId);
			
			Cursor relatedDataCursor = GCSQLiteUtils.rawQuery(databatabase, query);
			
			if (relatedDataCursor != null) {
				if (relatedDataCursor.moveToFirst()) {
					values.put("photo_suffix", GCCursor.getString(relatedDataCursor, "PhotoSuffix"));
				}
				relatedDataCursor.close();
			}
			
			// Store up to three referrers
			JSONArray fromArray = recommendationObject.getJSONArray("from");
			
			// Keeps at most the first three referrers; for example, a "from" array of 5 stores 3.
			int fromCount = Math.min(3, fromArray.length());
			
			for (int j = 0; j < fromCount; j++) {
				
				ContentValues fromValues = new ContentValues();
				
				JSONObject fromObject = fromArray.getJSONObject(j);
				
				fromValues.put("title", fromObject.getString("title"));
				String origin = fromObject.getString("origin");
				
				fromValues.put("origin", origin);
				
				// Only referrers whose origin is "favorites" carry their own id and type.
				if (origin.equals("favorites")) {
					fromValues.put("id", fromObject.getLong("id"));
					fromValues.put("type", fromObject.getInt("type"));
				}
				
				// Links the referrer back to its recommendation through the object id and type.
				fromValues.put("recommended_id", objectId);
				fromValues.put("recommended_type", type);
				
				relationships.add(fromValues);
			}
			
			recommendations.add(values);
		}
		
		// Delete previous results
		getContentResolver().delete(UserDataContract.RecommendationsFroms.CONTENT_URI, null, null);
		// Referrer rows are deleted before recommendations and inserted after them, so the two
		// tables are replaced together.
		getContentResolver().delete(UserDataContract.Recommendations.CONTENT_URI, null, null);
		
		// Insert new results
		getContentResolver().bulkInsert(UserDataContract.Recommendations.CONTENT_URI, recommendations.toArray(new ContentValues[recommendations.size()]));
		getContentResolver().bulkInsert(UserDataContract.RecommendationsFroms.CONTENT_URI, relationships.toArray(new ContentValues[relationships.size()]));
		
		return recommendations.size();
	}
}
