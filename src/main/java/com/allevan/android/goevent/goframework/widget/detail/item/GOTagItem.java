/*
 * A detail-list row showing one tag's title and color. Both are fixed at construction and read by
 * the view inflated from details_tag_list_item.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOTagItem extends Item
{

	private int tagColor;
	private String tagTitle;

	public GOTagItem(String tagTitle, int tagColor)
	{

		this.tagTitle = tagTitle;
		this.tagColor = tagColor;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{

		return createCellFromXml(context, R.layout.details_tag_list_item, parent);
	}

	public int getTagColor()
	{

		return tagColor;
	}

	public String getTagTitle()
	{

		return tagTitle;
	}
}
