package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stores the favourite actions that GOAccountManager syncs with the account server, and the recommendations
 * that MusicRecommenderService receives.
 */
public class UserDataProvider extends ContentProvider {

    private static final int FAVORITE_ACTIONS = 1;
    private static final int RECOMMENDATIONS = 2;
    private static final int RECOMMENDATIONS_FROMS = 3;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(UserDataContract.CONTENT_AUTHORITY, UserDataContract.PATH_FAVORITE_ACTIONS, FAVORITE_ACTIONS);
        URI_MATCHER.addURI(UserDataContract.CONTENT_AUTHORITY, UserDataContract.PATH_RECOMMENDATIONS, RECOMMENDATIONS);
        URI_MATCHER.addURI(UserDataContract.CONTENT_AUTHORITY, UserDataContract.PATH_RECOMMENDATIONS_FROMS, RECOMMENDATIONS_FROMS);
    }

    /** A recommendation as MusicRecommenderResultsFragment reads it: perfect matches first, with what led to it. */
    private static final String RECOMMENDATIONS_QUERY = "SELECT r.object_id AS _id, r.type AS Type, r.title AS Title, "
            + "r.perfect_match AS PerfectMatch, r.photo_suffix AS PhotoSuffix, r.score AS Score, "
            + "(SELECT GROUP_CONCAT(f.title, ', ') FROM " + UserDataDatabase.Tables.RECOMMENDATIONS_FROMS + " f "
            + "WHERE f.recommended_id = r.object_id AND f.recommended_type = r.type) AS ReferencedBy "
            + "FROM " + UserDataDatabase.Tables.RECOMMENDATIONS + " r";

    private UserDataDatabase database;

    @Override
    public boolean onCreate() {
        database = new UserDataDatabase(getContext());
        return true;
    }

    private static String getTable(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case FAVORITE_ACTIONS:
                return UserDataDatabase.Tables.FAVORITE_ACTIONS;
            case RECOMMENDATIONS:
                return UserDataDatabase.Tables.RECOMMENDATIONS;
            case RECOMMENDATIONS_FROMS:
                return UserDataDatabase.Tables.RECOMMENDATIONS_FROMS;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor;
        if (URI_MATCHER.match(uri) == RECOMMENDATIONS) {
            cursor = db.query("(" + RECOMMENDATIONS_QUERY + ")", projection, selection, selectionArgs, null, null,
                    sortOrder != null ? sortOrder : "PerfectMatch DESC, Score DESC");
        } else {
            cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.getWritableDatabase().insert(getTable(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, null, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
