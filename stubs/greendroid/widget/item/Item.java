/*
 * Stand-in for GreenDroid's greendroid.widget.item.Item (GreenDroid is on no registry), written from the app's calls:
 * one row of an ItemAdapter, which makes the ItemView that shows it.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;

public abstract class Item {

	private Object tag;

	/** Makes a view that can show this item (and the other items of its class). */
	public abstract ItemView newView(Context context, ViewGroup parent);

	/** Inflates the layout, whose root view is an ItemView. */
	public static ItemView createCellFromXml(Context context, int layoutID, ViewGroup parent) {
		return (ItemView) LayoutInflater.from(context).inflate(layoutID, parent, false);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
