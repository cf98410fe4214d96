package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind {@link UserDataProvider}.
 */
public class UserDataDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "userdata.db";
    private static final int DATABASE_VERSION = 1;

    interface Tables {
        String FAVORITE_ACTIONS = "FavoriteActions";
        String RECOMMENDATIONS = "Recommendations";
        String RECOMMENDATIONS_FROMS = "RecommendationsFroms";
    }

    public UserDataDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The last action on an object replaces the previous one: the rows with added = 1 are the current favourites
        db.execSQL("CREATE TABLE " + Tables.FAVORITE_ACTIONS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "object_id INTEGER NOT NULL, "
                + "type INTEGER NOT NULL, "
                + "timestamp INTEGER, "
                + "added INTEGER, "
                + "must_sync INTEGER, "
                + "UNIQUE (object_id, type) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.RECOMMENDATIONS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "object_id INTEGER, "
                + "type INTEGER, "
                + "title TEXT, "
                + "score REAL, "
                + "perfect_match INTEGER, "
                + "photo_suffix TEXT)");

        // What led to a recommendation: a favourite (id, type) or another origin such as a Facebook like
        db.execSQL("CREATE TABLE " + Tables.RECOMMENDATIONS_FROMS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, "
                + "origin TEXT, "
                + "id INTEGER, "
                + "type INTEGER, "
                + "recommended_id INTEGER, "
                + "recommended_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVORITE_ACTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RECOMMENDATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RECOMMENDATIONS_FROMS);
        onCreate(db);
    }

    public static void delete(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
