/*
 * Shows the column header strip as a horizontal-only scroller whose single child is a
 * ColumnsLayout built in initializeMembers. Its own scrolls go to the registered GCScrollListener
 * with the vertical values replaced by -1. Scrolls from other views come back through
 * onSynchronizedScroll, where -1 means leave that axis alone. initializeMembers must run before
 * any scroll or addInitialyVisibleViews call, since both use the layout.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.widget.HorizontalScrollView;

import com.allevan.android.goevent.gcframework.util.GCScrollListener;
import com.allevan.android.goevent.gcframework.util.GCScrollNotifier;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;
import com.allevan.android.goevent.modules.timeline.layout.ColumnsLayout;

/**
 * This view is used to showcase the header used for columns of the {@link TimelineView}
 * 
 */
public class ColumnView extends HorizontalScrollView implements GCScrollNotifier {

    private ColumnsLayout  columnsLayout;
    private GCScrollListener scrollListener;

    public ColumnView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalFadingEdgeEnabled(false);
    }

    /**
     * Creates the columns layout and adds it to this view.
     */
    public void initializeMembers(HeaderAdapter adapter, TimelineSizes sizes) {
        columnsLayout = new ColumnsLayout(getContext(), adapter, sizes);
        addView(columnsLayout);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Vertical values are sent as -1 because this strip only moves horizontally, matching
            // how onSynchronizedScroll reads -1.
            scrollListener.onScrollChanged(this, l, -1, oldl, -1);
        }
        columnsLayout.onScrollChanged(this, l, t, oldl, oldt);
    }

    @Override
    public void onSynchronizedScroll(int l, int t) {
        if (l != -1) {
            super.scrollTo(l, 0);
        }
    }

    public void addInitialyVisibleViews() {
        // Reports a move from one full view size before the origin to 0,0, so the layout sees the
        // whole viewport as just scrolled into view.
        columnsLayout.onScrollChanged(this, 0, 0, -getWidth(), -getHeight());
    }

    /**
     * @return the columnsLayout
     */
    public ColumnsLayout getLayout() {
        return columnsLayout;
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
