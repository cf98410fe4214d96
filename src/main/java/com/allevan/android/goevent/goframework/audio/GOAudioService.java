/*
 * Plays one audio item or playlist at a time through a single GOAbstractAudioPlayer, picking its
 * concrete player from the item's audio type and registering itself as that player's listener.
 * Bound clients drive it through MediaPlaybackBinder; playItem, togglePlayStop and resume request
 * audio focus before starting or resuming, and the focus listener stops or restarts playback as
 * focus changes. Player reports come back through onGCAudioPlayerAudioStateChanged, which moves on
 * to the next playlist entry at end of track, stops on error, and otherwise hands off to
 * notifyAudioChange. notifyAudioChange updates or cancels the ongoing notification and broadcasts
 * the status, session id and bundle. currentItem, playlist, playlistPosition, silent and
 * hasAudioFocus are shared by all these paths, and unless silent is set, starting and stopping
 * playback also report metrics events and timings.
 */
package com.allevan.android.goevent.goframework.audio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.android.GONativePlayer;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezerRadioArtistPlayer;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezerRadioPlayer;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezerTrackPlayer;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyPlayer;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import greendroid.image.ImageRequest;
import greendroid.util.GDUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the player listener so that every player it creates can report status straight back
 * to this service.
 */
public class GOAudioService extends Service implements GOAudioPlayerListener {

    private static final String TAG = GOAudioService.class.getSimpleName();

    /**
     * Used for every notify and cancel call, so each update replaces the same single ongoing
     * notification.
     */
    private static final int NOTIFICATION_ID = 4269415;

    /**
     * Current audio player
     */
    private GOAbstractAudioPlayer player;

    /**
     * Notification manager
     */
    private NotificationManager notificationManager;

    /**
     * Notification builder
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Current audio track item
     */
    private GOAudioTrackItem currentItem;

    /**
     * Audio manager
     */
    private AudioManager audioManager;

    /**
     * Does the music player have audio focus
     */
    private boolean hasAudioFocus = false;

    /**
     * Binder for communication
     */
    private final Binder binder = new MediaPlaybackBinder(this);

    /**
     * To handle playlist
     */
    private ArrayList<GOAudioTrackItem> playlist;

    /**
     * Index into playlist, set by playItems and wrapped around at both ends by playNext and
     * playPrevious.
     */
    private int playlistPosition;

    /**
     * When true, notifyAudioChange leaves the notification alone and no metrics are sent, but
     * status broadcasts still go out; playNext and playPrevious reuse the value from the last
     * playItem call.
     */
    private boolean silent;


    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Clears any notification with this id that is still showing, so the service starts with
        // none.
        notificationManager.cancel(NOTIFICATION_ID);
        // The builder is reused and changed by each updateNotification call; because it is
        // ongoing, the user cannot swipe the notification away.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_audioplayer)
                .setOngoing(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only logs; the stop call below still releases the player, cancels the notification and
        // gives up audio focus.
        if (player != null)
            if (player.isPlaying())
                Log.e(TAG, "MediaPlaybackService being destroyed while still playing.");

        stop();
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every bind receives the same binder instance.
        return binder;

    }


    /**
     * Opens the main activity and carries, as a nested extra, an intent for the modal full player
     * fragment with ARGS_CURRENTLY_PLAYING set. CLEAR_TOP together with SINGLE_TOP lets an
     * existing main activity in the task receive the intent rather than a new copy being stacked
     * on top.
     */
    protected Intent getNotificationIntent() {

        Intent mainIntent = new Intent(this, GOMainMobileActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean(GOAudioConstants.ARGS_CURRENTLY_PLAYING, true);

        Intent intent = FeatureHelper.createModalFragmentActivity(this, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, bundle);

        intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
        mainIntent.putExtra("com.allevan.android.goevent.extra.INTENT", intent);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return mainIntent;

    }

    /**
     * Releases the player but keeps the object, along with currentItem and playlist, so
     * togglePlayStop can start the same item again; also cancels the notification and abandons
     * focus.
     */
    public final void stop() {

        stopPlayer();
        notificationManager.cancel(NOTIFICATION_ID);
        abandonAudioFocus();


    }

    public GOAudioTrackItem getCurrentGCAudioTrackItem() {
        return currentItem;
    }

    /**
     * A null item is ignored. preparePlayer runs before currentItem and silent are replaced, so
     * any play timing it stops is reported for the previous item under its own silent setting.
     */
    public void playItem(GOAudioTrackItem item, boolean silent) {
        if (item != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            try {

                preparePlayer(item);

                currentItem = item;
                this.silent = silent;

                // If focus is refused, the error goes through the status handler, which broadcasts
                // it and stops playback.
                if (requestAudioFocus()) {

                    player.setCurrentItem(currentItem);

                    // For Spotify with a refreshable token, playback waits for an asynchronous
                    // token refresh. On success the player is prepared again, because the choice
                    // of player depends on token state. The callbacks read currentItem when they
                    // run, not the item passed to this call.
                    if (currentItem.getAudioType() == GOAudioConstants.AudioType.AudioTypeSpotify && GOSpotify.canRefreshToken(getApplicationContext())) {

                        GOSpotify.refreshToken(getApplicationContext(), new GOSpotify.TokenSwapListener() {
                            @Override
                            public void onSwapped() {
                                try {
                                    preparePlayer(currentItem);
                                    startPlayback();
                                } catch (final Exception e) {
                                    onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                                            currentItem.getSessionId(),
                                            Bundle.EMPTY);
                                }

                            }

                            @Override
                            public void onFailure() {
                                Bundle bundle = new Bundle();
                                // Added to the bundle sent with the error broadcast, so receivers
                                // can tell that the token refresh failed.
                                bundle.putBoolean("needLoginKey", true);
                                onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                                        currentItem.getSessionId(),
                                        bundle);

                            }
                        });

                    } else {
                        startPlayback();

                    }


                } else {
                    onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                            item.getSessionId(),
                            Bundle.EMPTY);
                }

            } catch (final Exception e) {

                // Exceptions from preparePlayer, including unsupported audio types, or from
                // startPlayback are turned into an error status, which broadcasts and stops.
                Log.e(TAG, "Error while preparing player", e);
                onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                        item.getSessionId(),
                        Bundle.EMPTY);

            }
        }
    }


    /**
     * If the current player already has the class this type needs, it is kept and only its play
     * timing is stopped. Otherwise stop() runs first and a new player is created and given this
     * service as listener. For example, going from a Deezer playlist to a Soundcloud item replaces
     * the Deezer player with GONativePlayer(true). The native player gets false only for
     * AudioTypeLive. Spotify falls back to the native player when the user is not premium, or when
     * the token is neither valid nor refreshable. AudioTypeUnknown reaches the default branch and
     * throws.
     */
    private void preparePlayer(GOAudioTrackItem item) throws Exception {
        switch (item.getAudioType()) {

            case AudioTypeSoundcloud:
            case AudioTypeLive:
            case AudioTypePlaylist:
                if (player == null || !(player instanceof GONativePlayer)) {
                    stop();
                    player = new GONativePlayer(item.getAudioType() == GOAudioConstants.AudioType.AudioTypeLive ? false : true);
                    player.setListener(this);
                } else {
                    stopPlayTiming();
                }

                break;

            case AudioTypeDeezerPlaylist:
                if (player == null || !(player instanceof GODeezerTrackPlayer)) {
                    stop();
                    player = new GODeezerTrackPlayer(getApplication());
                    player.setListener(this);

                } else {
                    stopPlayTiming();
                }
                break;
            case AudioTypeDeezerLive:
                if (player == null || !(player instanceof GODeezerRadioPlayer)) {
                    stop();
                    player = new GODeezerRadioPlayer(getApplication());
                    player.setListener(this);

                } else {
                    stopPlayTiming();
                }
                break;
            case AudioTypeDeezerArtistLive:
                if (player == null || !(player instanceof GODeezerRadioArtistPlayer)) {
                    stop();
                    player = new GODeezerRadioArtistPlayer(getApplication());
                    player.setListener(this);

                } else {
                    stopPlayTiming();
                }
                break;

            case AudioTypeSpotify:
                if (GOSpotify.isUserPremium(this)) {
                    if (GOSpotify.isTokenValid(this) || GOSpotify.canRefreshToken(this)) {
                        if (player == null || !(player instanceof GOSpotifyPlayer)) {
                            stop();
                            player = new GOSpotifyPlayer();
                            player.setListener(this);
                        } else {
                            stopPlayTiming();
                        }
                    } else {
                        if (player == null || !(player instanceof GONativePlayer)) {
                            stop();
                            // The type here is always AudioTypeSpotify, so the argument is always
                            // true.
                            player = new GONativePlayer(item.getAudioType() == GOAudioConstants.AudioType.AudioTypeLive ? false : true);
                            player.setListener(this);
                        } else {
                            stopPlayTiming();
                        }
                    }
                } else {
                    if (player == null || !(player instanceof GONativePlayer)) {
                        stop();
                        player = new GONativePlayer(item.getAudioType() == GOAudioConstants.AudioType.AudioTypeLive ? false : true);
                        player.setListener(this);
                    } else {
                        stopPlayTiming();
                    }
                }

                break;

            default:
                throw new UnsupportedOperationException("Not implemeted for now");

        }
    }

    /**
     * A null or empty list stops playback but keeps any earlier playlist. An out-of-range position
     * throws from items.get before any state changes. The list reference is stored as it is given.
     */
    public void playItems(ArrayList<GOAudioTrackItem> items, int position, boolean silent) {
        if (items == null || items.size() == 0) {
            stop();
        } else {
            GOAudioTrackItem current = items.get(position);

            playlist = items;
            playlistPosition = position;

            playItem(current, silent);
        }
    }

    /**
     * Both items must have the same audio type. Live and Deezer live types match on extra URL,
     * Deezer playlists on track id compared with ==, and every other type needs an equal, non-null
     * track URL on the current item and the same session id.
     */
    public boolean isCurrentItem(GOAudioTrackItem item) {

        boolean result = false;

        if (item != null && currentItem != null && item.getAudioType().equals(currentItem.getAudioType())) {
            if (item.getAudioType().equals(GOAudioConstants.AudioType.AudioTypeDeezerLive) ||
                    item.getAudioType().equals(GOAudioConstants.AudioType.AudioTypeLive) ||
                    item.getAudioType().equals(GOAudioConstants.AudioType.AudioTypeDeezerArtistLive)) {
                if (!currentItem.getExtraURL().equals(item.getExtraURL())) {
                    result = false;
                } else {
                    result = true;
                }
            } else if (item.getAudioType().equals(GOAudioConstants.AudioType.AudioTypeDeezerPlaylist)) {
                if (currentItem.getTrackId() == item.getTrackId()) {
                    result = true;
                }

            } else {
                if (currentItem.getTrackUrl() == null || !currentItem.getTrackUrl().equals(item.getTrackUrl())) {
                    result = false;
                } else if (currentItem.getSessionId() != item.getSessionId()) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * Any status other than idle (playing, waiting or error) counts as active and stops playback.
     * When idle, the current item is restarted through startPlayback without calling preparePlayer
     * again.
     */
    public void togglePlayStop() {
        if (player != null && currentItem != null) {
            if (this.getPlayerStatus() != GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE) {
                stopPlayer();
                abandonAudioFocus();
            } else {
                if (requestAudioFocus()) {
                    try {
                        startPlayback();

                    } catch (final Exception e) {
                        Log.e(TAG, "Error while preparing player");
                        onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                                currentItem.getSessionId(),
                                Bundle.EMPTY);
                    }
                } else onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                        currentItem.getSessionId(),
                        Bundle.EMPTY);
            }
        }
    }

    /**
     * Focus is abandoned before pausing, and the current status is not checked first.
     */
    public void pause() {
        if (player != null) {

            abandonAudioFocus();

            player.pause();
        }
    }

    public void resume() {
        if (player != null && currentItem != null) {

            // Resuming needs focus; if focus is refused, an error status is reported instead.
            if (requestAudioFocus())
                player.resume();
            else
                onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                        currentItem.getSessionId(),
                        Bundle.EMPTY);
        }
    }


    /**
     * Wraps around: in a three-item playlist, position 2 moves to 0. A null or empty playlist does
     * nothing, and the result is false on every path.
     */
    public boolean playNext() {
        GOAudioTrackItem next;
        if (playlist != null && playlist.size() != 0) {
            int length = playlist.size();
            if (playlistPosition == length - 1) {
                playlistPosition = 0;
            } else playlistPosition++;

            next = playlist.get(playlistPosition);

            playItem(next, silent);


        }

        return false;

    }


    public boolean playPrevious() {
        GOAudioTrackItem previous;
        if (playlist != null && playlist.size() != 0) {
            int length = playlist.size();
            // Wraps around: in a three-item playlist, position 0 moves to 2.
            if (playlistPosition == 0) {
                playlistPosition = length - 1;
            } else playlistPosition--;

            previous = playlist.get(playlistPosition);

            playItem(previous, silent);


        }

        return false;

    }

    public int getPosition() {
        return playlistPosition;
    }

    /**
     * Errors raised inside this service arrive here directly and do not pass through the player's
     * notifyService, so the status the player tracks does not change for them.
     */
    @Override
    public void onGCAudioPlayerAudioStateChanged(final int status, final int id, final Bundle bundle) {
        switch (status) {
            case GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE:
                notifyAudioChange(GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED, status, id, bundle);
                break;
            case GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK:
                // With no playlist, the service stops. A finished track is reported as idle, while
                // a live item, or no current item, is reported as an error. With a playlist, the
                // next entry plays and the end of track itself is not broadcast.
                if (playlist == null || playlist.size() == 0) {
                    stop();
                    if (currentItem != null && !currentItem.isLiveItem()) {
                        notifyAudioChange(GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED, GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, id, bundle);
                    } else {
                        notifyAudioChange(GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED, GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, id, bundle);
                    }
                } else {
                    this.playNext();
                }

                break;
            case GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR:
                // The error is broadcast before stop runs. stop then cancels the notification
                // regardless of silent.
                notifyAudioChange(GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED, GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, id, bundle);
                stop();
                break;

            case GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS:
                // Progress updates use their own broadcast action and never touch the
                // notification.
                notifyAudioChange(GOAudioConstants.ACTION_PLAYBACK_PROGRESS, status, id, bundle);
                break;
            default:
                notifyAudioChange(GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED, status, id, bundle);
                break;
        }

    }


    /**
     * When not silent, idle, error and waiting cancel the notification and playing rebuilds it.
     * Progress, end of track and other values leave it as it is. The broadcast is sent on every
     * call.
     */
    protected void notifyAudioChange(final String action, final int playbackStatus, int id, Bundle bundle) {

        if (!silent) {
            switch (playbackStatus) {
                case GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE:
                case GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR:
                case GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING:
                    notificationManager.cancel(NOTIFICATION_ID);
                    break;

                case GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING:
                    updateNotification(currentItem);
                    break;
            }
        }


        final Intent intent = buildAudioChangeIntent(action, playbackStatus, id, bundle);

        if (intent != null)
            sendBroadcast(intent);
    }

    protected Intent buildAudioChangeIntent(String action, int playbackStatus, int id, Bundle bundle) {
        final Intent intent = new Intent(action);
        intent.putExtra(GOAudioConstants.EXTRA_STATUS, playbackStatus);
        intent.putExtra(GOAudioConstants.EXTRA_SESSION_ID, id);
        intent.putExtra(GOAudioConstants.EXTRA_BUNDLE, bundle);
        if (intent != null) {

            // Receivers can filter on this app's package name and on the audio service category.
            intent.addCategory(getPackageName());
            intent.addCategory(GOAudioConstants.CATEGORY_AUDIO_SERVICE);

        }

        return intent;
    }

    /**
     * If the track name is set, the title is the track name and the text is the artist, or the
     * localized radio text when there is no artist. If there is no track name, the title is the
     * app name and the text is the radio text.
     */
    private void updateNotification(final GOAudioTrackItem item) {
        String trackName = null;
        String artistName = null;

        if (!TextUtils.isEmpty(item.getTrackName())) {
            trackName = item.getTrackName();

            if (!TextUtils.isEmpty(item.getArtistName())) {
                artistName = item.getArtistName();
            } else {
                artistName = GOTextManager.from(this).getString(GOTextManager.StringKey.audioPlayer_radio_inProgress_android);
            }
        } else {
            trackName = getString(R.string.app_name);
            artistName = GOTextManager.from(this).getString(GOTextManager.StringKey.audioPlayer_radio_inProgress_android);
        }


        // Request code 0 with FLAG_UPDATE_CURRENT makes each update replace the extras of the
        // existing pending intent rather than create a new one.
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setContentTitle(trackName)
                .setContentText(artistName)
                .setTicker(trackName)
                .setContentIntent(PendingIntent.getActivity(this, 0, getNotificationIntent(), PendingIntent.FLAG_UPDATE_CURRENT));

        String thumbnailURL = item.getImageThumbnailURL();
        if (!TextUtils.isEmpty(thumbnailURL)) {
            // A cached bitmap is used at once. Otherwise the image loads asynchronously and the
            // notification is posted again only if the same item is still current and the player
            // still reports playing.
            Bitmap bmp = GDUtils.getImageCache(this).get(thumbnailURL);
            if (bmp == null) {
                ImageRequest request = new ImageRequest(thumbnailURL, new ImageRequest.ImageRequestCallback() {

                    @Override
                    public void onImageRequestStarted(ImageRequest request) {
                    }

                    @Override
                    public void onImageRequestFailed(ImageRequest request, Throwable error) {
                    }

                    @Override
                    public void onImageRequestEnded(ImageRequest request, Bitmap bitmap) {
                        if (item != currentItem || getPlayerStatus() != GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING)
                            return;
                        notificationBuilder.setLargeIcon(bitmap);
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    }

                    @Override
                    public void onImageRequestCancelled(ImageRequest request) {
                    }
                });
                request.load(this);
                // Clears the large icon left from the previous track in the shared builder while
                // the new image loads; if the load fails, the notification keeps no large icon.
                notificationBuilder.setLargeIcon(null);
            } else notificationBuilder.setLargeIcon(bmp);
        } else {
            notificationBuilder.setLargeIcon(null);
        }


        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }


    /**
     * The result is cached: while focus is held, the method returns true without asking the audio
     * manager again. It requests gain on the music stream.
     */
    private boolean requestAudioFocus() {

        if (!hasAudioFocus) {

            hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            return hasAudioFocus;
        } else return true;

    }

    private void abandonAudioFocus() {

        // Calls the audio manager only when focus is actually held, so repeated calls are
        // harmless.
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
    }


    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            // A transient loss releases the player but keeps hasAudioFocus true, so the later gain
            // event restarts playback through startPlayback.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

                stopPlayer();

            }
            // We gained focus : we must start the playback again
            else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                try {
                    startPlayback();

                } catch (final Exception e) {
                    Log.e(TAG, "Error while preparing player");
                    onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                            currentItem.getSessionId(),
                            Bundle.EMPTY);

                    // If restarting after regaining focus fails, focus is given up again after the
                    // error has been reported.
                    abandonAudioFocus();
                }


            }
            // We lost focus for a long time
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                // A permanent loss releases the player and drops focus, so nothing restarts until
                // a client asks for it.
                stopPlayer();
                abandonAudioFocus();


            }


        }

    };

    public boolean isHandlingPause() {
        // With no player yet, reports that pause is not handled.
        return player != null ? player.isHandlingPause() : false;
    }

    public int getPlayerStatus() {
        // With no player yet, reports idle.
        return player != null ? player.getPlayerStatus() : GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;
    }

    /**
     * Holds the service through a WeakReference, so a client keeping the binder does not by itself
     * keep the service reachable; every method forwards to the service returned by get().
     */
    public static class MediaPlaybackBinder extends Binder {
        private WeakReference<GOAudioService> service;

        public MediaPlaybackBinder(GOAudioService service) {
            this.service = new WeakReference<GOAudioService>(service);
        }

        public void stop() {
            service.get().stop();
        }

        public int getPlayerStatus() {
            return service.get().getPlayerStatus();
        }

        public GOAudioTrackItem getCurrentTrackItem() {
            return service.get().getCurrentGCAudioTrackItem();
        }

        public void playItem(GOAudioTrackItem item, boolean silent) {
            service.get().playItem(item, silent);
        }

        public void playItems(ArrayList<GOAudioTrackItem> items, int position, boolean silent) {
            service.get().playItems(items, position, silent);
        }

        public boolean isCurrentItem(GOAudioTrackItem item) {
            return service.get().isCurrentItem(item);
        }

        public void togglePlayStop() {
            service.get().togglePlayStop();
        }

        public void pause() {
            service.get().pause();
        }

        public void resume() {
            service.get().resume();
        }

        public boolean playNext() {
            return service.get().playNext();
        }

        public boolean playPrevious() {
            return service.get().playPrevious();
        }

        public boolean isHandlingPause() {
            return service.get().isHandlingPause();
        }

        public int getPosition() {
            return service.get().getPosition();
        }

    }


    /**
     * Does nothing without both an item and a player. Exceptions from play reach the caller, and
     * metrics are sent only after play returns normally.
     */
    private void startPlayback() throws Exception {
        if (currentItem != null && player != null) {
            player.play(this, currentItem);
            if (!silent) {
                sendMetricsEvent(currentItem);
                startMetricsTiming(currentItem);
            }
        }

    }

    /**
     * Stops play timing before release. The player object is kept so preparePlayer can reuse it
     * for the next item of the same kind.
     */
    private void stopPlayer() {
        if (player != null) {
            stopPlayTiming();
            player.release();
        }
    }

    /**
     * Like startPlayback, timing is skipped when silent, so start and stop calls stay paired.
     */
    private void stopPlayTiming() {
        if (currentItem != null) {
            if (!silent) {
                stopMetricsTiming(currentItem);
            }
        }
    }

    /**
     * The category combines the radio or track prefix with the metrics type of the item's audio
     * type. The label is the extra URL for live items; otherwise it is artist and track, so artist
     * A and track B give "A - B". A user event with the service, type, title, artist and share URL
     * follows.
     */
    private void sendMetricsEvent(GOAudioTrackItem item) {

        GOMetricsManager.from(this).sendEvent(
                String.format(Locale.US, item.isLiveItem() ? "media_audio_radio_%s" : "media_audio_track_%s", GOAudioUtils.getMetricsType(item.getAudioType())),
                "start",
                item.isLiveItem() ? item.getExtraURL() : String.format(Locale.US, "%s - %s",
                        item.getArtistName(), item.getTrackName()),
                null);

        Bundle bundle = new Bundle();
        bundle.putString("event_service", GOAudioUtils.getMetricsType(item.getAudioType()));
        bundle.putString("event_type",
                item.isLiveItem() ? "radio" : "track");
        bundle.putString("event_title", item.isLiveItem() ? null : item.getTrackName());
        bundle.putString("event_artist", !item.isLiveItem() ? item.getArtistName() : null);
        bundle.putString("event_identifier", item.getShareURL());

        // send the user event
        GOMetricsManager.from(this).sendUserEvent("audio_listened", bundle);

    }

    /**
     * Uses the same category, action and label format as stopMetricsTiming, so the two calls match
     * as long as the item's fields have not changed.
     */
    private void startMetricsTiming(GOAudioTrackItem item) {

        GOMetricsManager.from(this).startTiming(
                String.format(Locale.US, item.isLiveItem() ? "media_audio_radio_%s" : "media_audio_track_%s", GOAudioUtils.getMetricsType(item.getAudioType())),
                "play",
                item.isLiveItem() ? item.getExtraURL() : String.format(Locale.US, "%s - %s",
                        item.getArtistName(), item.getTrackName()));

    }

    private void stopMetricsTiming(GOAudioTrackItem item) {
        GOMetricsManager.from(this).stopTiming(
                String.format(Locale.US, item.isLiveItem() ? "media_audio_radio_%s" : "media_audio_track_%s", GOAudioUtils.getMetricsType(item.getAudioType())),
                "play",
                item.isLiveItem() ? item.getExtraURL() : String.format(Locale.US, "%s - %s", item.getArtistName(), item.getTrackName()));
    }


}
