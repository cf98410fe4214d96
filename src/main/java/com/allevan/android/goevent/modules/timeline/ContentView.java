package com.allevan.android.goevent.modules.timeline;

import android.content.Context;

import com.allevan.android.goevent.gcframework.util.GCScrollListener;
import com.allevan.android.goevent.gcframework.util.GCScrollNotifier;
import com.allevan.android.goevent.gcframework.view.TwoDScrollView;
import com.allevan.android.goevent.modules.timeline.adapter.AbsContentAdapter;
import com.allevan.android.goevent.modules.timeline.adapter.ContinuousAdapter;
import com.allevan.android.goevent.modules.timeline.layout.AbsContentLayout;
import com.allevan.android.goevent.modules.timeline.layout.ContinuousXLayout;

/**
 * This class represents the content of the {@link TimelineView}
 * 
 */
public class ContentView extends TwoDScrollView implements GCScrollNotifier {

    private AbsContentLayout<?> contentLayout;

    private GCScrollListener    scrollListener;

    private AbsContentAdapter   contentAdapter;

    public ContentView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * @return the contentLayout
     */
    public AbsContentLayout<?> getLayout() {
        return contentLayout;
    }

    /**
     * Stores the adapter and creates the content layout for it.
     */
    public void initializeMembers(AbsContentAdapter adapter, TimelineSizes sizes) {
        contentAdapter = adapter;
        // The adapter must be a ContinuousAdapter, otherwise this cast throws.
        this.contentLayout = new ContinuousXLayout(getContext(), (ContinuousAdapter) adapter, sizes);
        this.addView(this.contentLayout);

    }

    public void addInitialyVisibleViews() {
        // Using an old position one full view away makes every visible cell count as newly
        // visible.
        contentLayout.onScrollChanged(this, 0, 0, -getWidth(), -getHeight());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Both axes are forwarded, so header views follow horizontal and vertical scrolling.
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        contentLayout.onScrollChanged(this, l, t, oldl, oldt);
    }

    @Override
    public void onSynchronizedScroll(int l, int t) {
        // A value of -1 on either axis keeps the current scroll position for that axis.
        super.scrollTo(l == -1 ? getScrollX() : l, t == -1 ? getScrollY() : t);
    }

    @Override
    public void setScrollListener(GCScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public GCScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * returns the show that has the specified index in the adapter of the layout
     * 
     * @param index2D the packed {@link CompoundIndex} of the show
     * @return the show at specified index
     */
    public Object getContent(int index2D) {
        // Unpacks index2D into index and innerIndex before asking the adapter for the show.
        return contentAdapter.getItem(new CompoundIndex(index2D));
    }

}
