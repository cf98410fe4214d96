/*
 * Adds optional accessory containers to either side of the cell's content row, each inflated on
 * first request from the same accessory layout: the left one goes in as the first child of
 * mContentView and the right one is appended last. Setting an accessory view replaces whatever the
 * container held. The margin overrides let updatePaddings react to containers that exist and are
 * not GONE, so each step that creates or fills a container calls updatePaddings afterwards.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixbetra.R;

public class GOListViewCellAccessorized extends GOListViewCell {
	
	private ViewGroup leftAccessoryLayout;
	private ViewGroup rightAccessoryLayout;

	public GOListViewCellAccessorized(Context context) {
		super(context);
	}
	
	public ViewGroup getLeftAccessoryLayout() {
		if(leftAccessoryLayout == null) {
			// Inflated against mContentView but not attached, so it gets layout params of the
			// content row's type; it is then inserted at index 0 to sit before the image and
			// texts.
			leftAccessoryLayout = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.go_listview_cell_accessory, mContentView, false);
			mContentView.addView(leftAccessoryLayout, 0);
			updatePaddings();
		}
		return leftAccessoryLayout;
	}
	
	public ViewGroup getRightAccessoryLayout() {
		if(rightAccessoryLayout == null) {
			rightAccessoryLayout = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.go_listview_cell_accessory, mContentView, false);
			// Appending at the current child count keeps this container after every child present
			// at that moment.
			mContentView.addView(rightAccessoryLayout, mContentView.getChildCount());
			updatePaddings();
		}
		return rightAccessoryLayout;
	}
	
	public void setLeftAccessoryView(View accessory) {
		if(leftAccessoryLayout == null) {
			// Creating the container on demand guarantees leftAccessoryLayout is non-null for the
			// lines below.
			getLeftAccessoryLayout();
		}
		leftAccessoryLayout.removeAllViews();
		leftAccessoryLayout.addView(accessory);
		((FrameLayout.LayoutParams)accessory.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		updatePaddings();
	}
	
	public void setRightAccessoryView(View accessory) {
		if(rightAccessoryLayout == null) {
			getRightAccessoryLayout();
		}
		rightAccessoryLayout.removeAllViews();
		rightAccessoryLayout.addView(accessory);
		((FrameLayout.LayoutParams)accessory.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		updatePaddings();
	}

	@Override
	protected boolean shouldRightMargingOnTextLayout() {
		// A right container that is VISIBLE or INVISIBLE still reserves cell spacing to the right
		// of the texts.
		return super.shouldRightMargingOnTextLayout() || (rightAccessoryLayout != null && rightAccessoryLayout.getVisibility() != View.GONE);
	}

	@Override
	protected boolean shouldLeftMargingOnTextLayout() {
		return super.shouldLeftMargingOnTextLayout() || (leftAccessoryLayout != null && leftAccessoryLayout.getVisibility() != View.GONE);
	}

}
