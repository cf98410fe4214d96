/*
 * The header entry of a detail list. It holds a title plus the object type, object id and photo
 * suffix that its view can use to find the object's picture. The row is inflated from
 * details_header_list_item, and the values are exposed only through getters because they are set
 * once in the constructor.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GODetailHeaderItem extends Item
{
	private CharSequence title;
	private int objectType;
	private int objectId;
	private String photoSuffix;

	public GODetailHeaderItem(CharSequence title, int objectType, int objectId, String photoSuffix)
	{
		this.title = title;
		this.objectType = objectType;
		this.objectId = objectId;
		this.photoSuffix = photoSuffix;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{
		return createCellFromXml(context, R.layout.details_header_list_item, parent);
	}

	public CharSequence getTitle()
	{
		return title;
	}

	public int getObjectType()
	{
		return objectType;
	}

	public String getPhotoSuffix()
	{
		return photoSuffix;
	}

	public int getObjectId()
	{
		return objectId;
	}
}
