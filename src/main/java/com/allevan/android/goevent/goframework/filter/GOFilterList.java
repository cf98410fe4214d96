/*
 * Serializable holder for one filter: its short and long titles, the selectable items, the
 * currently chosen item and a colour-display flag. The picker passes it whole through fragment
 * arguments and result Intents.
 */
package com.allevan.android.goevent.goframework.filter;

import java.io.Serializable;
import java.util.List;

public class GOFilterList implements Serializable {

    private String title;
    private String longTitle;
    /**
     * Stored by reference, not copied; the runtime list must itself be serializable for the holder
     * to serialize.
     */
    private List<? extends GOFilterPickerItem> items;
    /**
     * Null until an item is chosen; the picker treats null as the "all" row being selected.
     */
    private GOFilterPickerItem currentItem;
    private Boolean displayItemColor;

    public GOFilterList(String title, String longTitle, List<? extends GOFilterPickerItem> items) {
        this.title = title;
        this.longTitle = longTitle;
        this.items = items;
        this.displayItemColor = true;
    }

    public String getTitle() {
        return title;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public List<? extends GOFilterPickerItem> getItems() {
        return items;
    }

    public GOFilterPickerItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(GOFilterPickerItem currentItem) {
        this.currentItem = currentItem;
    }

    public void setDisplayItemColor(Boolean displayItemColor) {
        this.displayItemColor = displayItemColor;
    }

    public Boolean getDisplayItemColor() {
        return this.displayItemColor;
    }
}
