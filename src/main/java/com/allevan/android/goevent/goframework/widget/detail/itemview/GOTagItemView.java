/*
 * Shows one tag as a coloured marker next to its title text. prepareItemView finds both views and
 * sets the themed text colour, and must run first, because setObject writes into those views.
 * setObject copies the item's colour and title into them and casts the item to GOTagItem.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTagItem;
import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOTagItemView extends LinearLayout implements ItemView {
	private View tagView;
	private TextView textView;

	public GOTagItemView(Context context) {
		super(context);
	}

	public GOTagItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
		this.tagView = findViewById(R.id.tag);
		this.textView = (TextView) findViewById(R.id.text);
		// The text colour is set once here rather than on each bind, because it does not depend on
		// the item.
		this.textView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
	}

	@Override
	public void setObject(Item object) {
		final GOTagItem tagItem = (GOTagItem) object;

		this.tagView.setBackgroundColor(tagItem.getTagColor());
		this.textView.setText(tagItem.getTagTitle());
	}
}
