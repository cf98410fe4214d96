/*
 * Draws a time marker that is centred on a pixel position in the content view and follows that
 * view's horizontal scroll. The marker is an inflated header view that is never added as a child;
 * this layout measures, lays out and draws it by hand. init must run before anything else, because
 * setTimeLinePosition writes to the label it creates. Every scroll notification triggers a redraw,
 * so the marker tracks the content while the scroll listener accessors do nothing.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCScrollListener;
import com.allevan.android.goevent.gcframework.util.GCScrollNotifier;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

public class TimeLineWhatson extends FrameLayout implements GCScrollNotifier
{
	private View headerView;
	private int width, position;
	private TextView timeText;
	private ContentView contentView;
	
	public TimeLineWhatson(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// FrameLayout skips onDraw by default, so without this call the manually drawn marker
		// would never appear.
		setWillNotDraw(false);
	}
	
	public void init(ContentView contentView)
	{
		this.contentView = contentView;
		// Inflating with attachToRoot false keeps the marker out of the child list, so only onDraw
		// paints it.
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_vertical_whatson, this, false);
		width = getContext().getResources().getDimensionPixelSize(R.dimen.timeline_whatson_width);
		timeText = (TextView) headerView.findViewById(R.id.time);
		timeText.setTextColor(GOColorManager.from(getContext()).getColor("white"));
		timeText.setBackgroundColor(GOColorManager.from(getContext()).getColor("timeline_whatson"));
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(headerView != null)
		{
			// Shifts the marker so its centre sits on position within the scrolled content. For
			// example, position 300, content left 120, width 40 and scrollX 100 give
			// 300+120-20-100 = 300.
			int offset = position + contentView.getLeft() - width / 2 - contentView.getScrollX();
			canvas.save();
			canvas.translate(offset, 0);
			headerView.draw(canvas);
			canvas.restore();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(headerView != null)
		{
			headerView.measure(width, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (headerView != null)
		{
			headerView.layout(0, t, width, b);
		}
	}
	
	public void setTimeLinePosition(int position, String time)
	{
		// Calling this before init throws, because timeText is still null.
		this.position = position;
		timeText.setText(time);
		invalidate();
	}
	
	public void setScrollListener(GCScrollListener scrollListener)
	{
	}

	public GCScrollListener getScrollListener()
	{
		return null;
	}
	
	public void onSynchronizedScroll(int scrollX, int scrollY)
	{
		// Ignores the scroll values; the next onDraw reads the content view's current scrollX
		// directly.
		invalidate();
	}
}
