/*
 * An abstract popup overlay made of a full-width tinted fill layer, which hides the popup when
 * tapped, and a rounded popup body with an arrow and an optional footer. The body is tinted with
 * the app background color, and the footer with the button color. Content is either added views or
 * a Fragment placed into the content frame, and that fragment then receives open and close
 * callbacks. displayAnimated places the arrow at an x position and grows the body from it, and
 * hide shrinks it back. The visible flag is updated at once rather than when an animation ends.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.animation.SimpleAnimationListener;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.ixbetra.R;

public abstract class GCPopup extends FrameLayout {

    /**
     * onOpen runs from displayAnimated, and onClose runs from each call to hide, whether animated
     * or not.
     */
    public interface GCPopupListener {
        void onOpen();
        void onClose();
    }

    /**
     * Set only by setFragment. It stays null for popups filled through addContentView.
     */
    private GCPopupListener listener;

    private ImageView arrowView;
    private View fillLayer;
    /**
     * Computed in displayAnimated and reused by hide as the pivot, so the popup shrinks back
     * toward the point it grew from.
     */
    private int arrowLeftMargin;
    private int popupMargin;
    private View popupView;
    private FrameLayout footerFrame;
    private FrameLayout contentFrame;
    /**
     * Tracks the requested state, not the view's visibility. It turns false as soon as hide is
     * called, even while the hide animation is running.
     */
    private boolean visible = false;

    private OnClickListener hideOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            hide(true);
        }
    };

    public GCPopup(Context context) {
        this(context, null);
    }

    public GCPopup(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.popup, this);

        // SRC_ATOP keeps each pixel's alpha but replaces its color, so the white or design shapes
        // below take on this one color.
        PorterDuffColorFilter appMainColor = new PorterDuffColorFilter(GOColorManager.from(getContext()).getColor("application_general_background"), PorterDuff.Mode.SRC_ATOP);

        fillLayer = findViewById(R.id.fill_layer);
        fillLayer.setBackgroundColor(GOColorManager.from(getContext()).getColor("popup_overlay_behind"));
        fillLayer.setOnClickListener(hideOnClickListener);

        popupView = findViewById(R.id.popup);

        arrowView = (ImageView)popupView.findViewById(R.id.arrow);
        Drawable arrowDrawable = GOImageManager.from(getContext()).getDesignDrawable("popupcontainer_arrow");
        arrowDrawable.setColorFilter(appMainColor);
        arrowView.setImageDrawable(arrowDrawable);

        int radiusDimension = getResources().getDimensionPixelSize(R.dimen.popup_radius_size);

        GradientDrawable popupBackgroundDrawable = new GradientDrawable();
        // The base is white and the filter then recolors it, so the shape keeps its rounded alpha
        // edges.
        popupBackgroundDrawable.setColor(Color.WHITE);
        popupBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        popupBackgroundDrawable.setCornerRadius(radiusDimension);
        popupBackgroundDrawable.setColorFilter(appMainColor);

        View background = findViewById(R.id.popup_background);
        GCViewUtils.setBackground(background, popupBackgroundDrawable);

        contentFrame = (FrameLayout) popupView.findViewById(R.id.popup_content);
        footerFrame = (FrameLayout) popupView.findViewById(R.id.popup_footer);

        GradientDrawable footerBackgroundDrawable = new GradientDrawable();
        footerBackgroundDrawable.setColor(Color.WHITE);
        footerBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the bottom corners are rounded to match the body.
        footerBackgroundDrawable.setCornerRadii(new float[] {0, 0, 0, 0, radiusDimension, radiusDimension, radiusDimension, radiusDimension});
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(GOColorManager.from(getContext()).getColor("button_background"), PorterDuff.Mode.SRC_ATOP);
        footerBackgroundDrawable.setColorFilter(colorFilter);

        GCViewUtils.setBackground(footerFrame, footerBackgroundDrawable);

        popupMargin = getResources().getDimensionPixelSize(R.dimen.popup_margin);

        // Hidden until displayAnimated runs.
        setVisibility(View.GONE);
    }

    /**
     * Must be called with a unique id before setFragment, because fragment transactions find their
     * container by id. GCPopupDisplayHelper does this when a popup is added.
     */
    public void setContentFrameId(int id) {
        contentFrame.setId(id);
    }

    private int getContentFrameId() {
        return contentFrame.getId();
    }

    /**
     * The fragment must implement GCPopupListener and becomes the listener for open and close.
     * commitAllowingStateLoss commits even after the host saved its state, but such a change can
     * be lost if the state is restored.
     */
    public void setFragment(Fragment fragment, Activity host) {
        if (fragment instanceof GCPopup.GCPopupListener == false) {
            throw new RuntimeException(fragment.getClass().getSimpleName() + " does not implement GCPopupListener");
        }

        // A frame that still has the layout's default id would clash when several popups share a
        // screen.
        if (getContentFrameId() == R.id.popup_content) {
            throw new RuntimeException("trying to attach fragment on a popup without a unique id");
        }

        this.listener = (GCPopupListener)fragment;

        FragmentManager manager = host.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(getContentFrameId(), fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The footer frame becomes visible as soon as it holds a view.
     */
    public void addFooterView(View view) {
        footerFrame.setVisibility(View.VISIBLE);
        footerFrame.addView(view);
    }

    public void addContentView(View view) {
        contentFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The arrow's left margin is the target x minus half the arrow width and minus the popup
     * margin, because the body is inset by that margin. For example, x=200 with a 40px arrow and a
     * 16px margin gives 200-20-16=164.
     */
    public void displayAnimated(int xPositionOfTheArrow) {
        arrowLeftMargin = xPositionOfTheArrow - (arrowView.getDrawable().getIntrinsicWidth() / 2) - popupMargin;
        ((LinearLayout.LayoutParams)arrowView.getLayoutParams()).leftMargin = arrowLeftMargin;

        setVisibility(View.VISIBLE);
        fillLayer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_background_appear));

        // Pivot values are absolute pixels, so the body scales from 0 to full size out of the
        // arrow's left edge at the top, over 70 ms.
        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, arrowLeftMargin, 0);
        anim.setDuration(70);
        popupView.startAnimation(anim);

        if (listener != null) {
            listener.onOpen();
        }

        visible = true;
    }

    /**
     * onClose is called each time, even if the popup is already hidden. In the animated path, GONE
     * is set only when the shrink ends, so the view stays on screen while it runs.
     */
    public void hide(boolean animated) {
        if (animated) {
            fillLayer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_background_disappear));

            ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, arrowLeftMargin, 0);
            anim.setDuration(70);
            anim.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }
            });

            popupView.startAnimation(anim);

            if (listener != null) {
                listener.onClose();
            }
        }
        else {
            if (listener != null) {
                listener.onClose();
            }
            setVisibility(View.GONE);
        }

        visible = false;
    }

    /**
     * Reflects the last displayAnimated or hide call, not the view's current visibility.
     */
    public boolean isVisible() {
        return visible;
    }

    public ViewGroup getFooterLayout() {
        return footerFrame;
    }

    /**
     * Lets subclasses fill or inspect the content frame directly.
     */
    protected ViewGroup getContentLayout() {
        return contentFrame;
    }
}
