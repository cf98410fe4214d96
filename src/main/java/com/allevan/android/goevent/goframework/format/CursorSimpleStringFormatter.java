/*
 * Appends the text of one Cursor column unchanged.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Returns a content retrieved from the given column.
 */
public class CursorSimpleStringFormatter extends CursorFormatter {

    private String column;

    public CursorSimpleStringFormatter(String column) {
        this.column = column;
    }

    @Override protected boolean append(Context context, StringBuilder builder, Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(column);

        // getColumnIndex gives -1 for a column the cursor lacks; that case, like a null or empty
        // value, writes nothing and returns false.
        if (columnIndex != -1) {
            String value = cursor.getString(columnIndex);

            if (!TextUtils.isEmpty(value)) {
                builder.append(value);
                return true;
            }
        }

        return false;
    }
}
