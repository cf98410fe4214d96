/*
 * Lays out a timeline as a RelativeLayout with a content view, a column header strip, a row header
 * strip and a day label in the top-left corner. The constructor builds every piece and registers
 * the three scrolling views with one GCScrollManager. setComponents then hands each view its
 * adapter and the shared TimelineSizes and adds the content view; a subclass's addHeaderViews
 * decides which headers and corner to add. After a layout pass, a posted callback fills each view
 * with its initially visible children.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCScrollManager;
import com.allevan.android.goevent.gcframework.view.TwoDScrollView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.modules.timeline.adapter.AbsContentAdapter;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;
import com.ixbetra.R;

import java.util.Date;

/**
 * This class manages the structure of a Timeline.<br>
 * It also handle cross scrolling of the 3 content views that the timeline
 * is composed of : a column headers view, a row headers view and a content view.
 * 
 * A timeline is compose of a header grid with rows headers and columns headers,
 * from this grid you can fill the grid with all  kinds of content.
 */
public abstract class TimelineView extends RelativeLayout implements TwoDScrollView.OnTouchDownListener
{
	//******************************************************************************************
	// VARIABLES
	//******************************************************************************************
	
	// Timeline data
	protected TimelineData mData;
	
	protected ColumnView mColumnView;
	protected RowView mRowView;
	protected ContentView mContentView;
	
	protected GCScrollManager mScrollManager;
	
	protected TimelineSizes mSizes;
	
	protected TextView mDayCornerView;
	
	//******************************************************************************************
	// CONSTRUCTORS
	//******************************************************************************************

	/**
	 * The constructor of the manager.
	 * It initialize all its components.
	 * 
	 * @param context A Context
	 */
	public TimelineView(Context context)
	{
		super(context);
		
		mScrollManager = new GCScrollManager();
		
		// Sizes come from dimension resources. TimelineSizes derives milliseconds per pixel as
		// 3,600,000 divided by the column header width, so a 120 px hour column gives 30,000 ms
		// per pixel.
		mSizes = new TimelineSizes(getResources().getDimensionPixelSize(R.dimen.timeline_row_header_height),
				getResources().getDimensionPixelSize(R.dimen.timeline_row_header_width),
				getResources().getDimensionPixelSize(R.dimen.timeline_column_header_height),
				getResources().getDimensionPixelSize(R.dimen.timeline_column_header_width),
				getResources().getDimensionPixelSize(R.dimen.timeline_corner_height));
		
		mColumnView = new ColumnView(context);
		mRowView = new RowView(context);
		
		mContentView = new ContentView(context);
		// Lets a touch on the content reach onTouchDown, which sends fling(0) to both header
		// views.
		mContentView.setOnTouchDownListener(this);
		
		// Inflated with attachToRoot false; addNowButton places it later.
		mDayCornerView = (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timeline_day, this, false);
		mDayCornerView.setBackgroundColor(GOColorManager.from(getContext()).getColor("timeline_day_background"));
		mDayCornerView.setTextColor(GOColorManager.from(getContext()).getColor("timeline_day_text"));
		
		mScrollManager.addScrollClient(mColumnView);
		mScrollManager.addScrollClient(mRowView);
		mScrollManager.addScrollClient(mContentView);
	}

	public void setDayDate(Date dayDate)
	{
		mDayCornerView.setText(GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.dMMM, dayDate));
	}
	
	/**
	 * Set the timeline adapters.
	 * 
	 * @param columnAdapter A HeaderAdapter.
	 * @param rowAdapter A HeaderAdapter.
	 * @param contentAdapter A AbsContentAdapter.
	 */
	public void setComponents(HeaderAdapter columnAdapter, HeaderAdapter rowAdapter, AbsContentAdapter contentAdapter)
	{
		// Each view must receive its adapter and sizes before it is added and laid out, because
		// onCalendarLaidOut asks them for their visible children.
		mColumnView.initializeMembers(columnAdapter, mSizes);
		mRowView.initializeMembers(rowAdapter, mSizes);
		mContentView.initializeMembers(contentAdapter, mSizes);
		
		// The margins leave the left strip for row headers and the top strip for column headers.
		addView(mContentView, createLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mSizes.getRowHeaderWidth(), mSizes.getColumnHeaderHeight()));
		
		addHeaderViews();
	}
	
	/**
	 * Subclasses choose which of addColumnView, addRowView and addNowButton to call, and in what
	 * order.
	 */
	protected abstract void addHeaderViews();
	
	protected void addColumnView()
	{
		addView(mColumnView, createLayoutParams(
				LayoutParams.MATCH_PARENT, mSizes.getColumnHeaderHeight(),
				mSizes.getRowHeaderWidth(), 0));
	}
	
	protected void addRowView()
	{
		// The top margin is the corner height, not the column header height. This leaves the space
		// given by getSpaceUnderColumnHeaders between the column headers and the first row.
		addView(mRowView, createLayoutParams(
				mSizes.getRowHeaderWidth(), LayoutParams.MATCH_PARENT,
				0, mSizes.getCornerHeight()));
	}
	
	protected void addNowButton()
	{
		// Fills the top-left cell, rowHeaderWidth wide and cornerHeight tall, with the day label.
		addView(mDayCornerView, createLayoutParams(
				mSizes.getRowHeaderWidth(), mSizes.getCornerHeight(),
				0, 0));
	}
	
	private static LayoutParams createLayoutParams(int width, int height, int leftMargin, int topMargin)
	{
		LayoutParams params = new LayoutParams(width, height);
		params.setMargins(leftMargin, topMargin, 0, 0);
		return params;
	}
	
	//******************************************************************************************
	// LAYOUT METHODS
	//******************************************************************************************
	
	protected boolean mLaidOut = false;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if(!mLaidOut)
		{
			// Posting moves the filling of child views outside the layout pass, once sizes are
			// known. mLaidOut stops any further posting after the callback has run.
			this.post(layoutCallback);
		}
	}
	
	private Runnable layoutCallback = new Runnable()
	{
		@Override
		public void run()
		{
			onCalendarLaidOut();
		}
	};
	
	protected void onCalendarLaidOut()
	{
		mColumnView.addInitialyVisibleViews();
		mRowView.addInitialyVisibleViews();
		
		mContentView.addInitialyVisibleViews();
		
		mLaidOut = true;
	}
	
	//******************************************************************************************
	// METHODS
	//******************************************************************************************

	@Override
	public void onTouchDown()
	{
		mRowView.fling(0);
		mColumnView.fling(0);
	}
	
	public void onStop()
	{
	}
	
	public void onResume()
	{
	}
	
	public Object getContent(int fixedRangeIndex)
	{
		// Delegates to the content view, indexed by the same fixed range index used in
		// TimelineData.
		return mContentView.getContent(fixedRangeIndex);
	}
	
	public ContentView getContentView()
	{
		return mContentView;
	}
}
