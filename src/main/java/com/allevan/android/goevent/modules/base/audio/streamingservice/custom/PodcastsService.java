/*
 * Playlist service that downloads a podcast feed over HTTP with the base class's OkHttp client and
 * hands the body stream to PodcastsHandler, returning its track list.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.custom;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.ArrayList;

public class PodcastsService extends AbstractAudioPlaylistService {

    private static final String TAG = PodcastsService.class.getSimpleName();

    public PodcastsService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        // execute() is synchronous and blocks until the response arrives.
        Response response = getHttpClient().newCall(request).execute();

        // A non-2xx reply throws with code and message, for example "Http error 404 Not Found".
        if (!response.isSuccessful()) {
            throw new RuntimeException("Http error " + response.code() + " " + response.message());
        }

        InputStream content = response.body().byteStream();
        PodcastsHandler podcastsHandler = new PodcastsHandler();
        // The feed URL is passed as apiURL, so each parsed item records its source.
        ArrayList<GOAudioTrackItem> tracks = podcastsHandler.parseAndGet(url, content, getContentResolver());
        return tracks;
    }
}
