package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Combine columns concatenated (using '-' for link). Empty values are skipped and a separator
 * is added only when the builder already holds content.
 */
public class HashMapStringFormatter extends HashMapFormatter {

    private String[] columns;

    public HashMapStringFormatter(String[] columns) {
        this.columns = columns;
    }

    /**
     * A separator goes before each non-empty value whenever the builder already has text,
     * including text from before this call. With a="X", b="" and c="Z" on an empty builder the
     * result is "X - Z".
     */
    @Override protected boolean format(Context context, StringBuilder builder, HashMap<String, String> input) {
        int i = 0;
        int lastWritten = -1;

        for (String column : columns) {
            String value = input.get(column);

            if (!TextUtils.isEmpty(value)) {
                if (builder.length() > 0) {
                    builder.append(separator(lastWritten, i));
                }

                lastWritten = i;
                builder.append(value);
            }

            i++;
        }

        return lastWritten != -1;
    }

    private Object separator(int index1, int index2) {
        return " - ";
    }
}
