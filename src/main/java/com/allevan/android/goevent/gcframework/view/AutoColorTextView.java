/*
 * A TextView that tints its text through the paint's color filter. It uses the pressed filter
 * while active and pressed, no filter while active and idle, and the disabled filter while
 * inactive; activate switches the state and clickability and forces a redraw.
 */
package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoColorTextView extends TextView {

	private boolean active = true;
	private ColorFilter pressedColorFilter;
	private ColorFilter disabledColorFilter;

	public AutoColorTextView(Context context) {
		super(context);
	}

	public AutoColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoColorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPressedColorFilter(ColorFilter cf) {
		this.pressedColorFilter = cf;
	}
	
	public void setDisabledColorFilter(ColorFilter cf) {
		this.disabledColorFilter = cf;
	}

	public void activate(boolean active) {
		this.active = active;
		this.setClickable(active);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Set on every draw because the pressed state can change between draws; a filter whose
		// setter was never called is null and draws plain text.
		getPaint().setColorFilter(active ? isPressed() ? pressedColorFilter : null : disabledColorFilter);
		super.onDraw(canvas);
	}

}
