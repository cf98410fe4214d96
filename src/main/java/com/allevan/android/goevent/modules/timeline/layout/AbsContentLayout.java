/*
 * Base for timeline content layouts whose children are keyed by CompoundIndex, holding the shared
 * TimelineSizes that subclasses use to turn times into pixel positions.
 */
package com.allevan.android.goevent.modules.timeline.layout;

import android.content.Context;

import com.allevan.android.goevent.modules.timeline.CompoundIndex;
import com.allevan.android.goevent.modules.timeline.TimelineSizes;
import com.allevan.android.goevent.modules.timeline.adapter.AbsContentAdapter;

public abstract class AbsContentLayout<Adapter extends AbsContentAdapter> extends AbsRecyclerLayout<CompoundIndex, Adapter> {

	protected TimelineSizes mSizes;

	public AbsContentLayout(Context context, Adapter adapter, TimelineSizes sizes) {
		super(context, adapter);
		this.mSizes = sizes;
	}

	/**
	 * Reads the scale from the sizes object on every call.
	 */
	public long getMillisecondPerPixel() {
		return mSizes.getMillisecondPerPixel();
	}

}
