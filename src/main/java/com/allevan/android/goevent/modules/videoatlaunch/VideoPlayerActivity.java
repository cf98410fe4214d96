/*
 * Full-screen player that streams the Intent's data URI in a VideoView with media controls, shows
 * a progress bar until the stream is prepared, and closes itself when playback ends or fails.
 * Playback and metrics timing follow the lifecycle: onResume starts both, and onPause pauses the
 * video and stops the timer, so each visible stretch is timed separately. The playback position
 * survives recreation through the saved instance state. Metrics are only reported when the
 * launching Intent supplies a platform and either a label or a data URI.
 */
package com.allevan.android.goevent.modules.videoatlaunch;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.ixbetra.R;

import java.util.Locale;

public class VideoPlayerActivity extends Activity {

    /**
     * If true, the activity will use the app's default activity transition animations in its finish()
     * call. By default, this is set to true.
     */
    public static final String EXTRA_ANIMATE_ON_FINISH = "com.allevan.android.goevent.extra.ANIMATE_ON_FINISH";

    /**
     * Metrics platform to use when reporting the video.
     *
     */
    public static final String EXTRA_METRICS_PLATFORM = "com.allevan.android.goevent.extra.METRICS_PLATFORM";

    /**
     * Metrics label used when reporting the video.
     *
     */
    public static final String EXTRA_METRICS_LABEL = "com.allevan.android.goevent.extra.METRICS_LABEL";

    private VideoView videoView;
    /**
     * Read from EXTRA_ANIMATE_ON_FINISH in onCreate; when false, the completion handler suppresses
     * the exit transition.
     */
    private boolean animateOnFinish;

    private ProgressBar progressBar;

    /**
     * Null when the Intent has no EXTRA_METRICS_PLATFORM, which turns off every metrics call.
     */
    private String metricsPlatform = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animateOnFinish = getIntent().getBooleanExtra(EXTRA_ANIMATE_ON_FINISH, true);
        setContentView(R.layout.video_player);

        videoView = (VideoView) findViewById(R.id.video);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(getIntent().getData());
        videoView.requestFocus();

        if (savedInstanceState != null) {
            // Restores the position that onSaveInstanceState wrote under the same key, or 0 if it
            // is absent.
            videoView.seekTo(savedInstanceState.getInt("videoPosition", 0));
        }

        videoView.setOnErrorListener(errorListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);

        metricsPlatform = getIntent().getStringExtra(EXTRA_METRICS_PLATFORM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The completion listener is removed before stopping, so a completion callback that
        // arrives during teardown no longer calls finish().
        videoView.setOnCompletionListener(null);
        videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoView.pause();
        stopPlaybackMetrics();
    }

    @Override
    protected void onResume() {
        super.onResume();

        videoView.start();
        // Each resume also sends a new "start" event, so returning from the background counts as
        // another start.
        startPlaybackMetrics();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("videoPosition", videoView.getCurrentPosition());
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Hides the spinner and closes the player on any playback error.
            progressBar.setVisibility(View.GONE);
            finish();
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            finish();

            if (!animateOnFinish) {
                // Passing 0, 0 replaces the default finish transition with none.
                overridePendingTransition(0, 0);
            }
        }
    };

    private void startPlaybackMetrics() {

        // The label is EXTRA_METRICS_LABEL if present, else the data URI string; for example, the
        // teaser Intent uses platform "teaser" and label "teaser.m4v", which gives category
        // "media_video_teaser".
        if (metricsPlatform != null &&
                (getIntent().getData() != null || getIntent().hasExtra(EXTRA_METRICS_LABEL))) {

            final String label;
            if (getIntent().hasExtra(EXTRA_METRICS_LABEL)) {
                label = getIntent().getStringExtra(EXTRA_METRICS_LABEL);
            } else {
                label = getIntent().getData().toString();
            }

            GOMetricsManager.from(this)
                    .startTiming(String.format(Locale.US, "media_video_%s", metricsPlatform),
                            "play",
                            label);

            GOMetricsManager.from(this)
                    .sendEvent(String.format(Locale.US, "media_video_%s", metricsPlatform),
                            "start",
                            label,
                            null);

        }
    }

    private void stopPlaybackMetrics() {

        // Builds the same category, action "play" and label as startPlaybackMetrics, so the stop
        // call names the same timing that was started.
        if (metricsPlatform != null &&
                (getIntent().getData() != null || getIntent().hasExtra(EXTRA_METRICS_LABEL))) {

            final String label;
            if (getIntent().hasExtra(EXTRA_METRICS_LABEL)) {
                label = getIntent().getStringExtra(EXTRA_METRICS_LABEL);
            } else {
                label = getIntent().getData().toString();
            }

            GOMetricsManager.from(this)
                    .stopTiming(String.format(Locale.US, "media_video_%s", metricsPlatform),
                                    "play",
                                    label);
        }
    }
}
