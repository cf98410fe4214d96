/*
 * Base for background services that load a playlist from the URL passed in the intent and report
 * through an optional ResultReceiver. The receiver gets a running status first, then either the
 * finished status with the track list or an error status. Subclasses supply only the fetching, in
 * getGCAudioTrackItems. Any throwable it raises becomes an error bundle with a title and subtitle,
 * taken from an AudioPlayerException when available and from localized defaults otherwise.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;

public abstract class AbstractAudioPlaylistService extends GCSyncService {

	/**
	 * Intent extra holding the playlist URL; AudioUtils.getSyncingIntent sets it.
	 */
	public static final String EXTRA_URL = "com.allevan.android.goevent.service.URL";
	/**
	 * Result bundle key under which the finished track list is sent.
	 */
	public static final String RESULT = "com.allevan.android.goevent.service.RESULT";
    private static final String logTag = AbstractAudioPlaylistService.class.getSimpleName();

    public AbstractAudioPlaylistService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The receiver is optional. Without it the service still fetches, but nothing is reported
		// back and errors are not logged, only sent to metrics.
		final ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
		if(receiver != null) {
			receiver.send(STATUS_RUNNING, Bundle.EMPTY);
		}

        try {
            String url = intent.getStringExtra(EXTRA_URL);
            // The URL is passed as is and may be null if the extra was not set.
            ArrayList<GOAudioTrackItem> podcastTrackItems = getGCAudioTrackItems(url);
            if (receiver != null) {
                final Bundle resultData = new Bundle();
                resultData.putParcelableArrayList(RESULT, podcastTrackItems);
                receiver.send(STATUS_FINISHED, resultData);
            }
        } catch (Throwable e) {
            if (receiver != null) {
                Log.e(logTag, "An error occured while retrieving podcasts", e);
                sendErrorToReceiver(receiver, e);
            }

            GOMetricsManager.from(this).sendException("AbstractAudioPlaylistService Service - error - "+e.getMessage(), false);
        }

	}

    /**
     * Only AudioPlayerException carries a code, title and subtitle. Any other throwable gets -1
     * and null texts, which the overload below turns into default localized strings.
     */
    protected void sendErrorToReceiver(ResultReceiver receiver, final Throwable e) {
        if (e instanceof AudioPlayerException) {
            final AudioPlayerException audioPlayerException = (AudioPlayerException) e;
            sendErrorToReceiver(receiver, e.getMessage(), audioPlayerException.getErrorCode(), audioPlayerException.getErrorTitle(), audioPlayerException.getErrorSubtitle());
        } else {
            sendErrorToReceiver(receiver, e.getMessage(), -1, null, null);
        }
    }

    protected void sendErrorToReceiver(ResultReceiver receiver, final String error, int errorId, final String errorTitle, final String errorSubtitle) {
        if (receiver != null) {
            final Bundle resultData = new Bundle();
            resultData.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", error);

            // -1 means no code, so the ERROR_ID key is left out; an AudioPlayerException built
            // with code -1 is treated the same way.
            if (errorId != -1) {
                resultData.putInt("com.allevan.android.goevent.util.GCSyncService.ERROR_ID", errorId);
            }

            // These title and subtitle keys are the ones fatalError reads in the player fragment.
            resultData.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE", errorTitle == null ? GOTextManager.from(this).getString(GOTextManager.StringKey.audioPlayer_error_title) : errorTitle);
            resultData.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE", errorSubtitle == null ? GOTextManager.from(this).getString(GOTextManager.StringKey.audioPlayer_error_message) : errorSubtitle);
            receiver.send(STATUS_ERROR, resultData);
        }
    }

    public abstract ArrayList<GOAudioTrackItem> getGCAudioTrackItems(final String url) throws Exception;

    /**
     * This is an overridable hook; by default no URL needs a login.
     */
    protected boolean isLoginRequired(final String url) {
        return false;
    }
}
