package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Combine columns concatenated (using '-' for link). Empty values are skipped and a separator
 * is added only when the builder already holds content.
 */
public class CursorStringFormatter extends CursorFormatter {

    private String[] columns;

    public CursorStringFormatter(String[] columns) {
        this.columns = columns;
    }

    @Override protected boolean append(Context context, StringBuilder builder, Cursor cursor) {
        int i = 0;
        int lastWritten = -1;

        for (String column : columns) {
            int columnIndex = cursor.getColumnIndex(column);

            if (columnIndex != -1) {
                String value = cursor.getString(columnIndex);

                if (!TextUtils.isEmpty(value)) {
                    if (builder.length() > 0) {
                        builder.append(separator(lastWritten, i));
                    }
                    lastWritten = i;
                    builder.append(value);
                }
            }
            i++;
        }

        return lastWritten != -1;
    }

    private Object separator(int index1, int index2) {
        return " - ";
    }
}
