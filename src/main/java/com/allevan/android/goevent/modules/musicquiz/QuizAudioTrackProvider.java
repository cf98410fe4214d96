/*
 * Maps a playlist URL to a provider for one streaming service, which builds the Intent that starts
 * that service's sync with the URL and names its logo image. providerForUrl picks the subclass
 * from the recognized link type and accepts only Deezer and SoundCloud playlist URLs.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudUtils;

public abstract class  QuizAudioTrackProvider {

    /**
     * Playlist URL given at construction; when created through providerForUrl it has already been
     * checked as a playlist of the subclass's service.
     */
    protected String mUrl;

    public QuizAudioTrackProvider(String url) {
        mUrl = url;
    }

    /**
     * Returns a configured QuizAudioTrackProvider for the supplied url, in the form of a concrete subclass, or null if an incompatible url is supplied.
     */
    public static QuizAudioTrackProvider providerForUrl(String playlistUrl) {
        GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();
        GOLinkRecognizer.LinkType linkType = linkRecognizer.getLinkType(playlistUrl);

        // A recognized service whose URL is not a playlist breaks out to the null return, as does
        // any other link type.
        switch (linkType) {

            case DEEZER:
                if (DeezerUtils.isPlaylistUrl(playlistUrl)) {
                    return new DeezerTrackProvider(playlistUrl);
                }
                break;
            case SOUNDCLOUD:
                if (SoundcloudUtils.isPlaylistUrl(playlistUrl)) {
                    return new SoundcloudTrackProvider(playlistUrl);
                }
                break;
        }

        return null;
    }

    /**
     * Each implementation targets its own service class and passes mUrl under the same extra key.
     */
    public abstract Intent getSyncingIntent(Context context);

    public abstract String getImageLogo();

    public static class SoundcloudTrackProvider extends QuizAudioTrackProvider {

        public SoundcloudTrackProvider(String playlistUrl) {
            super(playlistUrl);
        }

        @Override
        public String getImageLogo() {
            return "soundcloud_logo_small";
        }

        @Override
        public Intent getSyncingIntent(Context context) {
            Intent syncServiceIntent = new Intent(context, SoundcloudService.class);
            // Carries the playlist URL given to providerForUrl; DeezerTrackProvider uses the same
            // key.
            syncServiceIntent.putExtra("com.allevan.android.goevent.service.URL", mUrl);
            return syncServiceIntent;
        }

    }

    public static class DeezerTrackProvider extends QuizAudioTrackProvider {

        public DeezerTrackProvider(String playlistUrl) {
            super(playlistUrl);
        }

        @Override
        public String getImageLogo() {
            return "deezer_header";
        }

        @Override
        public Intent getSyncingIntent(Context context) {
            Intent syncServiceIntent = new Intent(context, DeezerService.class);
            // Same shape as the SoundCloud intent; only the target service differs.
            syncServiceIntent.putExtra("com.allevan.android.goevent.service.URL", mUrl);
            return syncServiceIntent;
        }

    }

}
