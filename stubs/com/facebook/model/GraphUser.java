package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x GraphUser: Graph's "me", the signed-in user (see com.facebook.Session). */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return (String) getProperty("id");
	}
}
