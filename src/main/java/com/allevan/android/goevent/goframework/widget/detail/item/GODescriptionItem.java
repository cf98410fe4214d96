/*
 * A detail-list description row. Before the text is handed to DescriptionItem, a single wrapping
 * paragraph tag is stripped from it. The row is inflated from the details_description_list_item
 * layout.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ixbetra.R;

import greendroid.widget.item.DescriptionItem;
import greendroid.widget.itemview.ItemView;

public class GODescriptionItem extends DescriptionItem
{

	public GODescriptionItem()
	{
		this(null);
	}

	public GODescriptionItem(String text)
	{
		super(removeParagraphTag(text));
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{
		return createCellFromXml(context, R.layout.details_description_list_item, parent);
	}

	/**
	 * For example, " <p>Hi</p> " becomes "Hi". Null stays null, and text without both tags is
	 * returned untrimmed. Only the outer pair is removed, so "<p>a</p><p>b</p>" becomes
	 * "a</p><p>b".
	 */
	protected static String removeParagraphTag(String text)
	{
		if (text != null)
		{
			String trimmed = text.trim();
			if (trimmed.startsWith("<p>") && trimmed.endsWith("</p>"))
			{
				text = trimmed.substring("<p>".length(), trimmed.length() - "</p>".length());
			}
		}

		return text;
	}

}
