/*
 * Wraps a venue's id and name as an item for the filter picker. It returns them unchanged and
 * always reports -1 as its color.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;

public class VenueFilterItem implements GOFilterPickerItem {
	private int venueId;
	private String venueName;
	
	public VenueFilterItem(int venueId, String venueName) {
		this.venueId = venueId;
		this.venueName = venueName;
	}
	
	@Override
	public int getId() {
		return venueId;
	}
	
	@Override
	public String getText() {
		return venueName;
	}
	
	@Override
	public int getColor() {
		return -1;
	}
}
