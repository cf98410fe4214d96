package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SoundcloudService extends AbstractAudioPlaylistService {

	private static final String TAG = SoundcloudService.class.getSimpleName();

	public SoundcloudService() {
		super(SoundcloudService.TAG);
	}

	@Override
	public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
		// Resolve the page (a set, a user or a track); a user stands for his tracks
		Object json = fetch(SoundcloudUtils.getResolveRequest(url));
		if (json instanceof JSONObject && SoundcloudUtils.KIND_USER.equals(((JSONObject) json).optString(SoundcloudUtils.KIND))) {
			json = fetch(SoundcloudUtils.getUserTracksRequest(((JSONObject) json).getLong("id")));
		}

		ArrayList<GOAudioTrackItem> trackItems = new ArrayList<GOAudioTrackItem>();
		SoundcloudUtils.computeJSONTracks(url, json, trackItems);
		return trackItems;
	}

	private Object fetch(String request) throws Exception {
		Response response = getHttpClient().newCall(new Request.Builder().url(request).build()).execute();
		if (!response.isSuccessful()) {
			throw new RuntimeException("Http error " + response.code() + " " + response.message());
		}
		return new JSONTokener(response.body().string()).nextValue();
	}
}
