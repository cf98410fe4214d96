/*
 * Vertical strip of row headers that recycles header views as the user scrolls up or down. Each
 * scroll change drops headers outside the scrolled view's drawing rect, then adds headers only for
 * the band that just scrolled into view, skipping ids already present.
 */
package com.allevan.android.goevent.modules.timeline.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.allevan.android.goevent.modules.timeline.TimelineSizes;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;

public class RowsLayout extends AbsHeaderLayout {

	private TimelineSizes sizes;
	private Rect visibleRect;

	public RowsLayout(Context context, HeaderAdapter adapter, TimelineSizes sizes) {
		super(context, adapter);
		
		this.sizes = sizes;
		visibleRect = new Rect();
	}

	/** {@inheritDoc} */
	@Override
	protected int getComputedWidth() {
		return sizes.getRowHeaderWidth();
	}

	/** {@inheritDoc} */
	@Override
	protected int getComputedHeight() {
		return sizes.getRowTotalHeight(mAdapter.getCount());
	}

	@Override
	protected void adjustParams(LayoutParams params, Integer position) {
		params.setMargins(0, sizes.getRowPositionBegin(position), 0, 0);
		
		params.width = sizes.getRowHeaderWidth();
		params.height = sizes.getRowHeaderHeight();
	}

	/** {@inheritDoc} */
	@Override
	public void onScrollChanged(View scrolledView, int l, int t, int oldl, int oldt) {
		scrolledView.getDrawingRect(visibleRect);
		removeInvisibleViews(visibleRect);
		// Scrolling up exposes the band from the new top to the old top, and scrolling down
		// exposes the band below the old bottom edge down to the new one. A purely horizontal
		// scroll adds nothing.
		if (t < oldt){
			visibleRect.set(l, t, scrolledView.getWidth(), oldt);
			addNewlyVisibleRows(visibleRect);
		} else if (t > oldt){
			visibleRect.set(l, oldt + scrolledView.getHeight(), scrolledView.getWidth(), t + scrolledView.getHeight());
			addNewlyVisibleRows(visibleRect);
		}
	}

	private void addNewlyVisibleRows(Rect visible) {
		Integer indexRow = sizes.getRowIndexAt(visible.top);
		final int count = mAdapter.getCount();
		// Stops at the adapter count or at the first row starting below the band.
		while (indexRow < count && sizes.getRowPositionBegin(indexRow) < visible.bottom){
			if (findViewById(mAdapter.getId(indexRow)) == null){
				addNewlyVisibleView(indexRow);
			}
			indexRow++;
		}
	}

}
