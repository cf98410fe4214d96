package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x Graph Request (the Graph API is not reached: no network). Run by a
 * RequestAsyncTask, a request completes with empty data: "me" is the signed-in user (see Session), a GET of any
 * other path is an empty list ({"data":[]}) and a POST gives {}. Without an open session it fails with
 * AUTHENTICATION_REOPEN_SESSION.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	/** Answers the request as the Graph API would, with empty data. */
	Response execute() {
		JSONObject user = session == null ? null : session.getUser();
		if (user == null) {
			return new Response(null, new FacebookRequestError(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION));
		}
		String path = graphPath.replaceAll("^/+|/+$", "");
		if (httpMethod == HttpMethod.GET && path.equals("me")) {
			return new Response(new GraphUser(user), null);
		}
		JSONObject data = new JSONObject();
		if (httpMethod == HttpMethod.GET) {
			try {
				data.put("data", new JSONArray());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return new Response(new GraphObject(data), null);
	}

	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}
}
