/*
 * Base for layouts that place timeline items continuously along time, converting an item's start
 * into a pixel offset from the adapter's begin time.
 */
package com.allevan.android.goevent.modules.timeline.layout;

import android.content.Context;

import com.allevan.android.goevent.modules.timeline.CompoundIndex;
import com.allevan.android.goevent.modules.timeline.TimelineSizes;
import com.allevan.android.goevent.modules.timeline.adapter.ContinuousAdapter;

public abstract class AbsContinuousLayout extends AbsContentLayout<ContinuousAdapter> {

	public AbsContinuousLayout(Context context, ContinuousAdapter adapter, TimelineSizes sizes) {
		super(context, adapter, sizes);
	}

	protected int getBeginPosition(CompoundIndex index) {
		long diff = mAdapter.getTimeStart(index) - mAdapter.getBeginTime().getTime();
		long millisecondsPerPixel = mSizes.getMillisecondPerPixel();

		int result = (int)(diff / millisecondsPerPixel);
		// Rounds up only when the remainder exceeds half a pixel: with 1000 ms per pixel, 2600 ms
		// gives 3 and 2500 ms gives 2.
		if (diff % millisecondsPerPixel > millisecondsPerPixel / 2) {
			//Round the previous division.
			result++;
		}

		return result;
	}
}
