// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
package com.deezer.sdk.model;

import org.json.JSONObject;

/** A track of the Deezer API, read from its JSON object. */
public class Track {

	private final String title;
	private final String previewUrl;
	private final String stream;
	private final int duration;
	private final Artist artist;
	private final Album album;

	public Track(JSONObject json) {
		title = json.optString("title", null);
		previewUrl = json.optString("preview", null);
		stream = json.optString("stream", null);
		duration = json.optInt("duration");
		JSONObject artistJson = json.optJSONObject("artist");
		artist = artistJson != null ? new Artist(artistJson) : null;
		JSONObject albumJson = json.optJSONObject("album");
		album = albumJson != null ? new Album(albumJson) : null;
	}

	public String getTitle() {
		return title;
	}

	public Artist getArtist() {
		return artist;
	}

	public Album getAlbum() {
		return album;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getStream() {
		return stream;
	}

	public int getDuration() {
		return duration;
	}
}
