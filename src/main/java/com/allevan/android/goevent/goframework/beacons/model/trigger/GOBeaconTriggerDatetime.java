/*
 * Trigger limited to a date window: it validates only when start precedes end, and responds only
 * strictly between the two, on top of the base checks.
 */
package com.allevan.android.goevent.goframework.beacons.model.trigger;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GOBeaconTriggerDatetime extends GOBeaconTrigger {

	@SerializedName("start_date")
	Date startDate;

	@SerializedName("end_date")
	private Date endDate;

	// CHECKS

	@Override
	public boolean shouldRespondOnEnterExit(TriggerMode newMode, Context context) {
        return super.shouldRespondOnEnterExit(newMode, context) && isNowInRange();
	}

	@Override
    public boolean tryToMakeValid(Context context) {
		// Dates are checked first; if they fail, super is not called, so actions are not pruned.
		return startDate != null
				&& endDate != null && startDate.compareTo(endDate) < 0
				&& super.tryToMakeValid(context);
	}

	private boolean isNowInRange() {
		Date today = new Date();
		return today.compareTo(startDate) > 0 && today.compareTo(endDate) < 0;
	}
}
