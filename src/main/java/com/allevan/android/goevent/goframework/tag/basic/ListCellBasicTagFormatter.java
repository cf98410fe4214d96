/*
 * Picks the color for a list cell from its cursor row: it splits the Tags column into ids and
 * returns the color of the first id that the tag manager knows for the row's TagType.
 */
package com.allevan.android.goevent.goframework.tag.basic;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

public class ListCellBasicTagFormatter implements ListCellTagFormatter {

    @Override
    public int getTagColorForCurrentItem(final Context context, final Cursor current) {
        final String allTags = GCCursor.getString(current, "Tags");
        final int tagType = GCCursor.getInt(current, "TagType");
        final int[] tags = TagUtils.splitTagColumn(allTags);
        // Stays 0 when the column gives no ids or no id resolves, e.g. ids 4 and 9 both unknown
        // give 0.
        int color = 0;
        if (tags != null) {
            for (int tag : tags) {
                final GOTagManager.Tag realTag = GOTagManager.from(context)
                                                             .getTag(tagType, tag);
                if (realTag != null) {
                    color = realTag.color;
                    break;
                }
            }
        }
        return color;
    }
}
