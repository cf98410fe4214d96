/*
 * Joins values from a string map into one line with " - " between pieces. Map keys and nested
 * HashMapFormatter instances are both taken from the objects array, and entries of other types are
 * skipped. It returns true once any piece is written.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Combine several sub-formatter (using '-' for link).
 */
public class HashMapCombinedFormatter extends HashMapFormatter {

    private Object[] objects;

    public HashMapCombinedFormatter(Object[] objects) {
        this.objects = objects;
    }

    @Override protected boolean format(Context context, StringBuilder builder, HashMap<String, String> input) {
        int lastWritten = -1;
        int i = 0;

        for (Object object : objects) {
            if (object instanceof String) {
                final String columnName = (String) object;
                final String value = input.get(columnName);

                // A missing key gives null, which TextUtils.isEmpty treats as empty, so it is
                // skipped.
                if (!TextUtils.isEmpty(value)) {
                    if (builder.length() > 0) {
                        builder.append(separator(lastWritten, i));
                    }

                    lastWritten = i;
                    builder.append(value);
                }

                i++;
            } else if (object instanceof HashMapFormatter) {
                final HashMapFormatter formatter = (HashMapFormatter) object;

                // The separator is written before the nested formatter runs, and mark lets the
                // builder be cut back to drop it when the formatter adds nothing. For example,
                // "Paris" followed by an empty date stays "Paris", not "Paris - ".
                final int mark = builder.length();
                if (builder.length() > 0) {
                    builder.append(separator(lastWritten, i));
                }

                final int start = builder.length();
                if (formatter.format(context, builder, input)) {
                    lastWritten = i;
                }
                if (builder.length() == start) {
                    builder.setLength(mark);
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
