/*
 * Shows either a play, pause or stop icon or a progress spinner in one clickable frame, so a media
 * control can report whether it is stopped, loading or playing. The three icons are loaded once
 * when the view is built. Each state method only switches which child is visible and, for the icon
 * states, which drawable the image shows.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.ixbetra.R;

public class DiscoverPlayerButton extends FrameLayout {

    private ImageView button;
    private ProgressBar progressIndicator;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable stopDrawable;

    public DiscoverPlayerButton(Context context) {
        this(context, null);
    }

    public DiscoverPlayerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverPlayerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setClickable(true);

        // The drawables are fetched by design name and tinted by the image manager. All three are
        // loaded up front, so later state changes only swap references.
        playDrawable = GOImageManager.from(context).getDesignAutocoloredDrawable("discover_featureditem_button_play");
        pauseDrawable = GOImageManager.from(context).getDesignAutocoloredDrawable("discover_featureditem_button_pause");
        stopDrawable = GOImageManager.from(context).getDesignAutocoloredDrawable("discover_featureditem_button_stop");

        LayoutInflater.from(getContext()).inflate(R.layout.discover_player_button, this);

        button = (ImageView) findViewById(R.id.button);
        // The frame, not the image, is clickable, so the image copies the frame's pressed state to
        // show press feedback.
        button.setDuplicateParentStateEnabled(true);
        progressIndicator = (ProgressBar) findViewById(R.id.progress_indicator);

        // A new button starts in the stopped state, showing the play icon.
        setStopped();
    }

    public void setStopped() {
        progressIndicator.setVisibility(View.INVISIBLE);
        button.setVisibility(View.VISIBLE);
        button.setImageDrawable(playDrawable);
    }

    /**
     * The image keeps its current drawable while hidden, and the next state call replaces it.
     */
    public void setLoading() {
        progressIndicator.setVisibility(View.VISIBLE);
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * canPause picks pause when playback can resume from where it stopped, otherwise stop.
     */
    public void setPlaying(boolean canPause) {
        progressIndicator.setVisibility(View.INVISIBLE);
        button.setVisibility(View.VISIBLE);
        if (canPause) {
            button.setImageDrawable(pauseDrawable);
        }
        else {
            button.setImageDrawable(stopDrawable);
        }
    }

}
