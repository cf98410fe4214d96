package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind {@link MultimediaProvider}: photo albums, their photos, and videos.
 */
public class MultimediaDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "multimedia.db";
    private static final int DATABASE_VERSION = 1;

    interface Tables {
        String ALBUMS = "Albums";
        String PHOTOS = "Photos";
        String VIDEOS = "Videos";
    }

    public MultimediaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // goevent_id is the server's id; the local _id is the album_id of its photos
        db.execSQL("CREATE TABLE " + Tables.ALBUMS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "goevent_id TEXT UNIQUE, "
                + "title TEXT, "
                + "subtitle TEXT, "
                + "image_url TEXT, "
                + "can_upload INTEGER, "
                + "can_comment INTEGER, "
                + "nb_photos INTEGER, "
                + "sort_order INTEGER)");

        db.execSQL("CREATE TABLE " + Tables.PHOTOS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "goevent_id TEXT, "
                + "title TEXT, "
                + "author TEXT, "
                + "image_url TEXT, "
                + "thumbnail_url TEXT, "
                + "datetime TEXT, "
                + "album_id INTEGER, "
                + "sort_order INTEGER)");

        db.execSQL("CREATE TABLE " + Tables.VIDEOS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "goevent_id INTEGER, "
                + "title TEXT, "
                + "copyright TEXT, "
                + "video_url TEXT, "
                + "thumbnail_url TEXT, "
                + "datetime TEXT, "
                + "sort_order INTEGER, "
                + "hosted_by INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ALBUMS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PHOTOS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.VIDEOS);
        onCreate(db);
    }

    public static void delete(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
