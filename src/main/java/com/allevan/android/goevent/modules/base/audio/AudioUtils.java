/*
 * Static helpers that map an audio type to what the player needs for it: the sync service intent
 * that loads its playlist, whether its streaming account is connected, the logo to show and the
 * click listener that starts a connection. Most helpers are a switch over
 * GOAudioConstants.AudioType. Types without a specific case get null, or true for the connection
 * check.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.custom.PodcastsService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerServiceOnConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyServiceOnClickConnectListener;

public class AudioUtils {
    /**
     * Returns null when audioType is null or has no service here, such as the Deezer live types.
     * Otherwise the intent targets the matching service class and carries the URL under EXTRA_URL.
     */
    public static Intent getSyncingIntent(final Context context, final GOAudioConstants.AudioType audioType, final String audioPlaylistUrl) {
        Intent syncingIntent = null;
        if (audioType != null) {
            switch (audioType) {
                case AudioTypeSoundcloud:
                    syncingIntent = new Intent(context, SoundcloudService.class);
                    break;
                case AudioTypePlaylist:
                    syncingIntent = new Intent(context, PodcastsService.class);
                    break;
                case AudioTypeDeezerPlaylist:
                    syncingIntent = new Intent(context, DeezerService.class);
                    break;
                case AudioTypeSpotify:
                    syncingIntent = new Intent(context, SpotifyService.class);
                    break;
            }

            if (syncingIntent != null) {
                syncingIntent.putExtra(AbstractAudioPlaylistService.EXTRA_URL, audioPlaylistUrl);
            }
        }

        return syncingIntent;
    }

    /**
     * audioPlaylistUrl is not read here. Types without an account, as well as the Deezer live
     * types, count as connected.
     */
    public static boolean isStreamingServiceConnected(final Context context, final GOAudioConstants.AudioType audioType, final String audioPlaylistUrl) {
        switch (audioType) {
            case AudioTypeDeezerPlaylist:
                final GODeezer deezer = GOUserSession.from(context).getGCDeezer();
                // Deezer counts as connected only when a session object exists, that session is
                // valid, and an integer "status" is stored in the Deezer preferences file; a
                // missing entry reads as -1 and fails the check.
                return deezer != null && deezer.isSessionValid() && context.getSharedPreferences(GOUtils.getDeezer(), Context.MODE_PRIVATE).getInt("status", -1) != -1;

            case AudioTypeSpotify:
                // Spotify counts as connected even with an expired token, as long as the token can
                // be refreshed.
                return GOSpotify.isTokenValid(context) || GOSpotify.canRefreshToken(context);

            default:
                return true;
        }
    }

    /**
     * Despite the name, this returns the logo drawable itself. All three Deezer types share one
     * logo, and types without a streaming service get null.
     */
    public static Drawable getStreamingServiceImageId(final Context context, final GOAudioConstants.AudioType audioType) {
        switch (audioType) {
            case AudioTypeSoundcloud:
                return GOImageManager.from(context).getDesignDrawable("soundcloud_logo_small");

            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
                return GOImageManager.from(context).getDesignDrawable("deezer_logo_small");

            case AudioTypeSpotify:
                return GOImageManager.from(context).getDesignDrawable("spotify_logo_small");

            default:
                return null;
        }
    }

    public static int getStreamingServiceTextId(final GOAudioConstants.AudioType audioType) {
        return 123;
    }

    /**
     * Deezer listeners get the callback listener, while the Spotify listener is built from the
     * activity alone, so the callback listener is not passed on for Spotify. Other types get null,
     * meaning there is no connect action.
     */
    public static View.OnClickListener getStreamingServiceListener(final Activity activity, final GOAudioConstants.AudioType audioType, final AudioServiceConnectionListener listener) {
        switch (audioType) {
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
                return new DeezerServiceOnConnectListener(activity, listener);

            case AudioTypeSpotify:
                return new SpotifyServiceOnClickConnectListener(activity);
            default:
                return null;
        }
    }
}
