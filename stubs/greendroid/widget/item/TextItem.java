/*
 * Stand-in for GreenDroid's greendroid.widget.item.TextItem (GreenDroid is on no registry): an Item with a text.
 */
package greendroid.widget.item;

public abstract class TextItem extends Item {

	public String text;

	public TextItem(String text) {
		this.text = text;
	}
}
