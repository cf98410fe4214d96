package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import android.net.Uri;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundcloudUtils {
	// A set (playlist) page: soundcloud.com/<user>/sets/<name>
	private static final Pattern playlistUrlPattern = Pattern.compile(".*soundcloud\\.com/[^/]+/sets/[^/?#]+/?([?#].*)?");

	public static final String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";
	// Base URL of the Soundcloud API; the system property goevent.soundcloud.api_url may point it at another server
	public static final String API_URL = "https://api.soundcloud.com/";

	public static final String KIND = "kind";
	public static final String KIND_USER = "user";
	public static final String TRACKS = "tracks";
	// Appended to an artwork url (its "large" size) to get its big version
	public static final String LARGE_IMAGE_SIZE = "-large";
	public static final String BIG_IMAGE_SIZE = "-t500x500";

	public static boolean isPlaylistUrl(String url) {
		return !TextUtils.isEmpty(url) && SoundcloudUtils.playlistUrlPattern.matcher(url).matches();
	}

	private static String getApiUrl() {
		return System.getProperty("goevent.soundcloud.api_url", SoundcloudUtils.API_URL);
	}

	/**
	 * The API request that resolves a Soundcloud page (a set, a user, a track) into its JSON object.
	 */
	public static String getResolveRequest(String url) {
		return Uri.parse(getApiUrl() + "resolve.json").buildUpon().appendQueryParameter("url", url)
				.appendQueryParameter("client_id", SoundcloudUtils.CLIENT_ID).build().toString();
	}

	/**
	 * The API request for the tracks of a user.
	 */
	public static String getUserTracksRequest(long userId) {
		return Uri.parse(getApiUrl() + "users/" + userId + "/tracks.json").buildUpon()
				.appendQueryParameter("client_id", SoundcloudUtils.CLIENT_ID).build().toString();
	}

	/**
	 * Adds the tracks of a resolved set, of a list of tracks, or the resolved track itself.
	 */
	public static void computeJSONTracks(String url, Object json, ArrayList<GOAudioTrackItem> valuesArray) throws JSONException {
		JSONArray tracks;
		if (json instanceof JSONArray) {
			tracks = (JSONArray) json;
		} else if (((JSONObject) json).has(SoundcloudUtils.TRACKS)) {
			tracks = ((JSONObject) json).getJSONArray(SoundcloudUtils.TRACKS);
		} else {
			tracks = new JSONArray().put(json);
		}

		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			if (!track.optBoolean("streamable", true) || !track.has("stream_url")) {
				continue;
			}

			GOAudioTrackItem trackInfo = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSoundcloud, url);
			trackInfo.setTrackId(track.getLong("id"));
			trackInfo.setTrackName(track.getString("title"));
			trackInfo.setTrackDuration(track.optLong("duration"));
			trackInfo.setTrackUrl(Uri.parse(track.getString("stream_url")).buildUpon()
					.appendQueryParameter("client_id", SoundcloudUtils.CLIENT_ID).build().toString());
			trackInfo.setShareURL(track.optString("permalink_url", url));

			JSONObject user = track.optJSONObject("user");
			if (user != null) {
				trackInfo.setArtistName(user.optString("username"));
				String avatar = user.isNull("avatar_url") ? null : user.getString("avatar_url");
				if (!TextUtils.isEmpty(avatar)) {
					trackInfo.setArtistThumbnailURL(avatar);
					trackInfo.setArtistImageURL(avatar.replace(SoundcloudUtils.LARGE_IMAGE_SIZE, SoundcloudUtils.BIG_IMAGE_SIZE));
				}
			}

			String artwork = track.isNull("artwork_url") ? null : track.getString("artwork_url");
			if (!TextUtils.isEmpty(artwork)) {
				trackInfo.setAlbumThumbnailURL(artwork);
				trackInfo.setAlbumImageURL(artwork.replace(SoundcloudUtils.LARGE_IMAGE_SIZE, SoundcloudUtils.BIG_IMAGE_SIZE));
			}
			valuesArray.add(trackInfo);
		}
	}
}
