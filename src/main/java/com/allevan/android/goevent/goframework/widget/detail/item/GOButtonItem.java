/*
 * A detail-list entry holding a button's text, an image name and a click listener. It inflates its
 * row from the details_button_list_item layout, and the getters let that row's view read the three
 * values. The listener is stored here and passed on through getOnClickListener.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOButtonItem extends Item
{
	String text;
	String imageName;
	View.OnClickListener clickListener;

	public GOButtonItem(String text, String imageName, View.OnClickListener clickListener)
	{
		this.text = text;
		this.imageName = imageName;
		this.clickListener = clickListener;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{
		return createCellFromXml(context, R.layout.details_button_list_item, parent);
	}

	/**
	 * @return the text
	 */
	public String getText()
	{
		return this.text;
	}

	/**
	 * @return the image name
	 */
	public String getImageName()
	{
		return this.imageName;
	}

	public View.OnClickListener getOnClickListener()
	{
		return clickListener;
	}
}
