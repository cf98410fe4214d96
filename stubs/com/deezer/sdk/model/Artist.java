// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
package com.deezer.sdk.model;

import org.json.JSONObject;

/** An artist of the Deezer API, read from its JSON object. */
public class Artist {

	private final String name;
	private final String pictureUrl;

	public Artist(JSONObject json) {
		name = json.optString("name", null);
		pictureUrl = json.optString("picture", null);
	}

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
