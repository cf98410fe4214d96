package com.allevan.android.goevent.modules.timeline;

/**
 * Simple data object holding data for row and column headers: the id of what the header stands for (a venue, an
 * hour's timestamp) and its text.
 * 
 */
public class HeaderContent {

    public int    id;
    public String value;

    public HeaderContent(final int id, final String text) {
        this.id = id;
        value = text;
    }
}
