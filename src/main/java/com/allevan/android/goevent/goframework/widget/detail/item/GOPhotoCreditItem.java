package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ixbetra.R;

import greendroid.widget.itemview.ItemView;

public class GOPhotoCreditItem extends GODescriptionItem
{

	/**
	 * The prefix is added before paragraph stripping, so text wrapped in <p>...</p> keeps its
	 * tags.
	 */
	public GOPhotoCreditItem(String text)
	{
		super("© " + text);
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{
		return createCellFromXml(context, R.layout.details_photo_credit_list_item, parent);
	}
}
