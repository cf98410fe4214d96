/*
 * Binds a button-type detail item to a single themed button. prepareItemView finds the button
 * among this view's children and applies the color manager's text colors and rectangular
 * background. setObject then copies the item's text, optional left icon and click listener onto
 * it, so prepareItemView must run first.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixbetra.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOButtonItemView extends FrameLayout implements ItemView {

	/**
	 * Null until prepareItemView looks it up by id inside this layout.
	 */
	private Button actionButton;

	public GOButtonItemView(Context context) {
		super(context);
    }

	public GOButtonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GOButtonItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void prepareItemView() {
		actionButton = (Button) findViewById(R.id.button);
		actionButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(actionButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
	}

	@Override
	public void setObject(Item object) {
		// Throws ClassCastException if the item bound here is not a GOButtonItem.
		GOButtonItem actionItem = (GOButtonItem) object;
		
		actionButton.setText(actionItem.getText());
		
		// Starts as null so that a reused view drops the previous item's icon when the new item
		// names no image.
		Drawable imageDrawable = null;
		if (null != actionItem.getImageName()) {
			imageDrawable = GOImageManager.from(getContext()).getDesignDrawable(actionItem.getImageName());
		}
		
		// Nulls clear the top, right and bottom slots, and the icon keeps its intrinsic size.
		actionButton.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
		actionButton.setOnClickListener(actionItem.getOnClickListener());
	}

}
