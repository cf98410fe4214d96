/*
 * List item holding a text and an optional design drawable name; its cell comes from the
 * details_link_list_item layout, and LinkItemView shows the named drawable at the left of the
 * text.
 */
package com.allevan.android.goevent.gcframework.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ixbetra.R;

import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.ItemView;

public class LinkItem extends TextItem {
    public String drawableName = null;

    public LinkItem() {
        this(null);
    }

    public LinkItem(String text) {
        this(text, null);
    }

    public LinkItem(String text, String drawablename) {
        super(text);
        drawableName = drawablename;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_link_list_item, parent);
    }

}
