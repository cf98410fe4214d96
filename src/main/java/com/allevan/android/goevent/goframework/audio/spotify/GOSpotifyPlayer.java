package com.allevan.android.goevent.goframework.audio.spotify;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the Spotify tracks (spotify:track:… URIs) of a Premium user on his Spotify player, through the player
 * endpoints of the Web API and the user's token. Progress and the end of a track are counted from its duration.
 */
public class GOSpotifyPlayer extends GOAbstractAudioPlayer {

    private static final String TAG = GOSpotifyPlayer.class.getSimpleName();

    private static final int PROGRESS_MESSAGE = 291;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message message) {
            if (message.what == PROGRESS_MESSAGE && playing) {
                position += 1000L;
                if (position >= mCurrentItem.getTrackDurationAsLong()) {
                    playing = false;
                    notifyService(GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK, mCurrentItem.getSessionId());
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putInt(GOAudioConstants.ARGS_PROGRESS, (int) position);
                    notifyService(GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS, mCurrentItem.getSessionId(), bundle);
                    sendEmptyMessageDelayed(PROGRESS_MESSAGE, 1000L);
                }
            }
        }
    };

    private Context context;
    private boolean playing;
    private long position;
    // Counts the stops, so that a playback request sent before the last stop is ignored
    private int stops;
    // Counts the playback requests still waiting for their answer
    private int pendingStarts;

    @Override
    public void play(Context context, GOAudioTrackItem item) throws Exception {
        this.context = context.getApplicationContext();
        mCurrentItem = item;
        stopPlaying();
        position = 0;
        notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, item.getSessionId());

        final JSONObject body = new JSONObject().put("uris", new JSONArray().put(item.getTrackUrl()));
        new PlayerRequestTask("v1/me/player/play", body.toString(), true).execute();
    }

    @Override
    public void pause() {
        if (stopPlaying() || pendingStarts > 0) {
            new PlayerRequestTask("v1/me/player/pause", "", false).execute();
        }
        if (mCurrentItem != null) {
            notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, mCurrentItem.getSessionId());
        }
    }

    @Override
    public void resume() {
        if (mCurrentItem != null) {
            notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, mCurrentItem.getSessionId());
            new PlayerRequestTask("v1/me/player/play", "", true).execute();
        }
    }

    @Override
    public void release() {
        pause();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isHandlingPause() {
        return true;
    }

    // Stops counting the progress; tells whether the track was playing
    private boolean stopPlaying() {
        final boolean wasPlaying = playing;
        stops++;
        playing = false;
        handler.removeMessages(PROGRESS_MESSAGE);
        return wasPlaying;
    }

    /**
     * Sends a command to the user's Spotify player; when it starts the playback, reports it to the service.
     */
    private class PlayerRequestTask extends AsyncTask<Void, Void, Boolean> {

        private final String path;
        private final String body;
        private final boolean starting;
        private final GOAudioTrackItem item = mCurrentItem;
        private final int stopCount = stops;

        PlayerRequestTask(String path, String body, boolean starting) {
            this.path = path;
            this.body = body;
            this.starting = starting;
            if (starting) {
                pendingStarts++;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final Request request = new Request.Builder().url(GOSpotify.getApiUrl() + path)
                    .header("Authorization", String.format("Bearer %s", GOSpotify.getToken(context)))
                    .put(RequestBody.create(JSON, body)).build();
            try {
                final Response response = GCSyncService.getHttpClient(context).newCall(request).execute();
                return response.isSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Spotify player request failed", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (starting) {
                pendingStarts--;
            }
            // The track has been stopped or replaced since: this answer is stale
            if (!starting || stopCount != stops) {
                return;
            }
            if (success) {
                playing = true;
                notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, item.getSessionId());
                handler.sendEmptyMessageDelayed(PROGRESS_MESSAGE, 1000L);
            } else {
                notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, item.getSessionId());
            }
        }
    }
}
