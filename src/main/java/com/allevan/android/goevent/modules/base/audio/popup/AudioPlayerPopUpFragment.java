/*
 * Shows a compact popup form of the audio player: one current-track row with a play/pause/stop
 * button whose ring shows progress, and with the action bar hidden. The popup drives it through
 * GCPopupListener: onOpen connects the player receiver, repaints the row and marks the fragment
 * active, and onClose undoes both. refreshOnAttach only sets a flag, and the next
 * onActivityCreated runs onOpen once and clears it. updateCurrentTrackZone and updateProgress,
 * overridden from the base player fragment, redraw the row from the audio manager, and both do
 * nothing while the fragment has no activity or view.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragment;
import com.ixbetra.R;

import greendroid.widget.AsyncImageView;

public class AudioPlayerPopUpFragment extends AbstractAudioPlayerFragment implements GCPopup.GCPopupListener {

    /**
     * Set by refreshOnAttach and consumed once in onActivityCreated, so an open asked for before
     * the view exists runs after it is built.
     */
    private boolean openOnActivityCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from the base fragment; this override only restyles the loading label and
        // the button and wires the click.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.audioplayer_current_track_zone_loading)).setText(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.audioPlayer_loading));
        ((TextView) view.findViewById(R.id.audioplayer_current_track_zone_loading)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerPopup_trackInfo_text"));

        AudioPlayerButton btnPlayStop = (AudioPlayerButton) view.findViewById(R.id.audioplayer_current_track_zone_player_button);
        // One drawable per button state, each built from a design image name plus the
        // "list_cell_title" color key, the same key used for the track texts in
        // updateCurrentTrackZone.
        btnPlayStop.setPlayDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_play", "list_cell_title"));
        btnPlayStop.setPauseDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_pause", "list_cell_title"));
        btnPlayStop.setStopDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_stop", "list_cell_title"));
        btnPlayStop.getProgressCircle().setBackgroundPaintColor(GOColorManager.from(getContext()).getColor("list_cell_pressed"));
        btnPlayStop.getProgressCircle().setProgressPaintColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
        // The click does not change the button itself; setState is only called from
        // updateCurrentTrackZone.
        btnPlayStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAudioManager.togglePlayStop();
            }
        });

        // Hidden rather than removed, so the row keeps its inflated structure.
        view.findViewById(R.id.audioplayer_current_track_zone_action_bar).setVisibility(View.GONE);

        return view;
    }

    /**
     * Does not open anything now; it defers onOpen to the next onActivityCreated, so calling it
     * after that callback has run does nothing until the activity is created again.
     */
    public void refreshOnAttach() {
        openOnActivityCreated = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (openOnActivityCreated) {
            onOpen();
            // Cleared so a later recreation does not reconnect without another refreshOnAttach.
            openOnActivityCreated = false;
        }
    }

    @Override
    public void onOpen() {
        connect(getPlayerReceiver(), true, true);
        // Paints the row at once from the manager's current status, with -1 as session id and an
        // empty bundle.
        updateCurrentTrackZone(mAudioManager.getPlayerStatus(), -1, Bundle.EMPTY);
        onFragmentActive();
    }

    @Override
    public void onClose() {
        // Reverses onOpen in the same order: receiver first, then the active state.
        disconnect(getPlayerReceiver());
        onFragmentInactive();
    }

    @Override
    protected int getCurrentTrackZoneLayoutId() {
        return R.layout.audioplayer_popup_current_track_zone_little;
    }

    @Override
    protected int getTracksZoneLayoutId() {
        // Returns -1 here and for the streaming-service button; updateTracksZone below is empty to
        // match.
        return -1;
    }

    @Override
    protected int getStreamingServiceButtonLayoutId() {
        return -1;
    }

    @Override
    protected void updateCurrentTrackZone(int status, int sessionId, Bundle bundle) {
        // Without this guard the getView() calls below would fail on a null view.
        if (getActivity() == null || getView() == null) {
            return;
        }

        AudioPlayerButton btnPlayStop = (AudioPlayerButton) getView().findViewById(R.id.audioplayer_current_track_zone_player_button);
        GOAudioTrackItem item = mAudioManager.getCurrentTrack();

        // PLAYING shows Pause if the manager handles pause and Stop otherwise; IDLE and ERROR show
        // Play; WAITING shows Loading and swaps the track info for the loading label. Any other
        // status leaves button and visibility as they were but still refreshes the texts below.
        switch (status) {
            case GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING:
                if (mAudioManager.isHandlingPause()) {
                    btnPlayStop.setState(AudioPlayerButton.State.Pause);
                } else {
                    btnPlayStop.setState(AudioPlayerButton.State.Stop);
                }
                getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.GONE);
                getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.VISIBLE);
                break;
            case GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE:
            case GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR:
                // ERROR shares the IDLE handling and also shows a short toast with the localized
                // error title.
                if (status == GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR && getActivity() != null) {
                    GCToastUtils.showShortToast(getActivity(), GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.audioPlayer_error_title), "ERROR_DEFAULT");
                }

                btnPlayStop.setState(AudioPlayerButton.State.Play);
                getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.GONE);
                getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.VISIBLE);
                break;
            case GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING:
                btnPlayStop.setState(AudioPlayerButton.State.Loading);
                getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.GONE);
                break;
        }

        // Texts and image are refreshed for every status while a track is current; with no track
        // the previous values stay on screen.
        if (item != null) {
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_title)).setText(item.getTrackName());
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_title)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle)).setText(item.getArtistName());
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle2)).setText(item.getTrackDuration());
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle2)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
            ((AsyncImageView) getView().findViewById(R.id.audioplayer_current_track_zone_image)).setDefaultImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("audioplayerwidget_artistpicture_defaultsmall"));
            ((AsyncImageView) getView().findViewById(R.id.audioplayer_current_track_zone_image)).setUrl(item.getImageURL());
        }
    }

    @Override
    protected void updateTracksZone(int status, int sessionId, Bundle bundle) {
        // Nothing
    }

    @Override
    protected void updateProgress(int status, int sessionId, Bundle bundle) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        AudioPlayerButton btnPlayStop = (AudioPlayerButton) getView().findViewById(R.id.audioplayer_current_track_zone_player_button);
        GOAudioTrackItem item = mAudioManager.getCurrentTrack();

        if (item != null) {
            // The position defaults to 0 when the bundle lacks the key; the percentage is position
            // * 100 / duration, so position 45 with duration 180 gives 4500 / 180 = 25.
            int position = bundle.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0);
            long duration = item.getTrackDurationAsLong();

            // A zero or negative duration skips the update, which avoids dividing by zero; the
            // button keeps its last progress.
            if (duration > 0) {
                btnPlayStop.setProgress((int) (position * 100 / duration));
            }
        }
    }

    @Override
    public boolean isFull() {
        return false;
    }

    @Override
    public String getMetricsViewName() {
        return "/media/player/popup";
    }
}
