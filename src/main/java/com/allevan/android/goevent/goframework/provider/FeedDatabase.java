package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind {@link FeedProvider}: the items of the RSS and news feeds, and the tweets.
 */
public class FeedDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "feed.db";
    private static final int DATABASE_VERSION = 1;

    interface Tables {
        String RSS = "Rss";
        String TWEETS = "Tweets";
    }

    public FeedDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the hash of the item's link (or title): a feed read again keeps one row per item
        db.execSQL("CREATE TABLE " + Tables.RSS + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "title TEXT, "
                + "subtitle TEXT, "
                + "content TEXT, "
                + "content_url TEXT, "
                + "image_url TEXT, "
                + "thumbnail_url TEXT, "
                + "date TEXT, "
                + "priority INTEGER, "
                + "rss_type INTEGER)");

        // _id is the tweet's id; stream_broken = 1 on a stored tweet that a newer fetch did not reach: tweets may be missing above it
        db.execSQL("CREATE TABLE " + Tables.TWEETS + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "user_id INTEGER, "
                + "user_name TEXT, "
                + "text TEXT, "
                + "created_at TEXT, "
                + "profile_image_url TEXT, "
                + "stream_broken INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RSS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TWEETS);
        onCreate(db);
    }

    public static void delete(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
