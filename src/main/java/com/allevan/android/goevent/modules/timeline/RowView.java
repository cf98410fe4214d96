/*
 * Shows the row header strip as a vertical-only scroller whose single child is a RowsLayout built
 * in initializeMembers. It is painted with the even-row header background color. Its scrolls go to
 * the GCScrollListener with the horizontal values set to -1. Synchronized scrolls from other views
 * apply only their vertical offset. initializeMembers must run before any scroll or
 * addInitialyVisibleViews call, because both reach the layout.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.widget.ScrollView;

import com.allevan.android.goevent.gcframework.util.GCScrollListener;
import com.allevan.android.goevent.gcframework.util.GCScrollNotifier;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;
import com.allevan.android.goevent.modules.timeline.layout.RowsLayout;

/**
 * This view is used to showcase the header used for rows of the {@link TimelineView}
 * 
 */
public class RowView extends ScrollView implements GCScrollNotifier {

    private RowsLayout      rowsLayout;
    private GCScrollListener scrollListener;

    public RowView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setBackgroundColor(GOColorManager.from(getContext()).getColor("timeline_venue_header_background_even"));
        setVerticalFadingEdgeEnabled(false);
    }

    /**
     * Creates the rows layout and adds it to this view.
     */
    public void initializeMembers(HeaderAdapter adapter, TimelineSizes sizes) {
        rowsLayout = new RowsLayout(getContext(), adapter, sizes);
        addView(rowsLayout);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // -1 marks the horizontal axis as unchanged, the same convention onSynchronizedScroll
            // reads on the way back in.
            scrollListener.onScrollChanged(this, -1, t, -1, oldt);
        }
        rowsLayout.onScrollChanged(this, l, t, oldl, oldt);
    }

    @Override
    public void onSynchronizedScroll(int l, int t) {
        // A -1 offset means the vertical axis did not change, so nothing scrolls; otherwise x is
        // pinned at 0.
        if (t != -1) {
            scrollTo(0, t);
        }
    }

    public void addInitialyVisibleViews() {
        rowsLayout.onScrollChanged(this, 0, 0, -getWidth(), -getHeight());
    }

    @Override
    public void setScrollListener(GCScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public GCScrollListener getScrollListener() {
        return scrollListener;
    }

}
