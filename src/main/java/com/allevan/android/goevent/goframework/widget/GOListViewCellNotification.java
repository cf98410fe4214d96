/*
 * Lets the two subtitles take separate colors: the subtitle color applies only to an already
 * inflated first subtitle and is not stored for later inflation.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.content.res.ColorStateList;

public class GOListViewCellNotification extends GOListViewCellAccessorized {

	public GOListViewCellNotification(Context context) {
		super(context);
	}
	
	@Override
	public void setSubtitleColor(ColorStateList color) {
		if (mSubtitleView != null) {
			mSubtitleView.setTextColor(color);
		}
	}
	
	public void setSubtitle2Color(ColorStateList color) {
		if (mSubtitle2View != null) {
			mSubtitle2View.setTextColor(color);
		}
	}
}
