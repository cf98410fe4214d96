/*
 * Overlay that shows one of three placeholder states over a screen area, or nothing at all: a
 * progress label while loading, or a single EmptyView filled with either the empty-state or the
 * error-state texts and image. Texts and images for both cases are kept in fields. setState copies
 * the matching set into the EmptyView on each switch. Each setter also pushes its value straight
 * into that view when its own state is the one currently shown, so content can be set before or
 * after switching state, in any order.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.allevan.android.goevent.goframework.widget.EmptyView;
import com.ixbetra.R;

public class StatefulView extends FrameLayout {

    public static final int STATE_NONE      = 666; // The view is empty and hidden
    public static final int STATE_EMPTY     = 667;
    public static final int STATE_ERROR     = 668;
    public static final int STATE_LOADING   = 669;

    /**
     * Shared by the empty and error states, so its title, subtitle and image always reflect
     * whichever of the two was last applied.
     */
    private EmptyView emptyErrorView;
    private ProgressLabel progressLabel;

    private CharSequence emptyTitle;
    private CharSequence emptySubtitle;
    private String emptyImageResource = null;

    private CharSequence errorTitle;
    private CharSequence errorSubtitle;
    private String errorImageResource = null;

    private int state;

    public StatefulView(Context context) {
        this(context, null);
    }

    public StatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view fills its parent in both width and height; this is set here, not left to the
        // caller.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.go_stateful_view, this);
        emptyErrorView = (EmptyView) findViewById(R.id.gci_empty_view);
        progressLabel = (ProgressLabel) findViewById(R.id.gci_progress_label);
        // The state field starts at the int default 0, which matches no constant, so this call is
        // never skipped by the equality check and always hides the view and both children.
        this.setState(STATE_NONE);
    }

    /************************************************************************************************
     * View elements setters
     ***********************************************************************************************/

    public void setEmptyTitle(CharSequence title) {
        emptyTitle = title;
        // Applied live only while the empty state is showing; otherwise the stored value is used
        // on the next switch to STATE_EMPTY, and the error content in the shared view is left
        // untouched.
        if (STATE_EMPTY == this.state)
            this.emptyErrorView.setTitle(title);
    }

    public void setEmptySubtitle(CharSequence subtitle) {
        emptySubtitle = subtitle;
        if (STATE_EMPTY == this.state)
            this.emptyErrorView.setSubtitle(subtitle);
    }

    public void setEmptyImageResource(String start) {
        emptyImageResource = start;
        if (STATE_EMPTY == this.state)
            this.emptyErrorView.setImageResource(start);
    }

    public void setEmptySpecs(CharSequence title, CharSequence subtitle, String imageResource) {
        setEmptyTitle(title);
        setEmptySubtitle(subtitle);
        setEmptyImageResource(imageResource);
    }

    public void setErrorTitle(CharSequence title) {
        errorTitle = title;
        if (STATE_ERROR == this.state)
            this.emptyErrorView.setTitle(title);
    }

    public void setErrorSubtitle(CharSequence subtitle) {
        errorSubtitle = subtitle;
        if (STATE_ERROR == this.state)
            this.emptyErrorView.setSubtitle(subtitle);
    }

    public void setErrorImageResource(String start) {
        errorImageResource = start;
        if (STATE_ERROR == this.state)
            this.emptyErrorView.setImageResource(start);
    }

    /**
     * Gives the empty and error states the same image.
     */
    public void setImageResources(String imageResource) {
        setErrorImageResource(imageResource);
        setEmptyImageResource(imageResource);
    }

    public void setErrorSpecs(CharSequence title, CharSequence subtitle, String imageResource) {
        setErrorTitle(title);
        setErrorSubtitle(subtitle);
        setErrorImageResource(imageResource);
    }

    public void setLoadingText(CharSequence charSequence){
        // Unlike the other setters, nothing is stored: the text goes straight into the progress
        // label and stays there across state changes, since setState never touches the label's
        // text.
        progressLabel.setText(charSequence);
    }

    public void setState(int state) {
        // Switching to the current state does nothing, so content is refreshed only through the
        // setters above. Any value other than the three visible states falls to the default branch
        // and records STATE_NONE; for example setState(0) while loading hides everything, and
        // getState then returns 666.
        if (this.state != state) {
            switch (state) {
                case STATE_EMPTY:
                    this.setVisibility(VISIBLE);
                    this.progressLabel.setVisibility(GONE);
                    this.emptyErrorView.setVisibility(VISIBLE);
                    this.emptyErrorView.setTitle(emptyTitle);
                    this.emptyErrorView.setSubtitle(emptySubtitle);
                    this.emptyErrorView.setImageResource(emptyImageResource);
                    this.state = STATE_EMPTY;
                    break;
                case STATE_ERROR:
                    this.setVisibility(VISIBLE);
                    this.progressLabel.setVisibility(GONE);
                    this.emptyErrorView.setVisibility(VISIBLE);
                    this.emptyErrorView.setTitle(errorTitle);
                    this.emptyErrorView.setSubtitle(errorSubtitle);
                    this.emptyErrorView.setImageResource(errorImageResource);
                    this.state = STATE_ERROR;
                    break;
                case STATE_LOADING:
                    this.setVisibility(VISIBLE);
                    this.progressLabel.setVisibility(VISIBLE);
                    this.emptyErrorView.setVisibility(GONE);
                    this.state = STATE_LOADING;
                    break;
                default:
                    this.setVisibility(GONE);
                    this.progressLabel.setVisibility(GONE);
                    this.emptyErrorView.setVisibility(GONE);
                    this.state = STATE_NONE;
                    break;
            }
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Title, subtitle or image set directly on this view are overwritten the next time setState
     * switches to the empty or error state.
     */
    public EmptyView getEmptyErrorView() {
        return emptyErrorView;
    }

    public ProgressLabel getProgressLabel() {
        return progressLabel;
    }

    public void setEmptyViewColorFilter(int color, PorterDuff.Mode mode){
        emptyErrorView.setColorFilter(color, mode);
    }
}
