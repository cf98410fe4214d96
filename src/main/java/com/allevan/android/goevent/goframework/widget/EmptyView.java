/*
 * A frame that holds an image, a title and a subtitle inflated from a layout. Each part starts
 * hidden and becomes visible only when it is given a non-empty value; null or empty hides it
 * again. setSpecs fills all three at once, from text keys resolved through GOTextManager or from
 * ready strings, and images are loaded by key from GOImageManager. A color filter set with
 * setColorFilter is applied only to images loaded after it.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.ixbetra.R;

/**
 * This simple custom view allows to display a title, a subtitle
 * (with different appearances) and an image.
 */
public class EmptyView extends FrameLayout {

    ////////////
    //// ATTRIBUTES

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * Null means no color filter is applied; setColorFilter sets it together with
     * colorFilterColor.
     */
    private PorterDuff.Mode colorFilterMode = null;
    private int colorFilterColor;

    ////////////
    //// CONSTRUCTORS

    public EmptyView(final Context context) {
        this(context, null);
    }

    public EmptyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The view fills its parent in both directions unless other layout params replace these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.go_empty_view, this);

        imageView = (ImageView) findViewById(R.id.gci_empty_image);
        titleView = (TextView) findViewById(R.id.gci_empty_title);
        titleView.setTextColor(GOColorManager.from(getContext()).getColor("text"));
        subtitleView = (TextView) findViewById(R.id.gci_empty_subtitle);
        subtitleView.setTextColor(GOColorManager.from(getContext()).getColor("text"));
        // Lets links in a spanned subtitle respond to taps.
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());

        imageView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
    }

    ////////////
    //// GETTERS/SETTERS

    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setTitleAppearance(int resid) {
        titleView.setTextAppearance(getContext(), resid);
    }

    public void setSubtitle(CharSequence subtitle) {
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    public void setSubtitleAppearance(int resid) {
        subtitleView.setTextAppearance(getContext(), resid);
    }

    public void setImageResource(String key) {
        if (!TextUtils.isEmpty(key)) {
            imageView.setImageBitmap(GOImageManager.from(getContext()).getDesignBitmap(key));
            imageView.setVisibility(View.VISIBLE);
            // The filter is applied to the drawable that now wraps the loaded bitmap, with the
            // color and mode stored by setColorFilter.
            if (colorFilterMode != null) {
                imageView.getDrawable().setColorFilter(colorFilterColor, colorFilterMode);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Both text keys are looked up before the other overload is called; the image key is passed on
     * unchanged, and an empty image key hides the image.
     */
    public void setSpecs(int titleTextKey, int subtitleTextKey, String imageKey) {
        final GOTextManager textManager = GOTextManager.from(getContext());
        setSpecs(textManager.getString(titleTextKey), textManager.getString(subtitleTextKey), imageKey);
    }

    public void setSpecs(CharSequence title, CharSequence subtitle, String imageKey) {
        setTitle(title);
        setSubtitle(subtitle);
        setImageResource(imageKey);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public void setColorFilter(int color, PorterDuff.Mode mode) {
        // Only stored; the image already shown keeps its look until setImageResource is called
        // again with a non-empty key.
        colorFilterColor = color;
        colorFilterMode = mode;
    }

}
