/*
 * A themed text row for title items. prepareItemView applies the list text colour once, and
 * setObject sets the item's text, expecting a GOTitleItem. The view is itself the TextView, so no
 * child lookup is needed.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOTitleItemView extends TextView implements ItemView {
	
	public GOTitleItemView(Context context) {
		super(context);
	}
	
	public GOTitleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GOTitleItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void prepareItemView() {
		// Colour is applied at preparation, so binding different items only changes the text.
		setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
	}

	@Override
	public void setObject(Item object) {
		final GOTitleItem titleItem = (GOTitleItem) object;
		setText(titleItem.text);
	}
}
