package com.allevan.android.goevent.goframework.sqlite;

/**
 * Placeholder markers that GOSQLiteCursorLoader fills in query text, or strips when left unfilled.
 */
public interface SQLiteKeys {
    public static final String SORT_ORDER_KEY = "##SORT_ORDER##";
    public static final String TAG_FILTER_KEY = "##TAG_FILTER##";
}
