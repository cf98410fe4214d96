/*
 * Checked exception that carries, besides its message, a numeric error code and a title and
 * subtitle for display. AbstractAudioPlaylistService copies these into its error bundle, leaving
 * out the code when it is -1 and replacing null texts with defaults.
 */
package com.allevan.android.goevent.modules.base.audio;

public class AudioPlayerException extends Exception {
    private final int errorCode;
    private final String errorTitle;
    private final String errorSubtitle;

    public AudioPlayerException(final String message, final int errorCode, final String errorTitle, final String errorSubtitle) {
        super(message);

        this.errorCode = errorCode;
        this.errorTitle = errorTitle;
        this.errorSubtitle = errorSubtitle;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorSubtitle() {
        return errorSubtitle;
    }
}
