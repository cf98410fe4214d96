/*
 * A generic detail-list row with a title, an image source, a tag color and up to two subtitles,
 * each with its own icon and line count. The subtitle accessors all read one of two parallel
 * arrays, so each subtitle keeps its text, icon and line count at the same index. newView builds a
 * GOItemView with the tag bar on and picks a smaller cell when there is no second subtitle. The
 * public fields are set directly by callers before the view is bound.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GOItemView;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOItem extends Item
{
	public String title;

	public String imageUrl;
	public boolean hideImage = false;
	
	public String photoSuffix;
	public int objectType;
	public int objectId;
	public int defaultImageResId;
	
	public int tagColor;

	/**
	 * Index 0 holds the first subtitle and index 1 holds subtitle2, in all three arrays. Icons
	 * default to 0 and texts to null.
	 */
	private CharSequence[] subtitles = new CharSequence[2];
	private int[] subtitleIcons = new int[2];
	/**
	 * Both subtitles default to one line until a line-count setter is called.
	 */
	private int[] subtitleLineCounts =
	{ 1, 1 };

	/**
	 * @return the subtitle
	 */
	public CharSequence getSubtitle()
	{
		return this.subtitles[0];
	}

	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(CharSequence subtitle)
	{
		this.subtitles[0] = subtitle;
	}

	public boolean hasSubtitle()
	{
		// False for both null and zero-length text.
		return !TextUtils.isEmpty(subtitles[0]);
	}

	public void setSubtitleIcon(int subtitleIcon)
	{
		this.subtitleIcons[0] = subtitleIcon;
	}

	public int getSubtitleIcon()
	{
		return subtitleIcons[0];
	}

	public void setSubtitleLineCount(int subtitleLineCount)
	{
		this.subtitleLineCounts[0] = subtitleLineCount;
	}

	public int getSubtitleLineCount()
	{
		return subtitleLineCounts[0];
	}

	public CharSequence getSubtitle2()
	{
		return this.subtitles[1];
	}
	
	public boolean hasSubtitle2()
	{
		return !TextUtils.isEmpty(subtitles[1]);
	}

	public void setSubtitle2(CharSequence subtitle2)
	{
		this.subtitles[1] = subtitle2;
	}

	public void setSubtitle2Icon(int subtitleIcon)
	{
		this.subtitleIcons[1] = subtitleIcon;
	}

	public int getSubtitle2Icon()
	{
		return subtitleIcons[1];
	}

	public void setSubtitle2LineCount(int subtitleLineCount)
	{
		this.subtitleLineCounts[1] = subtitleLineCount;
	}

	public int getSubtitle2LineCount()
	{
		return subtitleLineCounts[1];
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent)
	{
		GOItemView item = new GOItemView(context);
		item.setTagBarEnabled(true);
		// Only an empty second subtitle shrinks the cell. The first subtitle does not affect the
		// size.
		if (TextUtils.isEmpty(subtitles[1]))
		{
			item.setSize(GOListViewCell.CellSize.Small);
		}
		return item;
	}

}
