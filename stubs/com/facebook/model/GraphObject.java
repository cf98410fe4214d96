package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x GraphObject: the JSON data of a Graph response (see com.facebook.Request). */
public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String name) {
		Object value = json.opt(name);
		return value == JSONObject.NULL ? null : value;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
