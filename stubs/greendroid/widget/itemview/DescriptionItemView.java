/*
 * Stand-in for GreenDroid's greendroid.widget.itemview.DescriptionItemView (GreenDroid is on no registry): the view
 * of a DescriptionItem, which shows its text.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;

public class DescriptionItemView extends TextItemView {

	public DescriptionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
