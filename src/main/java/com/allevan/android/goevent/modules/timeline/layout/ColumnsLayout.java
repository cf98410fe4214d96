/*
 * Horizontal strip of column headers that recycles header views as the user scrolls sideways. Each
 * scroll change drops headers outside the scrolled view's drawing rect, then adds headers only for
 * the band that just came into view, skipping any whose id is already a child.
 */
package com.allevan.android.goevent.modules.timeline.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.allevan.android.goevent.modules.timeline.TimelineSizes;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;

public class ColumnsLayout extends AbsHeaderLayout {

	private TimelineSizes sizes;
	private Rect visibleRect;

	public ColumnsLayout(Context context, HeaderAdapter adapter, TimelineSizes sizes) {
		super(context, adapter);

		this.sizes = sizes;
		visibleRect = new Rect();
	}

	@Override
	protected void adjustParams(LayoutParams params, Integer position) {
		// Columns sit side by side through the left margin, and every header gets the same fixed
		// size.
		params.setMargins(sizes.getColumnPositionBegin(position), 0, 0, 0);
		params.height = sizes.getColumnHeaderHeight();
		params.width = sizes.getColumnHeaderWidth();
	}

	@Override
	protected int getComputedWidth() {
		return sizes.getColumnTotalWidth(mAdapter.getCount());
	}

	@Override
	protected int getComputedHeight() {
		return sizes.getColumnHeaderHeight();
	}

	/** {@inheritDoc} */
	@Override
	public void onScrollChanged(View scrolledView, int l, int t, int oldl, int oldt) {
		scrolledView.getDrawingRect(visibleRect);
		removeInvisibleViews(visibleRect);
		// Scrolling left exposes the band from the new left edge to the old one, and scrolling
		// right exposes the band past the old right edge up to the new one. A purely vertical
		// scroll adds nothing.
		if (l < oldl){
			visibleRect.set(l, t, oldl, scrolledView.getHeight());
			addNewlyVisibleColumns(visibleRect);
		} else if (l > oldl){
			visibleRect.set(oldl + scrolledView.getWidth(), t, l + scrolledView.getWidth(), scrolledView.getBottom());
			addNewlyVisibleColumns(visibleRect);
		}
	}

	private void addNewlyVisibleColumns(Rect visible) {
		Integer indexColumn = sizes.getColumnIndexAt(visible.left);
		final int count = mAdapter.getCount();
		// Starts at the column under the band's left edge and stops at the adapter count or at the
		// first column beginning past the right edge.
		while (indexColumn < count && sizes.getColumnPositionBegin(indexColumn) < visible.right){
			if (findViewById(mAdapter.getId(indexColumn)) == null){
				addNewlyVisibleView(indexColumn);
			}
			indexColumn++;
		}
	}

}
