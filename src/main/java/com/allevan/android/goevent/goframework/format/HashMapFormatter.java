package com.allevan.android.goevent.goframework.format;

import android.content.Context;

import java.util.HashMap;

/**
 * Reads values from a map keyed by column name. Here the public append clears and format appends,
 * the reverse of the method names in CursorFormatter.
 */
public abstract class HashMapFormatter {

    /**
     * Clears the given builder and writes the dynamically formatted content into it.
     */
    public StringBuilder append(Context context, StringBuilder builder, HashMap<String, String> input) {
        // The result of format is dropped; an empty builder afterwards means nothing was written.
        builder.setLength(0);
        format(context, builder, input);
        return builder;
    }

    /**
     * Appends a dynamically formatted content to an existing StringBuilder.
     */
    protected abstract boolean format(Context context, StringBuilder builder, HashMap<String, String> input);
}
