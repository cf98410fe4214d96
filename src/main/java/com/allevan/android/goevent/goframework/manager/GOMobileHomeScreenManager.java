/*
 * Reads home-screen feature entries from the MobileHomeScreen table into a date-sorted map plus
 * one undated default, then answers which feature applies at a given moment. One shared instance
 * is built on the first from call, which loads the table right away, and flush reloads it.
 * getCurrentHomeFeature picks the latest entry dated strictly before the given date, then the
 * undated default, then a built-in choice.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class GOMobileHomeScreenManager implements GOManager {

    private static GOMobileHomeScreenManager instance;

    private TreeMap<Date, String> featuresByDate;
    private String defaultFeature;

    private GOMobileHomeScreenManager(Context context) {
        loadHomeScreens(context);
    }

    private void loadHomeScreens(Context context) {
        TreeMap<Date, String> treeMap = new TreeMap<>();

        Cursor c = null;
        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();
        try {
            c = GCSQLiteUtils.rawQuery(db, "SELECT date_start, feature_url FROM MobileHomeScreen");
        } catch (Exception e) {
            Log.e(GOMobileHomeScreenManager.class.getSimpleName(),
                    "could not query home screen table");
        }
        if (c != null) {
            Date date;
            String feature;
            while (c.moveToNext()) {
                date = GCSQLiteUtils.datetimeFromSQLiteDate(c.getString(0));
                feature = c.getString(1);
                // Rows with an empty feature are skipped. A row whose date comes back null becomes
                // the default, and if several do, the last one read wins. Rows with the same date
                // also keep only the last one read.
                if (!TextUtils.isEmpty(feature)) {
                    if (date != null) {
                        treeMap.put(date, feature);
                    } else {
                        defaultFeature = feature;
                    }
                }
            }
            c.close();
        }

        // The map is swapped in only after the loop. If the query fails, the map stays empty and
        // every lookup falls through to the default.
        featuresByDate = treeMap;
    }

    public String getCurrentHomeFeature(Date date) {
        String feature = null;
        for (Map.Entry<Date, String> entry : featuresByDate.entrySet()) {
            // Keys iterate in ascending order, so the loop stops at the first entry not strictly
            // before date. Example: with Jan 1 set to "shows" and Mar 1 set to "maps", Feb 10
            // gives "shows", while exactly Jan 1 gives nothing and falls back.
            if (entry.getKey().before(date)) {
                feature = entry.getValue();
            } else {
                break;
            }
        }

        if (feature == null) {
            if (defaultFeature != null) {
                feature = defaultFeature;
            } else {
                // Taking index 0 of the split list yields "discover".
                feature = "discover,shows,artists,maps,tickets,playlist,network,infos".split(",")[0];
            }
        }

        return feature;
    }

    public static GOMobileHomeScreenManager from(Context context) {
        if (instance == null) {
            instance = new GOMobileHomeScreenManager(context);
        }

        return instance;
    }

    @Override
    public void flush(Context context) {
        loadHomeScreens(context);
    }

}
