/*
 * Lays out time-based items in rows. Each item is placed horizontally by its start time, sized by
 * its duration and placed vertically by its row. On every scroll change it recycles children
 * outside the drawing rect. It then scans the visible rows for items overlapping the visible time
 * span and adds any whose id is not yet present.
 */
package com.allevan.android.goevent.modules.timeline.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.allevan.android.goevent.modules.timeline.CompoundIndex;
import com.allevan.android.goevent.modules.timeline.TimelineSizes;
import com.allevan.android.goevent.modules.timeline.adapter.ContinuousAdapter;

/**
 * Layout for continuous 1D items.
 */
public class ContinuousXLayout extends AbsContinuousLayout {

	private Rect drawingRect;

	public ContinuousXLayout(Context context, ContinuousAdapter adapter, TimelineSizes sizes) {
		super(context, adapter, sizes);

		drawingRect = new Rect();
	}

	@Override
	protected void adjustParams(LayoutParams params, CompoundIndex index) {
		// The top margin shifts the row down by the space reserved under the column headers.
		params.setMargins(getBeginPosition(index), mSizes.getRowPositionBegin(index.index) + mSizes.getSpaceUnderColumnHeaders(), 0, 0);

		long duration = mAdapter.getDuration(index);
		// Adds one extra pixel per whole hour beyond the first. A 3-hour item (10800000 ms) gets
		// 2, and anything under two hours gets 0.
		int padding = (int) Math.max(0, (duration / 3600000) - 1);
		long millisecondsPerPixel = mSizes.getMillisecondPerPixel();
		int result = (int)(duration / millisecondsPerPixel); //The duration is proportional to the width.
		if (duration % millisecondsPerPixel > millisecondsPerPixel / 2) {
			//Round the previous division.
			result++;
		}
		result += padding;

		params.width = result;
		params.height = mSizes.getRowHeaderHeight();
	}

	@Override
	protected int getComputedWidth() {
		return (int) ((mAdapter.getEndDateTime() - mAdapter.getBeginDateTime()) / mSizes.getMillisecondPerPixel());
	}

	@Override
	protected int getComputedHeight() {
		return mSizes.getRowTotalHeight(mAdapter.getFixedCount()) + mSizes.getSpaceUnderColumnHeaders();
	}

	/** {@inheritDoc} */
	@Override
	public void onScrollChanged(View scrolledView, int l, int t, int oldl, int oldt) {
		scrolledView.getDrawingRect(drawingRect);
		removeInvisibleViews(drawingRect);
		addNewlyVisibleViews(drawingRect);
	}

	/**
	 * Add to the view all the new items showing
	 *
	 * @param visible the rect of the scrollable frame
	 */
	public void addNewlyVisibleViews(Rect visible) {
		final CompoundIndex index = new CompoundIndex();
		// The row lookup subtracts the header space and is clamped at 0, so a rect reaching above
		// the first row starts at row 0.
		index.index = Math.max(0, mSizes.getRowIndexAt(visible.top - mSizes.getSpaceUnderColumnHeaders()));
		final int rows = mAdapter.getFixedCount();
		while (mSizes.getRowPositionBegin(index.index) < visible.bottom){
			final int concurrentEventCount = mAdapter.getInnerItemCount(index.index);

			for (index.innerIndex = 0; index.innerIndex < concurrentEventCount; index.innerIndex++){
				final int pixelStart = getBeginPosition(index);
				// An item is added when its pixel span overlaps the visible rect horizontally. The
				// end used here is truncated, without the rounding and hour padding used for the
				// width.
				if (pixelStart < visible.right ) {
					final int pixelEnd = pixelStart + (int) (mAdapter.getDuration(index) / mSizes.getMillisecondPerPixel());
					if (pixelEnd > visible.left) {
						if (findViewById(index.toInt()) == null){
							//The view needs to be there, and isn't.
							addNewlyVisibleView(index);
						}
					}
				}
			}

			index.index++;
			if (index.index >= rows) {
				break;
			}
		}
	}

}
