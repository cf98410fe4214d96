package com.allevan.android.goevent.goframework.audio;

import android.content.Context;
import android.os.Bundle;

/**
 * Base for every player the service drives. Subclasses report changes through notifyService, which
 * keeps getPlayerStatus in step with what the listener was told.
 */
public abstract class GOAbstractAudioPlayer {



    protected GOAudioPlayerListener mListener;
    protected GOAudioTrackItem mCurrentItem;


    public void setListener(final GOAudioPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Start playing the stream
     */
    public abstract void play(Context context, GOAudioTrackItem item) throws Exception;

    /**
     * Pause the stream
     */
    public abstract void pause();

    /**
     * Resume the stream
     */
    public abstract void resume();

    /**
     * Release the stream
     */
    public abstract void release();

    /**
     * Query to know if the player is playing
     *
     * @return true if the player is playing, otherwise: false
     */
    public abstract boolean isPlaying();

    /**
     * Query to know if the player handles pausing
     *
     * @return true if the player handles pause, otherwise: false
     */
    public abstract boolean isHandlingPause();

    // Forward a status change to the listener
    protected void notifyService(int errorCode, final int sessionId) {
        notifyService(errorCode, sessionId, Bundle.EMPTY);
    }

    // Track the player status (progress updates leave it unchanged) and forward it to the listener
    protected void notifyService(int errorCode, final int sessionId, Bundle bundle) {
        // End of track resets the stored status to idle, so the service sees the player as stopped
        // and togglePlayStop starts it again.
        if (errorCode == GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK) {
            playerStatus = GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;
        } else if (errorCode != GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS) {
            playerStatus = errorCode;
        }
        // mListener must be set before the first notification, since there is no null check.
        mListener.onGCAudioPlayerAudioStateChanged(errorCode, sessionId, bundle);
    }


    /**
     * Progress and end-of-track codes are never stored here; only other codes replace it.
     */
    private int playerStatus = GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;

    public int getPlayerStatus() {
        return playerStatus;
    }

    public void setCurrentItem(GOAudioTrackItem item) {
        mCurrentItem = item;
    }
}
