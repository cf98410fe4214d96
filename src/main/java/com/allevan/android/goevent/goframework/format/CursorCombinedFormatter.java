/*
 * Joins values from a Cursor row into one line with " - " between pieces. The objects array mixes
 * column names, whose non-empty text is appended directly, and nested CursorFormatter instances,
 * which append their own text. Entries of any other type are skipped. It returns true when at
 * least one piece was written.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Combine several sub-formatter (using '-' for link).
 */
public class CursorCombinedFormatter extends CursorFormatter {

    private Object[] objects;

    public CursorCombinedFormatter(Object[] objects) {
        this.objects = objects;
    }

    @Override public boolean append(Context context, StringBuilder builder, Cursor cursor) {
        int lastWritten = -1;
        int i = 0;

        for (Object object : objects) {
            if (object instanceof String) {
                final String columnName = (String) object;
                int columnIndex = cursor.getColumnIndex(columnName);

                if (columnIndex != -1) {
                    final String value = cursor.getString(columnIndex);

                    if (!TextUtils.isEmpty(value)) {
                        if (builder.length() > 0) {
                            // A separator is added whenever the builder already holds text,
                            // including text written before this call.
                            builder.append(separator(lastWritten, i));
                        }

                        lastWritten = i;
                        builder.append(value);
                    }
                }

                i++;
            } else if (object instanceof CursorFormatter) {
                final CursorFormatter formatter = (CursorFormatter) object;
                final int start = builder.length();

                // The nested formatter writes first, and the separator is inserted at its starting
                // point afterwards, only if it wrote something and text came before it. For
                // example, "Paris" followed by "12 May" gives "Paris - 12 May".
                if (formatter.append(context, builder, cursor)) {
                    final int end = builder.length();

                    if (start > 0 && start < end) {
                        builder.insert(start, separator(i, i));
                    }

                    lastWritten = i;
                }

                i++;
            }
        }

        return lastWritten != -1;
    }

    private String separator(int index1, int index2) {
        return " - ";
    }
}
