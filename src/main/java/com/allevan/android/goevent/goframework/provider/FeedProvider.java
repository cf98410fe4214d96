package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stores the items of the RSS and news feeds ({@link FeedContract.Rss}) and the tweets ({@link FeedContract.Tweets})
 * that RssService and TwitterService fetch.
 */
public class FeedProvider extends ContentProvider {

    public interface RssQuery {
        String[] PROJECTION = {"_id", "title", "subtitle", "thumbnail_url", "image_url", "content", "content_url", "rss_type", "date", "priority"};
    }

    public interface TwitterQuery {
        String[] PROJECTION = {"_id", "user_name", "user_id", "text", "created_at", "profile_image_url", "stream_broken"};
    }

    private static final int RSS = 1;
    private static final int TWEETS = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(FeedContract.CONTENT_AUTHORITY, FeedContract.PATH_RSS, RSS);
        URI_MATCHER.addURI(FeedContract.CONTENT_AUTHORITY, FeedContract.PATH_TWEETS, TWEETS);
    }

    private FeedDatabase database;

    @Override
    public boolean onCreate() {
        database = new FeedDatabase(getContext());
        return true;
    }

    private static String getTable(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case RSS:
                return FeedDatabase.Tables.RSS;
            case TWEETS:
                return FeedDatabase.Tables.TWEETS;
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
        Cursor cursor = database.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.getWritableDatabase().insertWithOnConflict(getTable(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * Items are keyed by their _id: a known item is updated, a new one added.
     * @return the number of new items (shown to the user as "n new items")
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        int newItems = 0;
        db.beginTransaction();
        try {
            boolean tweets = table.equals(FeedDatabase.Tables.TWEETS);
            long newestStoredTweet = tweets ? DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), 0) FROM " + table, null) : 0;
            boolean reachesStoredTweets = false;
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    db.update(table, value, "_id=?", new String[]{value.getAsString("_id")});
                    reachesStoredTweets = true;
                } else {
                    newItems++;
                }
            }
            // The fetch (30 tweets at most) did not reach the tweets already stored: some may be missing in between
            if (tweets && newestStoredTweet != 0 && newItems > 0 && !reachesStoredTweets) {
                ContentValues broken = new ContentValues();
                broken.put("stream_broken", 1);
                db.update(table, broken, "_id=?", new String[]{String.valueOf(newestStoredTweet)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return newItems;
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
