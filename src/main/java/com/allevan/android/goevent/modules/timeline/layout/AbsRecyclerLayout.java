package com.allevan.android.goevent.modules.timeline.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.allevan.android.goevent.modules.timeline.adapter.AbsCalendarAdapter;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Layout with automatic management of recycling children views.
 *
 * @param <Index> The index to describe which view is which.
 * @param <Adapter> The adapter providing an interface between model and view.
 */
public abstract class AbsRecyclerLayout<Index, Adapter extends AbsCalendarAdapter<Index,?>> extends RelativeLayout {

	protected Adapter mAdapter;
	/**
	 * Views removed by removeInvisibleViews wait here until addNewlyVisibleView hands them to the
	 * adapter for reuse.
	 */
	private Stack<View> recycledViews;
	/**
	 * Scratch list kept between calls; it is always cleared at the end of removeInvisibleViews.
	 */
	private ArrayList<Integer> invisibleIndices;
	private Rect hitRect;

    public AbsRecyclerLayout(Context context, Adapter adapter){
        super(context);
		this.mAdapter = adapter;
		recycledViews = new Stack<>();
		invisibleIndices = new ArrayList<>();
		hitRect = new Rect();
    }

	/** {@inheritDoc} */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Calling super first measures the children; the layout's own size is then replaced by the
		// computed content size plus padding.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * EXACTLY takes the spec size, AT_MOST clamps the content width to it, and UNSPECIFIED uses
	 * the content width as is.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Compute the content width
			result = getComputedWidth() + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Compute the content height
			result = getComputedHeight() + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	protected abstract int getComputedWidth();
	protected abstract int getComputedHeight();

	/**
	 * Get rid of all the items that are not in the visible rectangle.
	 * @param visibleRect rectangle describing the currently visible area of the recycled view.
	 */
	protected final void removeInvisibleViews(Rect visibleRect){
		//First, find all invisible views
		for(int i = getChildCount()-1;i >= 0;--i){
			getChildAt(i).getHitRect(hitRect);
			if (!intersects(visibleRect, hitRect)){
				// Indices are collected from highest to lowest, so removing one child never shifts
				// the indices still waiting to be removed.
				invisibleIndices.add(i);
			}
		}
		//Then recycle and remove them, highest index first.
		Rect otherRect = new Rect();
		for (Integer index : invisibleIndices) {
			getChildAt(index).getHitRect(otherRect);
			recycledViews.push(getChildAt(index));
			removeViewAt(index);
		}
		invisibleIndices.clear();
	}

	/**
	 * A child whose right or bottom edge touches the visible rect's left or top edge counts as
	 * visible. A child starting exactly at its right or bottom edge does not.
	 */
	private boolean intersects(Rect rect, Rect other) {
		return rect.left <= other.right && other.left < rect.right
				&& rect.top <= other.bottom && other.top < rect.bottom;
	}

	// ----------------------------------------------------------------------------------------
	// -- Add Newly Visible Items
	// ----------------------------------------------------------------------------------------

	protected void addNewlyVisibleView(final Index index){
		View recycledView;
		if (recycledViews.isEmpty()){
			recycledView = null;
		} else {
			recycledView = recycledViews.pop();
		}
		// The adapter gets a recycled view, or null when the stack is empty.
		View newView = mAdapter.getView(index, recycledView, this);
		if (newView != null) {
			// The view must already carry RelativeLayout.LayoutParams, because the cast fails
			// otherwise; adjustParams writes the position and size into them.
			LayoutParams params = (LayoutParams) newView.getLayoutParams();
			adjustParams(params, index);
			super.addView(newView,params);
		} else if (recycledView != null){
			recycledViews.push(recycledView);
		}
	}

	protected abstract void adjustParams(LayoutParams params, Index index);

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Receives the scroll offsets of the scrolled container, old and new, in pixels.
	 */
	public abstract void onScrollChanged(View scrolledView, int l, int t, int oldl, int oldt);
}
