/*
 * Appends a quantity string chosen by the integer in one Cursor column; for example, a value of 3
 * calls getStringQuantity(pluralCode, 3, 3).
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * Returns a content retrieved from the given column.
 */
public class CursorSimplePluralStringFormatter extends CursorFormatter {

    private String column;
    private int pluralCode;

    public CursorSimplePluralStringFormatter(String column, int pluralCode) {
        this.column = column;
        this.pluralCode = pluralCode;
    }

    @Override protected boolean append(Context context, StringBuilder builder, Cursor cursor) {
        final int columnIndex = cursor.getColumnIndex(column);

        // A missing column or a NULL value writes nothing and returns false, so NULL is never read
        // as a number.
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            int code = cursor.getInt(columnIndex);
            builder.append(GOTextManager.from(context).getStringQuantity(pluralCode, code, code));
            return true;
        }

        return false;
    }
}
