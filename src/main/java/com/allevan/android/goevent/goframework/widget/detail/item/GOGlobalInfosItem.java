package com.allevan.android.goevent.goframework.widget.detail.item;

import android.text.TextUtils;

/**
 * The general infos under the header of a detail page (the subtitle, and for an artist the style and the country),
 * one line each.
 */
public class GOGlobalInfosItem extends GODescriptionItem
{
	public GOGlobalInfosItem(String text)
	{
		super(text);
	}

	public GOGlobalInfosItem(String subtitle, String style, String country)
	{
		super(joinLines(subtitle, style, country));
	}

	private static String joinLines(String... lines)
	{
		StringBuilder text = new StringBuilder();
		for (String line : lines)
		{
			if (!TextUtils.isEmpty(line))
			{
				if (text.length() > 0)
				{
					text.append("<br/>");
				}
				text.append(line);
			}
		}
		return text.toString();
	}
}
