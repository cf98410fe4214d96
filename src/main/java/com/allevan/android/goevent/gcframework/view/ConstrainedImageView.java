/*
 * An ImageView that measures itself from its drawable's intrinsic size, scaled to the screen width
 * and capped at two thirds of that width in height. The limits come from the visible display frame
 * read once at construction.
 */
package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ConstrainedImageView extends ImageView {

	private int maxHeight;
	private int minSize;
	private int screenWidth;

	public ConstrainedImageView(Context context) {
		super(context);
		initScreenSize();
	}

	public ConstrainedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreenSize();
	}

	public ConstrainedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScreenSize();
	}

	private void initScreenSize() {
		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);
		screenWidth = rect.width();

		// a quarter of the width
		minSize = screenWidth / 4;
		// height should not be grater than a 3/2 proportion
		maxHeight = screenWidth * 2 / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default measuring is used when there is no drawable or the frame width gave zero limits.
		if (getDrawable() == null || maxHeight == 0 || minSize == 0)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			int origWidth = getDrawable().getIntrinsicWidth();
			int origHeight = getDrawable().getIntrinsicHeight();
			// Drawables under 480 px wide keep their size; wider ones scale to screen width. On a
			// 1080 screen maxHeight is 720, so a 2160x2160 image gets scale 0.5 and height 1080,
			// and the cap cuts the scale to 0.5*720/1080 for a 720x720 result.
			float scale = origWidth < 480 ? 1f : (float) screenWidth / origWidth;
			int scaledHeight = Math.round(origHeight * scale);

			// scale down if too high
			if (scaledHeight > maxHeight)
				scale = scale * maxHeight / scaledHeight;

			int scaledWidth = Math.round(origWidth * scale);
			scaledHeight = Math.round(origHeight * scale);

			// EXACTLY specs make the computed size final, whatever the parent offered.
			super.onMeasure(MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY));
		}
	}

}
