/*
 * Horizontal bar of equally wide text segments that reports taps and programmatic selections to a
 * listener by segment id. When inject is called, the listener fills the bar through
 * createSegments. The bar is then placed at the top of a FrameLayout, with the existing children
 * pushed down by a top margin, or as the first child of a LinearLayout. uninjectFrom removes it
 * and clears those margins. The bar itself never marks a segment as selected.
 */
package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

/**
 * View container for segment views used for navigation
 */
public class GCSegmentedView extends LinearLayout implements View.OnClickListener {

    public static final String LOG_TAG = GCSegmentedView.class.getSimpleName();
    /************************************************************************************************
     * Inner classes & interfaces
     ***********************************************************************************************/
    public interface OnSegmentSelectedListener {
        /**
         * Called by inject before the bar is inserted; the bar is inserted only if this leaves it
         * with at least one child, for example through addItem.
         */
        void createSegments(GCSegmentedView segmentedView);

        /**
         * tappedView is null when the call comes from selectSegment instead of a tap.
         */
        void onSegmentSelected(View tappedView, int segmentId);
    }

    /************************************************************************************************
     * Private members
     ***********************************************************************************************/
    private OnSegmentSelectedListener segmentListener;

    /************************************************************************************************
     * Constructor
     ***********************************************************************************************/

    public GCSegmentedView(Context context) {
        this(context, null);
    }

    /**
     * The listener may be null here, but it must be set before inject, which calls createSegments
     * without a null check.
     */
    public GCSegmentedView(Context context, OnSegmentSelectedListener selectionListener) {
        super(context);
        this.segmentListener = selectionListener;
        setUpView();
    }

    private void setUpView() {
        setOrientation(HORIZONTAL);
        // Height comes from filterbar_height, the same dimension used for the margins and layout
        // params when injecting.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filterbar_height)));
        setBackgroundColor(GOColorManager.from(getContext()).getColor("barcontainer_background"));
    }

    public void setOnItemSelectedListener(OnSegmentSelectedListener selectionListener) {
        this.segmentListener = selectionListener;
    }

    /**
     * Adds a new item with the specified label and returns it.
     *
     * @param label        Text used to label the segment
     * @param id           Unique id associated with the item
     * @param contentDesc  null if none
     * @return the added segment item
     */
    public GCSegmentedViewItem addItem(String label, int id,
                                       String contentDesc) {
        return addItem(label, id, contentDesc, 0);
    }

    public GCSegmentedViewItem addItem(String label, int id,
                                       String contentDesc, int padding) {
        GCSegmentedViewItem segment = new GCSegmentedViewItem(getContext());
        // The label must be non-null, because it is upper-cased before display.
        segment.setText(label.toUpperCase());
        segment.setTextColor(GOColorManager.from(getContext()).getColorStateList("barcontainer_text"));
        segment.setContentDescription(contentDesc);
        // The id is what onClick reports and what removeItemById looks up, so it should be
        // distinct among segments.
        segment.setId(id);
        segment.setOnClickListener(this);
        // Padding applies to the top and bottom only.
        segment.setPadding(0, padding, 0, padding);
        segment.setGravity(Gravity.CENTER);
        // The value is in pixels, and GCSegmentedViewItem.setTextSize applies it as a pixel size,
        // so it is not scaled again.
        segment.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small_alt));
        // Zero width with weight 1 splits the bar width equally; for example, three segments in a
        // 900 px bar get 300 px each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        params.gravity = Gravity.CENTER;
        addView(segment, params);
        return segment;
    }


    @Override
    public void onClick(View v) {
        // Taps are ignored while no listener is set.
        if (segmentListener != null) {
            segmentListener.onSegmentSelected(v, v.getId());
        }
    }

    public void selectSegment(int segmentid) {
        if (segmentListener != null) {
            // Only notifies the listener, with a null view; the segment's selected state and
            // drawing are not changed here.
            segmentListener.onSegmentSelected(null, segmentid);
        }
    }


    /**
     * Method inject segmented view into layout
     * @param contentView
     */
    public void inject(View contentView) {
        if (contentView instanceof FrameLayout) {
            injectIntoFrameLayout((FrameLayout) contentView);
        } else if (contentView instanceof LinearLayout) {
            injectIntoLinearLayout((LinearLayout) contentView);
        } else {
            // Other layout types are only logged: createSegments is not called and the layout is
            // left unchanged.
            Log.e(LOG_TAG, "Unable to add tabbar, wrong type of layout. Should be a LinearLayout or a FrameLayout.");
        }
    }

    /**
     * Each call runs createSegments again on the current bar, without removing segments left over
     * from an earlier call.
     */
    private void injectIntoFrameLayout(FrameLayout contentView) {
        // Initialize segments
        segmentListener.createSegments(this);
        // Inject only if segments exist
        if (getChildCount() > 0) {
            // Each existing child gets a top margin equal to the bar height so that it starts
            // below the bar. This runs before addView so the bar itself gets no margin. Children
            // must use FrameLayout.LayoutParams, or the cast fails.
            int height = this.getContext().getResources().getDimensionPixelSize(R.dimen.filterbar_height);
            final int countChild = contentView.getChildCount();
            for (int i = 0; i < countChild; i++) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getChildAt(i).getLayoutParams();
                lp.topMargin = height;
            }
            contentView.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
    }

    private void injectIntoLinearLayout(LinearLayout contentView) {
        // Initialize segments
        segmentListener.createSegments(this);
        // Inject only if segments exist
        if (getChildCount() > 0) {
            int height = this.getContext().getResources().getDimensionPixelSize(R.dimen.filterbar_height);
            // Index 0 places the bar before the other children; a LinearLayout stacks them, so no
            // margins are needed.
            contentView.addView(this, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    public void uninjectFrom(ViewGroup contentView) {
        contentView.removeView(this);
        // Counted after removal, so the loop covers only the remaining content. Margins are set to
        // 0, not restored, so any top margin a child had before injection is lost; LinearLayout
        // parents get no reset.
        final int countChild = contentView.getChildCount();
        if (contentView instanceof FrameLayout) {
            for (int i = 0; i < countChild; i++) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getChildAt(i).getLayoutParams();
                lp.topMargin = 0;
            }
        }
    }

    /**
     * Method allowing to clear segmented view
     */
    public void clearItems() {
        removeAllViews();
    }

    /**
     * Method allowing to remove a specific segment
     * @param view Segment view to remove
     */
    public void removeItem(View view) {
        removeView(view);
    }

    /**
     * Method allowing to remove a specific segment using its id
     * @param id segment view id to remove
     */
    public void removeItemById(int id) {
        // Looks the segment up by the id passed to addItem.
        View view = findViewById(id);
        removeView(view);
    }

    /**
     * Manage the visibility of the segmented view container depending on its items state
     */
    public void updateVisibility() {
        // The bar is shown if at least one segment is VISIBLE and hidden otherwise, including when
        // it has no segments; for example, two segments that are both GONE make the whole bar
        // GONE.
        boolean isVisible = false;
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                isVisible = true;
            }
        }
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
