/*
 * Stand-in for GreenDroid's greendroid.widget.itemview.TextItemView (GreenDroid is on no registry): a TextView that
 * shows the text of a TextItem.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;

public class TextItemView extends TextView implements ItemView {

	public TextItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void prepareItemView() {
	}

	@Override
	public void setObject(Item item) {
		setText(((TextItem) item).text);
	}
}
