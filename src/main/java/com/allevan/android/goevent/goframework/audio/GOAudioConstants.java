package com.allevan.android.goevent.goframework.audio;

/**
 * Broadcast actions, extra keys and status codes shared by the players, the service and receivers
 * of its broadcasts.
 */
public class GOAudioConstants {

    /**
     * Sent when the playback state changed (played, paused, stopped, error, etc). Your app
     * might need this in order to stay in sync with the playback.
     * <p/>
     * <p>You can get the playback status from the extra with key {@link #EXTRA_STATUS}.
     */
    public static final String ACTION_PLAYBACK_STATE_CHANGED =
            "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED";


    /**
     * Sent when the player reports playback progress.
     * <p/>
     * <p>You can get the playback status from the extra with key {@link #EXTRA_STATUS}.
     */
    public static final String ACTION_PLAYBACK_PROGRESS = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS";

    public static final String ARGS_PROGRESS = "com.allevan.android.goevent.gcframework.audio.PROGRESS";

    /**
     * Carries the Bundle given with the status, e.g. the "needLoginKey" flag sent when a Spotify
     * token refresh fails.
     */
    public static final String EXTRA_BUNDLE = "com.allevan.android.goevent.gcframework.audio.BUNDLE";
    public static final String EXTRA_STATUS = "com.allevan.android.goevent.gcframework.audio.STATUS";
    /**
     * Carries the session id of the item the status refers to.
     */
    public static final String EXTRA_SESSION_ID = "com.allevan.android.goevent.gcframework.audio.ID";

    /**
     * Intent category which represents an Audio Service
     */
    public static final String CATEGORY_AUDIO_SERVICE = "com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE";

    /**
     * Argument keys
     */
    public static final String ARGS_CURRENTLY_PLAYING = "com.allevan.android.goevent.args.PLAYING";
    public static final String ARGS_AUDIO_URL = "com.allevan.android.goevent.args.AUDIO_URL";
    public static final String ARGS_AUDIO_TYPE = "com.allevan.android.goevent.args.AUDIO_TYPE";



    /**
     * States a player can be in. GOAbstractAudioPlayer keeps the latest one as its status.
     */
    public interface AudioStatus {

        /**
         * The service is idle
         */
        public static final int AUDIO_STATUS_IDLE = 0;
        /**
         * The player is playing
         */
        public static final int AUDIO_STATUS_PLAYING = 1;
        /**
         * The player is waiting the buffer to be ready in order to play
         */
        public static final int AUDIO_STATUS_WAITING = 2;
        /**
         * The player is in error
         */
        public static final int AUDIO_STATUS_ERROR = 3;

    }

    /**
     * Event codes that are forwarded but not kept as the player status. Their values must differ
     * from AudioStatus, because the service switches on both sets in one switch, where duplicate
     * case labels would not compile.
     */
    public interface AudioStatusExtended {
        /**
         * For notification update -> no state change
         */
        public static final int AUDIO_STATUS_PROGRESS = 5;

        /**
         * For notification update -> end of track (to see if we need to play the next track)
         */
        public static final int AUDIO_STATUS_END_OF_TRACK = 6;

    }

    /**
     * radio is true only for AudioTypeLive, AudioTypeDeezerLive and AudioTypeDeezerArtistLive.
     */
    public enum AudioType {


        AudioTypeUnknown(false),
        AudioTypeLive(true),
        AudioTypePlaylist(false),
        AudioTypeSoundcloud(false),
        AudioTypeDeezerPlaylist(false),
        AudioTypeDeezerLive(true),
        AudioTypeDeezerArtistLive(true),
        AudioTypeSpotify(false);


        AudioType(boolean radio) {
            this.radio = radio;
        }

        private boolean radio = false;

        public boolean isRadio() {
            return radio;
        }
    }
}
