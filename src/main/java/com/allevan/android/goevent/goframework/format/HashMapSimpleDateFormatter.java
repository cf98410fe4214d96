/*
 * Parses one map value as a date, time or date-time according to dateType. It appends the result
 * formatted either with a GCDateUtils.DateFormat or with a pattern string, and returns true only
 * when the formatted text is non-empty.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Returns a content of the form `<date formatted>`.
 */
public class HashMapSimpleDateFormatter extends HashMapFormatter {

    public static final int DATE = 0;
    public static final int TIME = 1;
    public static final int DATETIME = 2;

    private String column;
    private String pattern;
    private GCDateUtils.DateFormat dateFormat;
    /**
     * DATE and TIME select their own parsers; any other value, DATETIME included, parses as a
     * date-time.
     */
    private int dateType;

    public HashMapSimpleDateFormatter(String column, GCDateUtils.DateFormat dateFormat, int dateType) {
        this.column = column;
        this.dateFormat = dateFormat;
        this.dateType = dateType;
    }

    /**
     * Leaves dateFormat null, so format falls back to this pattern.
     */
    public HashMapSimpleDateFormatter(String column, String pattern, int dateType) {
        this.column = column;
        this.pattern = pattern;
        this.dateType = dateType;
    }

    @Override
    protected boolean format(Context context, StringBuilder builder, HashMap<String, String> input) {
        String dateText;

        if (dateFormat != null) {
            // A missing key passes null to the parser.
            dateText = GCDateUtils.formatDate(context, dateFormat, parseDate(dateType, input.get(column)));
        } else {
            dateText = GCDateUtils.formatDate(context, pattern, parseDate(dateType, input.get(column)));
        }
        // Empty output appends nothing, so a combining formatter can drop its separator.
        if (!TextUtils.isEmpty(dateText)) {
            builder.append(dateText);
            return true;
        }
        return false;
    }

    private static final Date parseDate(int dateType, String value) {
        final Date date;

        switch (dateType) {
            case DATE:
                date = GCSQLiteUtils.dateFromSQLiteDate(value);
                break;
            case TIME:
                date = GCSQLiteUtils.timeFromSQLiteDate(value);
                break;
            default:
                date = GCSQLiteUtils.datetimeFromSQLiteDate(value);
                break;
        }

        return date;
    }
}
