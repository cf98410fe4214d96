package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;

/**
 * Callers pass a cursor already positioned on the row; 0 means no color.
 */
public interface ListCellTagFormatter {

    /**
     * Get the tag color for the current item
     *
     * @param c The cursor that points to the current item
     * @return The color in resource or 0 in case of error or if there is no color.
     */
    public int getTagColorForCurrentItem(final Context context, final Cursor c);

}
