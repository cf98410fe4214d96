/*
 * A blank spacer row in a detail list, inflated from the details_padding_list_cell layout with no
 * data of its own.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOPaddingItem extends Item
{

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{
		return createCellFromXml(context, R.layout.details_padding_list_cell, parent);
	}
}
