/*
 * Appends the map value stored under one key unchanged.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Returns a content retrieved from the given column.
 */
public class HashMapSimpleStringFormatter extends HashMapFormatter {

    private String column;

    public HashMapSimpleStringFormatter(String column) {
        this.column = column;
    }

    @Override protected boolean format(Context context, StringBuilder builder, HashMap<String, String> input) {
        String value = input.get(column);

        // A missing key yields null; null and empty values write nothing and return false.
        if (!TextUtils.isEmpty(value)) {
            builder.append(value);
            return true;
        }

        return false;
    }
}
