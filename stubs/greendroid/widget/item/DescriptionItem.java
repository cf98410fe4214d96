/*
 * Stand-in for GreenDroid's greendroid.widget.item.DescriptionItem (GreenDroid is on no registry): a TextItem whose
 * text is a description.
 */
package greendroid.widget.item;

public abstract class DescriptionItem extends TextItem {

	public DescriptionItem(String description) {
		super(description);
	}
}
