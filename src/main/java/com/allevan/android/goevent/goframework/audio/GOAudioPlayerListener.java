package com.allevan.android.goevent.goframework.audio;

import android.os.Bundle;

/**
 * Receives every status, including progress and end-of-track codes, with the item's session id and
 * extras.
 */
public interface GOAudioPlayerListener {

    /**
     *  Send information about a change of the player state
     *
     *  @param status the new status of the player
     */
    public void onGCAudioPlayerAudioStateChanged(int status, final int sessionId, final Bundle bundle);

}
