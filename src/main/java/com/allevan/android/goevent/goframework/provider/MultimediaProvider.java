package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the photo albums, the photos of each album and the videos that AlbumsService, PhotosService and
 * VideosService fetch. Each fetch brings the whole list, which replaces the stored one.
 */
public class MultimediaProvider extends ContentProvider {

    private static final int ALBUMS = 1;
    private static final int ALBUM_PHOTOS = 2;
    private static final int VIDEOS = 3;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String authority = MultimediaContract.CONTENT_AUTHORITY;
        URI_MATCHER.addURI(authority, MultimediaContract.PATH_ALBUMS, ALBUMS);
        URI_MATCHER.addURI(authority, MultimediaContract.PATH_ALBUMS + "/#/" + MultimediaContract.PATH_PHOTOS, ALBUM_PHOTOS);
        URI_MATCHER.addURI(authority, MultimediaContract.PATH_VIDEOS, VIDEOS);
    }

    private MultimediaDatabase database;

    @Override
    public boolean onCreate() {
        database = new MultimediaDatabase(getContext());
        return true;
    }

    private static String getTable(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ALBUMS:
                return MultimediaDatabase.Tables.ALBUMS;
            case ALBUM_PHOTOS:
                return MultimediaDatabase.Tables.PHOTOS;
            case VIDEOS:
                return MultimediaDatabase.Tables.VIDEOS;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    /** The photos of an album URI are the rows of its album_id. */
    private static String getSelection(Uri uri, String selection) {
        if (URI_MATCHER.match(uri) == ALBUM_PHOTOS) {
            return DatabaseUtils.concatenateWhere("album_id=" + Long.parseLong(uri.getPathSegments().get(1)), selection);
        }
        return selection;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database.getReadableDatabase().query(getTable(uri), projection, getSelection(uri, selection), selectionArgs, null, null, sortOrder);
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
        db.beginTransaction();
        try {
            if (URI_MATCHER.match(uri) == ALBUMS) {
                // An album keeps its local _id, which its photos refer to
                List<String> goeventIds = new ArrayList<String>();
                for (ContentValues value : values) {
                    String goeventId = value.getAsString("goevent_id");
                    goeventIds.add(goeventId);
                    if (db.update(table, value, "goevent_id=?", new String[]{goeventId}) == 0) {
                        db.insert(table, null, value);
                    }
                }
                String gone = "goevent_id NOT IN (" + makePlaceholders(goeventIds.size()) + ")";
                String[] ids = goeventIds.toArray(new String[0]);
                db.delete(MultimediaDatabase.Tables.PHOTOS, "album_id IN (SELECT _id FROM " + table + " WHERE " + gone + ")", ids);
                db.delete(table, gone, ids);
            } else {
                db.delete(table, getSelection(uri, null), null);
                for (ContentValues value : values) {
                    db.insert(table, null, value);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    private static String makePlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(getTable(uri), values, getSelection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(getTable(uri), getSelection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
