package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpotifyService extends AbstractAudioPlaylistService {

	private static final String TAG = SpotifyService.class.getSimpleName();

	public SpotifyService() {
		super(SpotifyService.TAG);
	}

	@Override
	public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String apiURL) throws Exception {
		String url = GOSpotify.computeUrl(apiURL, this);
		if (TextUtils.isEmpty(url))
			throw new Exception("Incorrect spotify url: " + apiURL);

		// A Premium user plays the full tracks with the Spotify player (GOAudioService), the others their previews
		boolean isLoggedIn = GOSpotify.isUserPremium(this) && (GOSpotify.isTokenValid(this) || GOSpotify.canRefreshToken(this));

		Request.Builder request = new Request.Builder().url(url);
		if (GOSpotify.isTokenValid(this)) {
			request.header("Authorization", String.format("Bearer %s", GOSpotify.getToken(this)));
		}
		Response response = getHttpClient().newCall(request.build()).execute();
		if (!response.isSuccessful()) {
			throw new RuntimeException("Http error " + response.code() + " " + response.message());
		}

		JSONObject jsonElement = new JSONObject(response.body().string());
		ArrayList<GOAudioTrackItem> trackItems = new ArrayList<GOAudioTrackItem>();

		if (GOSpotify.isPlaylistUrl(apiURL)) {
			GOSpotify.computeJSONPlaylist(apiURL, jsonElement, trackItems, isLoggedIn);
		} else if (GOSpotify.isAlbumUrl(apiURL)) {
			GOSpotify.computeJSONAlbum(apiURL, jsonElement, trackItems, isLoggedIn);
		} else if (GOSpotify.isArtistUrl(apiURL)) {
			GOSpotify.computeJSONArtist(apiURL, jsonElement, trackItems, isLoggedIn);
		} else {
			GOSpotify.computeJSONTrack(apiURL, jsonElement, trackItems, isLoggedIn);
		}
		return trackItems;
	}
}
