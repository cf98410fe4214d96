/*
 * A detail-list row for one show, inflated from the details_show_list_item layout. Its public
 * fields (show id, titles, times, price, tags, tickets link and a locate Intent) are filled in
 * directly by callers. The isFirst and isLast flags default to false and must be set by whoever
 * builds the list.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.Date;

public class GOShowItem extends Item
{
	public int showId;
	public String title;
	public String venueTitle;
	public Intent locateIntent;
	public boolean isFirst = false;
	public boolean isLast = false;
	public Date startTime;
	public Date startDate;
	public Date endTime;
	public String price;
	public GOTagManager.Tag[] tags;
	public String ticketsUrl;

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{
		return createCellFromXml(context, R.layout.details_show_list_item, parent);
	}
}
