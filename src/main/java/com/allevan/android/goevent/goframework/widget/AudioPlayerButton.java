package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allevan.android.goevent.gcframework.widget.ProgressCircleView;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.ixbetra.R;

/**
 * A frame that shows a play, pause or stop image, or a progress bar while loading, and switches
 * between them through setState. The three drawables have to be given beforehand, since setState
 * reads them only when the state changes. A progress circle from the inflated layout shows
 * progress through setProgress.
 */
public class AudioPlayerButton extends FrameLayout {

    // Enum

    public enum State {

        Stop, Play, Loading, Pause

    }

    // Constructor

    public AudioPlayerButton(final Context context) {
        this(context, null);
    }

    /**
     * Inflates the button layout into this frame and looks up the image, progress bar and progress
     * circle, which the other methods then use without null checks.
     */
    public AudioPlayerButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setContentDescription(GOTextManager.from(context).getString(GOTextManager.StringKey.audioPlayerButton_button_playpause_accessibility));
        LayoutInflater.from(getContext()).inflate(R.layout.audioplayer_button, this);

        imageView = (ImageView) findViewById(R.id.widget_player_button);
        progressBar = (ProgressBar) findViewById(R.id.widget_player_progress_bar);
        progressCircle = (ProgressCircleView) findViewById(R.id.widget_player_progress_circle);
    }

    // Attributes

    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable stopDrawable;
    private ProgressCircleView progressCircle;
    private ImageView imageView;
    private ProgressBar progressBar;

    /**
     * Starts as null, so the first setState call always applies its visuals.
     */
    private State state;

    /// Setters

    public void setPlayDrawable(Drawable playDrawable) {
        // Only stored; the image changes on the next setState call that enters Play.
        this.playDrawable = playDrawable;
    }

    public void setPauseDrawable(Drawable pauseDrawable) {
        this.pauseDrawable = pauseDrawable;
    }

    public void setStopDrawable(Drawable stopDrawable) {
        this.stopDrawable = stopDrawable;
    }

    public ProgressCircleView getProgressCircle() {
        return progressCircle;
    }

    public void setProgress(int progress) {
        progressCircle.setProgress(progress);
    }

    /**
     * Asking for the current state again does nothing, so a drawable replaced while in a state
     * shows only after the state changes away and back.
     */
    public void setState(State state) {
        if (this.state != state) {
            switch (state) {
                case Play:
                    setClickable(true);
                    imageView.setImageDrawable(null);
                    imageView.setImageDrawable(playDrawable);
                    progressBar.setVisibility(INVISIBLE);
                    imageView.setVisibility(VISIBLE);
                    break;
                case Loading:
                    // Loading restarts the progress circle at 0 and makes the button unclickable
                    // until another state is set.
                    setProgress(0);
                    setClickable(false);
                    imageView.setImageDrawable(null);
                    imageView.setVisibility(INVISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    break;
                case Pause:
                    setClickable(true);
                    imageView.setImageDrawable(null);
                    imageView.setImageDrawable(pauseDrawable);
                    imageView.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                    break;
                // Reached by Stop, which shows the stop drawable and makes the button clickable
                // again.
                default:
                    setClickable(true);
                    imageView.setImageDrawable(null);
                    imageView.setImageDrawable(stopDrawable);
                    imageView.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                    break;
            }
            this.state = state;
        }
    }

    /// Getters

    public State getState() {
        return state;
    }

}
