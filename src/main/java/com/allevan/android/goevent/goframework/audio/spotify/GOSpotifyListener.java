package com.allevan.android.goevent.goframework.audio.spotify;

/**
 * Spotify connection callback.
 */
public interface GOSpotifyListener {
    /**
     * Called when the connection failed.
     */
    void onConnectionFailed(int code);

    /**
     * Called when the connection attempt finished.
     */
    void onConnectionSucceed(int code);
}
