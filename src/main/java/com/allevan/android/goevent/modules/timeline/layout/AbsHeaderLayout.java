/*
 * Base for header strips whose children are indexed by a plain integer position and supplied by a
 * HeaderAdapter.
 */
package com.allevan.android.goevent.modules.timeline.layout;

import android.content.Context;

import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;

public abstract class AbsHeaderLayout extends AbsRecyclerLayout<Integer, HeaderAdapter> {

	public AbsHeaderLayout(Context context, HeaderAdapter adapter) {
		super(context, adapter);
	}

}
