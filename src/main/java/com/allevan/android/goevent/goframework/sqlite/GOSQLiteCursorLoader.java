/*
 * Loads a raw SQL query on a background thread into a Cursor and manages that cursor's lifetime
 * across loader start, stop, cancel and reset. Each constructor fills the sort-order and
 * tag-filter placeholders in the query text. storeQuery then strips any placeholder still left and
 * keeps the query and its arguments. loadInBackground runs them against the shared database from
 * GOSQLiteProvider. deliverResult, onStartLoading and onReset share lastCursor to hand out the
 * newest cursor and close the one it replaces.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

public class GOSQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    /**
     * Most recently delivered cursor. It is closed when a newer cursor replaces it, or on reset if
     * autocloseOnReset holds.
     */
    Cursor lastCursor;
    String query = null;
    String[] queryArgs = null;
    boolean autocloseOnReset = true;

    public GOSQLiteCursorLoader(Context context, String query, ListTagFormatter tagFormatter, final boolean willBeRemoved, final String sortKey, final String[] queryArgs) {
        super(context);
        if (tagFormatter!=null) {
            // The formatter rewrites the tag-filter part of the query before the sort key is
            // substituted below.
            query = tagFormatter.replaceTagFilterInRequest(query, willBeRemoved);
        }
        if (query != null) {
            // replaceAll reads the placeholder as a regex and sortKey as a replacement string, so
            // a '$' or '\' in sortKey is read as a group reference or an escape.
            query = query.replaceAll(SQLiteKeys.SORT_ORDER_KEY, sortKey);
        }
        this.storeQuery(context, query, queryArgs);
    }

    public GOSQLiteCursorLoader(Context context, String query, ListTagFormatter tagFormatter, final boolean willBeRemoved, final String[] queryArgs) {
        super(context);
        if (tagFormatter!=null) {
            query = tagFormatter.replaceTagFilterInRequest(query, willBeRemoved);
        }
        this.storeQuery(context, query, queryArgs);
    }

    public GOSQLiteCursorLoader(Context context, String query, String sortKey, String tagFilter, String[] queryArgs) {
        super(context);
        if (query != null) {
            query = query.replaceAll(SQLiteKeys.SORT_ORDER_KEY, sortKey).replaceAll(SQLiteKeys.TAG_FILTER_KEY, tagFilter);
        }
        this.storeQuery(context, query, queryArgs);
    }



    public GOSQLiteCursorLoader(Context context, String query, String sortKey, String[] queryArgs) {
        super(context);
        if (query != null) {
            query = query.replaceAll(SQLiteKeys.SORT_ORDER_KEY, sortKey);
        }
        this.storeQuery(context, query, queryArgs);
    }

    public GOSQLiteCursorLoader(Context context, String query, String[] queryArgs) {
        super(context);
        this.storeQuery(context, query, queryArgs);
    }

    private void storeQuery(final Context context, String query, final String[] queryArgs) {
        if (query != null) {
            if (query.contains(SQLiteKeys.SORT_ORDER_KEY)) {
                // Any placeholder that no constructor filled is removed. For example, "SELECT *
                // FROM Show ##SORT_ORDER##" with no sort key runs as "SELECT * FROM Show ".
                query = query.replaceAll(SQLiteKeys.SORT_ORDER_KEY, "");
            }
            if (query.contains(SQLiteKeys.TAG_FILTER_KEY)) {
                query = query.replaceAll(SQLiteKeys.TAG_FILTER_KEY, "");
            }
        }
        this.query = query;
        this.queryArgs = queryArgs;
    }

    @Override
    public Cursor loadInBackground() {
        // Runs on the loader's worker thread and uses the provider's single database, which may be
        // reopened or installed by getDatabase.
        Cursor cursor = GOSQLiteProvider.getInstance(getContext()).getDatabase().rawQuery(this.query, this.queryArgs);
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // After reset nothing will receive the cursor, so it is closed here.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The old cursor is closed only after the new one has been delivered, so the consumer is
        // never left holding a closed cursor. The identity check stops a redelivered lastCursor
        // from closing itself.
        Cursor oldCursor = lastCursor;
        lastCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached cursor is handed back at once. A new query runs only when content has changed
        // or nothing has been loaded yet.
        if (lastCursor != null) {
            deliverResult(lastCursor);
        }
        if (takeContentChanged() || lastCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        super.onCanceled(cursor);
        // A cursor from a cancelled load is never delivered, so it is released here.
        onReleaseResources(cursor);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (lastCursor != null) {
            onReleaseResources(lastCursor);
        }
        lastCursor = null;
    }

    protected void onReleaseResources(Cursor cursor) {
        // With autocloseOnReset false, cancelled and reset cursors stay open for whoever holds
        // them. deliverResult still closes replaced cursors either way.
        if (cursor != null && !cursor.isClosed() && autocloseOnReset) {
            cursor.close();
        }
    }

    public void setAutocloseOnReset(final boolean autoclose) {
        autocloseOnReset = autoclose;
    }

}
