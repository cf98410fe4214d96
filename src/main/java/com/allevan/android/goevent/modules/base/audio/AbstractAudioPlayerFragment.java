/*
 * Base fragment for an audio player screen. It inflates a shared skeleton layout, fills its view
 * stubs with layouts chosen by the subclass for the current track, the track list and the
 * streaming service button, and forwards player broadcasts to the subclass update hooks.
 * Playback-state broadcasts refresh both the current-track and tracks zones, while progress
 * broadcasts update only the progress. On a fatal error the zones are hidden, an error view is
 * shown in full or popup form, and the parent's audio manager is released.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

public abstract class AbstractAudioPlayerFragment extends GOAudioPlayerFragment {
    /**
     * Zone views are null until onCreateView runs, and the tracks and streaming zones stay null
     * when their layout id is not positive, so code that touches them must check for null.
     */
    protected View mStreamingZone;
    protected View mTracksZone;
    protected View mCurrentTrackZone;
    /**
     * Each broadcast carries a status, an id and an optional bundle. Status and id fall back to -1
     * when the extras are missing and info may be null, so the update hooks must accept those
     * values. Actions other than the two handled ones are ignored.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            int status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
            int id = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
            Bundle info = intent.getBundleExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE");

            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action)) {

                updateCurrentTrackZone(status, id, info);
                updateTracksZone(status, id, info);

            } else if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS".equals(action)) {

                updateProgress(status, id, info);

            }
        }
    };

    /**
     * Returns the one receiver instance, so the same object can be used both to register and to
     * unregister it.
     */
    protected BroadcastReceiver getPlayerReceiver() {
        return playerReceiver;
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.audioplayer_skeleton, container, false);

        // The current-track zone is mandatory: a layout id of zero or less aborts view creation
        // with an IllegalArgumentException, while the other two zones are simply left out when
        // their id is not positive.
        int currentTrackZoneLayoutId = getCurrentTrackZoneLayoutId();
        if (currentTrackZoneLayoutId <= 0){
            throw new IllegalArgumentException("Your fragment need to have a currentZoneLayout!!!");
        } else {
            final ViewStub currentZoneViewStub = (ViewStub) layout.findViewById(R.id.audioplayer_current_track_zone);
            currentZoneViewStub.setLayoutResource(currentTrackZoneLayoutId);
            mCurrentTrackZone = currentZoneViewStub.inflate();
        }

        int tracksZoneLayoutId = getTracksZoneLayoutId();
        if (tracksZoneLayoutId > 0) {
            final ViewStub tracksZoneViewStub = (ViewStub) layout.findViewById(R.id.audioplayer_tracks_zone);
            tracksZoneViewStub.setLayoutResource(tracksZoneLayoutId);
            mTracksZone = tracksZoneViewStub.inflate();
        }

        int streamingServiceButtonLayoutId = getStreamingServiceButtonLayoutId();
        if (streamingServiceButtonLayoutId > 0) {
            final ViewStub streamingZoneViewStub = (ViewStub) layout.findViewById(R.id.audioplayer_streaming_service_zone);
            streamingZoneViewStub.setLayoutResource(streamingServiceButtonLayoutId);
            mStreamingZone = streamingZoneViewStub.inflate();
        }

        return layout;
    }

    public abstract boolean isFull();

    protected abstract void updateCurrentTrackZone(final int status, final int id, final Bundle info);

    protected abstract void updateTracksZone(final int status, final int id, final Bundle info);

    protected abstract void updateProgress(final int status, final int id, final Bundle info);

    protected abstract int getCurrentTrackZoneLayoutId();

    protected abstract int getTracksZoneLayoutId();

    protected abstract int getStreamingServiceButtonLayoutId();


	/**
	 * This variant passes no error details. The empty bundle makes the title and subtitle lookups
	 * return null, so the error view's texts end up empty.
	 */
	protected final void fatalError(Context context) {
		fatalError(context, Bundle.EMPTY);
	}

    protected final void fatalError(Context context, final Bundle errorData) {

        // UI changes need the fragment's view; when the view is already gone, only the audio
        // manager release below runs.
        if (getView() != null) {
            if (mStreamingZone != null) {
                mStreamingZone.setVisibility(View.GONE);
            }

            if (mCurrentTrackZone != null) {
                mCurrentTrackZone.setVisibility(View.GONE);
            }

            if (mTracksZone != null) {
                mTracksZone.setVisibility(View.GONE);
            }

            // A ViewStub can be inflated only once, so the instanceof check lets a later call
            // reuse whatever view now carries this id instead of inflating again. The full-screen
            // or popup error layout is picked by isFull(). If nothing carries the id, the text
            // setup is skipped.
            View errorView = getView().findViewById(R.id.audioplayer_error);
            if (errorView instanceof ViewStub) {
                ((ViewStub) errorView).setLayoutResource(isFull() ? R.layout.audioplayer_full_error : R.layout.audioplayer_popup_error);
                errorView = ((ViewStub) errorView).inflate();
            }

            if (errorView != null) {
                // Display a predetermined error message
                ((TextView) errorView.findViewById(R.id.audioplayer_modal_error_title)).setText(errorData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE"));
                ((TextView) errorView.findViewById(R.id.audioplayer_modal_error_title)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
                ((TextView) errorView.findViewById(R.id.audioplayer_modal_error_subtitle)).setText(errorData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE"));
                ((TextView) errorView.findViewById(R.id.audioplayer_modal_error_subtitle)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
            }
        }

        // The release runs even when there is no view, so a fatal error always releases the
        // parent's audio manager when one exists.
        if (mAudioManager != null) {
            mAudioManager.release(getActivity());
        }
    }
}
