/*
 * Text cell for LinkItem entries. prepareItemView applies the themed text colours and
 * pressed-state background, looked up by name through GOColorManager. setObject binds the text and
 * either shows the item's drawable or clears any earlier one.
 */
package com.allevan.android.goevent.gcframework.widget.itemview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.item.LinkItem;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.TextItemView;

public class LinkItemView extends TextItemView {
    public LinkItemView(Context context) {
        this(context, null);
    }

    public LinkItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
        super.prepareItemView();
        setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed", "list_cell_text_pressed"));
        GCViewUtils.setBackground(this, GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed", "list_cell_pressed"));
    }

    @Override
    public void setObject(Item object) {
        super.setObject(object);
        // Binding any Item that is not a LinkItem fails here with a ClassCastException.
        LinkItem it = (LinkItem) object;
        if(it.drawableName != null) {
            Drawable draw = GOImageManager.from(getContext()).getDesignDrawable(it.drawableName);
            // The drawable sits at the left of the text, sized to its intrinsic bounds.
            setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
        }
        else {
            // Clearing the drawable means a view bound again to an item without one does not keep
            // showing the previous item's drawable.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
