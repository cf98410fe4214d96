package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * Base for formatters that build text from the cursor's current row. append reports whether it
 * wrote anything, which combined formatters rely on.
 */
public abstract class CursorFormatter {

    /**
     * Clears the given builder and writes the dynamically formatted content into it.
     */
    public StringBuilder set(Context context, StringBuilder builder, Cursor cursor) {
        // The result of append is dropped here; an empty builder afterwards means nothing was
        // written.
        builder.setLength(0);
        append(context, builder, cursor);
        return builder;
    }

    /**
     * Appends a dynamically formatted content to an existing StringBuilder.
     */
    protected abstract boolean append(Context context, StringBuilder builder, Cursor cursor);
}
