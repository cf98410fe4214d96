/*
 * Stand-in for GreenDroid's greendroid.widget.ItemAdapter (GreenDroid is on no registry), written from the app's calls:
 * a ListAdapter over a list of Items. Each class of item has its own view type, so that a list only hands a recycled
 * view back for an item of the class that view was made for.
 */
package greendroid.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

import greendroid.widget.item.Item;

public abstract class ItemAdapter extends BaseAdapter {

	private final Context context;
	private final List<Item> items;
	private final HashMap<Class<?>, Integer> viewTypes = new HashMap<>();

	public ItemAdapter(Context context, List<Item> items) {
		this.context = context;
		this.items = items;
		for (Item item : items) {
			if (!viewTypes.containsKey(item.getClass())) {
				viewTypes.put(item.getClass(), viewTypes.size());
			}
		}
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(1, viewTypes.size());
	}

	@Override
	public int getItemViewType(int position) {
		return viewTypes.get(items.get(position).getClass());
	}
}
