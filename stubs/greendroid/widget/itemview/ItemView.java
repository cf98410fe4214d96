/*
 * Stand-in for GreenDroid's greendroid.widget.itemview.ItemView (GreenDroid is on no registry): the view of an Item.
 */
package greendroid.widget.itemview;

import greendroid.widget.item.Item;

public interface ItemView {

	/** Called once, after the view is made: finds the child views. */
	void prepareItemView();

	/** Shows the item (a view is reused for every item of one class). */
	void setObject(Item item);
}
