package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * The view of the items that only take room in a detail page, the padding (GOPaddingItem) and the separator line
 * (GOSeparatorItem): their layouts give their height and colour, and they show nothing of their item.
 */
public class GOBlankItemView extends View implements ItemView {

	public GOBlankItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
		// nothing to find: the view has no children
	}

	@Override
	public void setObject(Item object) {
		// the same blank for every item
	}
}
