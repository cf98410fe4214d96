package com.allevan.android.goevent.gcframework.widget.itemview;

import greendroid.widget.itemview.ItemView;

/**
 * Item view supporting position set
 */
public interface ItemViewPositionable extends ItemView {
    /**
     * Lets the owner pass the item's position to the view.
     */
    public void setPosition(int position);
}
