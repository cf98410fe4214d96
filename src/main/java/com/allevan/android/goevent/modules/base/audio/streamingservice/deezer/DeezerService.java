/*
 * Turns a Deezer web URL into a list of playable track items. It checks the URL, converts it to a
 * Deezer API request with DeezerUtils, runs it through the user session's Deezer client, and
 * parses the JSON reply back through DeezerUtils. Playlist requests carry an item limit, and album
 * URLs are flagged so the parser reads tracks from the nested tracks object.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.os.Bundle;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeezerService extends AbstractAudioPlaylistService {

	private static final String TAG = DeezerService.class.getSimpleName();

	public DeezerService() {
		super(DeezerService.TAG);
	}

	@Override
	public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String apiURL) throws Exception {
		if (!DeezerUtils.isDeezerUrl(apiURL))
			throw new Exception("Incorrect deezer url: " + apiURL);

		// Creates the request to deezer
		Bundle params = null;

		// Only playlist requests send nb_items (150). Other requests pass null params.
		if (DeezerUtils.isPlaylistUrl(apiURL)) {
			params = new Bundle();
			params.putString(DeezerUtils.NB_ITEMS, String.valueOf(DeezerUtils.DEFAULT_NB_ITEMS));
		}

		// Album replies hold the track list under "tracks". Other replies hold it at the top
		// level, so the parser needs this flag.
		boolean isAlbum = DeezerUtils.isAlbumUrl(apiURL);

		// Launch the deezer request
		String jsonResult;
		GOUserSession userSession = GOUserSession.from(this);
		String deezerRequest = DeezerUtils.getDeezerRequestFromUrl(apiURL);
		
		jsonResult = userSession.getGCDeezer()
				.executeRequest(deezerRequest, params);

		JSONObject jsonElement = new JSONObject(jsonResult);
		ArrayList<GOAudioTrackItem> trackItems = new ArrayList<GOAudioTrackItem>();
		
		// Fills trackItems in reply order. A JSON error part way through throws, and the partial
		// list is not returned.
		DeezerUtils.computePlaylistJSONTracks(this, apiURL, jsonElement, isAlbum, trackItems);
		
		return trackItems;
	}
}
