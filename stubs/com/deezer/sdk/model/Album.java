// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
package com.deezer.sdk.model;

import org.json.JSONObject;

/** An album of the Deezer API, read from its JSON object. */
public class Album {

	private final String title;
	private final String coverUrl;

	public Album(JSONObject json) {
		title = json.optString("title", null);
		coverUrl = json.optString("cover", null);
	}

	public String getTitle() {
		return title;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
