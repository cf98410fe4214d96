/*
 * Abstract callback that receives the TimelineView when its now action is clicked.
 */
package com.allevan.android.goevent.modules.timeline;

public abstract class TimelineNowClickListener
{
	public abstract void onNowClick(TimelineView timelineView);
}
