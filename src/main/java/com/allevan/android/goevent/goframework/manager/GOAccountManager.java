/*
 * Keeps the signed-in user's account state in shared preferences and syncs favorite actions
 * between the FavoriteActions provider table and a server. Each local favorite change becomes a
 * row with must_sync = 1, or waits in memory while favoritesLocked is set. startFavoritesSync sets
 * that lock and starts FavoritesSyncService. onGCAccountServerFavoritesAnswer replaces the table
 * with the server's list, writes the waiting rows and rebuilds GOFavoriteManager's favorites, and
 * unlockFavoritesAfterSync releases the lock. Friends' favorites refresh through
 * FriendsFavoritesService, guarded by a flag that friendsFavoritesUpdated or
 * friendsFavoritesUpdateFailed clears, and registered listeners hear of logins and friends
 * updates.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.provider.UserDataContract.FavoriteActions;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;
import com.allevan.android.goevent.modules.base.favorites.FriendsFavoritesService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager that handles a link between a Facebook user and a GCEvent user
 */
public class GOAccountManager implements GOManager {

    /**
     * Used only to test whether any row exists.
     */
    private static final String[] idProjection = new String[]{"_id"};

    /**
     * Column order matters: computeFavoriteActionsJSON reads indexes 0 to 3 as object id, type,
     * timestamp and added.
     */
    private static final String[] favoriteActionProjection = new String[]{"object_id", "type", "timestamp", "added", "must_sync"};
    /**
     * rebuildLocalFavorites reads index 1 as the type and index 0 as the object id.
     */
    private static final String[] favoriteKeyProjection = new String[]{"object_id", "type"};
    private static final String JSON_OBJECT_TAG = "object_type";
    private static final String JSON_OBJECT_ID_TAG = "object_id";
    private static final String JSON_OBJECT_DELTA_TAG = "delta";
    private static final String JSON_OBJECT_IS_FAVORITE_TAG = "is_favorite";

    /**
     * Created lazily by from and shared by every later caller.
     */
    private static GOAccountManager instance = null;

    private static final String USER_JSON = "user_json";
    private static final String USER_UPID = "upid";
    private static final String USER_SYNC_TIME = "sync_time";

    private Context context;
    private SharedPreferences userPrefs;
    private SharedPreferences friendsPrefs;
    /**
     * Copied from each update call and read after a server answer to decide whether to force a
     * friends refresh as well.
     */
    private Boolean updateFriendsFavoritesOnSync;

    /**
     * Changes made while a sync holds the lock; they are written to the table by
     * flushQueuedFavoriteActions.
     */
    private ArrayList<ContentValues> pendingFavoriteActions = new ArrayList<ContentValues>();
    /**
     * True from the moment startFavoritesSync launches the service until unlockFavoritesAfterSync;
     * while set, new syncs are not started.
     */
    private boolean favoritesLocked = false;
    private boolean friendsFavoritesSyncing = false;
    /**
     * In-memory mirror of whether the table holds rows with must_sync = 1, seeded by the
     * constructor's query.
     */
    private boolean favoriteActionsPending = false;

    private List<AccountManagerListener> listeners;

    //======================================================
    //  Static methods and others from GOManager
    //======================================================
    private GOAccountManager(Context context) {
        // The single instance outlives any caller, so it keeps the application context rather than
        // the one passed in.
        this.context = context.getApplicationContext();
        userPrefs = this.context.getSharedPreferences(GOUtils.getGcUser(), Context.MODE_PRIVATE);
        friendsPrefs = context.getSharedPreferences(GOUtils.getFiendsFavoritePrefsKey(), Context.MODE_PRIVATE);
        Cursor favoriteActionsCursor = this.context.getContentResolver().query(FavoriteActions.CONTENT_URI, idProjection, "must_sync = 1 ", null, null);
        if (favoriteActionsCursor != null) {
            // moveToFirst is true only when at least one row still needs syncing.
            this.favoriteActionsPending = favoriteActionsCursor.moveToFirst();
            favoriteActionsCursor.close();
        }

        this.listeners = new ArrayList<AccountManagerListener>();
    }

    public static GOAccountManager from(Context context) {
        // Only the first caller's context is used; later ones are ignored.
        if (instance == null) instance = new GOAccountManager(context);
        return instance;
    }

    public String getGCUserJSON() {
        // Returns an empty string when no credentials have been stored.
        return userPrefs.getString(USER_JSON, "");
    }

    @Override
    public void flush(Context context) {
    }

    //======================================================
    //  user projectId handling
    //======================================================

    public void setFacebookUserId(String userFacebookId, String token) {

        // encode data on Base 64
        String encodedData = encodeFacebookCredentials(userFacebookId, token);

        // store result
        SharedPreferences.Editor prefsEditor = userPrefs.edit();
        prefsEditor.putString(USER_JSON, encodedData);
        // commit writes synchronously, so the value is on disk when the method returns.
        prefsEditor.commit();

    }

    private static String encodeFacebookCredentials(String userFacebookId, String token) {
        String encodedData = null;
        // The credentials go into a small JSON object, which is then Base64 encoded with DEFAULT
        // flags, so the stored text contains line breaks.
        String utf8String = String.format(Locale.US, "{\"user_id\":\"%s\",\"access_token\":\"%s\",\"app_id\":\"%s\"}", userFacebookId, token, "YOUR_FACEBOOK_APP_ID");
        try {
            // On an encoding exception encodedData stays null, and null is what gets stored.
            encodedData = Base64.encodeToString(utf8String.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException ignored) {
        }
        return encodedData;
    }

    public void setUserProjectId(int upid) {
        // The id is committed before listeners are called, so they can read it back through
        // getUserProjectId.
        userPrefs.edit().putInt(USER_UPID, upid).commit();
        for (AccountManagerListener listener : listeners) {
            listener.onUserLoggedIn(upid);
        }
    }

    public int getUserProjectId() {
        // -1 means no user id has been set.
        return userPrefs.getInt(USER_UPID, -1);
    }

    //======================================================
    //  Favorites sync
    //======================================================

    public synchronized void onFavoriteChange(int baseObjectId, int objectType, boolean actionIsAddition) {
        ContentValues newFavoriteActionValues = new ContentValues();
        newFavoriteActionValues.put("object_id", baseObjectId);
        newFavoriteActionValues.put("type", objectType);
        // Wall-clock milliseconds; computeFavoriteActionsJSON turns this into an age in seconds.
        newFavoriteActionValues.put("timestamp", System.currentTimeMillis());
        newFavoriteActionValues.put("must_sync", 1);
        newFavoriteActionValues.put("added", actionIsAddition ? 1 : 0);

        // While a sync is running, the row stays in memory, because the server answer deletes
        // every table row; once the table is rewritten, the row is inserted.
        if (favoritesLocked) {
            queueFavoriteAction(newFavoriteActionValues);
        } else {
            favoriteActionsPending = true;
            insertFavoriteAction(newFavoriteActionValues);
        }
    }

    private synchronized void lockFavoritesForSync() {
        favoritesLocked = true;
    }

    public synchronized void unlockFavoritesAfterSync() {
        // Queued rows are written before the lock clears, so later changes land after them.
        flushQueuedFavoriteActions();
        favoritesLocked = false;
    }

    private void insertFavoriteAction(ContentValues values) {
        context.getContentResolver().insert(FavoriteActions.CONTENT_URI, values);
    }

    private void queueFavoriteAction(ContentValues values) {
        pendingFavoriteActions.add(values);
    }

    /**
     * Builds a JSON array of every must_sync row with its age in seconds, or returns null when
     * there is none.
     */
    public String computeFavoriteActionsJSON() {
        String extraFavoriteActions = null;
        final JSONArray favoriteActionsToSync = new JSONArray();
        Cursor favoriteActionsCursor = context.getContentResolver().query(FavoriteActions.CONTENT_URI, favoriteActionProjection, "must_sync = 1 ", null, null);

        if (null != favoriteActionsCursor && favoriteActionsCursor.moveToFirst()) {
            final long now = System.currentTimeMillis();
            do {
                try {
                    final JSONObject favoriteActionJSON = new JSONObject();
                    favoriteActionJSON.put(JSON_OBJECT_ID_TAG, favoriteActionsCursor.getInt(0));
                    favoriteActionJSON.put(JSON_OBJECT_TAG, favoriteActionsCursor.getInt(1));
                    // Integer division truncates: an action 90,500 ms old gives a delta of 90.
                    final long actionOffset = (now - favoriteActionsCursor.getLong(2)) / DateUtils.SECOND_IN_MILLIS;
                    favoriteActionJSON.put(JSON_OBJECT_DELTA_TAG, actionOffset);
                    favoriteActionJSON.put(JSON_OBJECT_IS_FAVORITE_TAG, favoriteActionsCursor.getInt(3));
                    favoriteActionsToSync.put(favoriteActionJSON);
                } catch (Exception e) {
                    Log.e("GCAccountManager", "exception computing fav actions JSON", e);
                }
            } while (favoriteActionsCursor.moveToNext());

            favoriteActionsCursor.close();

        } else {
            if (null != favoriteActionsCursor) {
                favoriteActionsCursor.close();
            }
            // The pending flag clears only when no row needs syncing or the query returns null.
            favoriteActionsPending = false;
        }

        // An empty array yields null rather than "[]".
        if (favoriteActionsToSync.length() > 0) {
            extraFavoriteActions = favoriteActionsToSync.toString();
        }

        return extraFavoriteActions;
    }

    public boolean hasFavoriteActionsToSync() {
        return favoriteActionsPending;
    }

    public synchronized void setAllFavoriteActionsMustSyncTo(boolean mustSync) {
        ContentValues cv = new ContentValues(1);
        cv.put("must_sync", mustSync ? 1 : 0);

        // A null selection updates every row, so true marks all actions for resend.
        context.getContentResolver().update(FavoriteActions.CONTENT_URI, cv, null, null);

        favoriteActionsPending = mustSync;
    }

    public void onGCAccountServerFavoritesAnswer(String rawServerFavorites, long timestamp) throws JSONException {
        final JSONArray serverFavoritesJSON = new JSONArray(rawServerFavorites);
        final long now = System.currentTimeMillis();
        int serverFavoritesCount = serverFavoritesJSON.length();
        final ArrayList<ContentValues> actionsToAdd = new ArrayList<ContentValues>(serverFavoritesCount);

        for (int i = 0; i < serverFavoritesCount; i++) {
            final JSONObject favoriteJSON = serverFavoritesJSON.getJSONObject(i);
            // Entries missing the type, the id or the timestamp are skipped.
            if (!favoriteJSON.has(JSON_OBJECT_TAG) || !favoriteJSON.has(JSON_OBJECT_ID_TAG) || !favoriteJSON.has("timestamp")) continue;
            // timestamp is in milliseconds and each entry's timestamp is in seconds; the
            // difference is mapped onto the local clock. Example: timestamp 1,000,000 and entry
            // 900 give an offset of 100,000 ms, so the row's timestamp is now minus 100,000.
            final long timeOffset = (timestamp - favoriteJSON.getLong("timestamp") * DateUtils.SECOND_IN_MILLIS);
            final long realTimeStamp = now - timeOffset;
            ContentValues newValues = new ContentValues();
            newValues.put("object_id", favoriteJSON.getInt(JSON_OBJECT_ID_TAG));
            newValues.put("type", favoriteJSON.getInt(JSON_OBJECT_TAG));
            newValues.put("timestamp", realTimeStamp);
            // Server rows are stored as already synced additions.
            newValues.put("must_sync", 0);
            newValues.put("added", 1);
            actionsToAdd.add(newValues);
        }

        // Every local row is dropped, including any still marked must_sync; only the in-memory
        // queue survives, written back at step 456.
        context.getContentResolver().delete(FavoriteActions.CONTENT_URI, null, null);
        context.getContentResolver().bulkInsert(FavoriteActions.CONTENT_URI, actionsToAdd.toArray(new ContentValues[actionsToAdd.size()]));

        // Held across flush and rebuild so no onFavoriteChange call can slip a row in between
        // them.
        synchronized (this) {
            favoriteActionsPending = false;
            flushQueuedFavoriteActions();
            // Favorites are rebuilt from the rows with added = 1 that remain after the queue is
            // written.
            rebuildLocalFavorites();
            saveSyncTime(System.currentTimeMillis());
        }

        // update friends favorites
        if (updateFriendsFavoritesOnSync) {
            updateFriendsFavorites(true);
        }
    }

    /**
     * Any queued row left unsent marks the table as having work again.
     */
    private void flushQueuedFavoriteActions() {
        if (!pendingFavoriteActions.isEmpty()) {

            context.getContentResolver().bulkInsert(FavoriteActions.CONTENT_URI, pendingFavoriteActions.toArray(new ContentValues[pendingFavoriteActions.size()]));

            pendingFavoriteActions.clear();
            favoriteActionsPending = true;
        }
    }

    private void rebuildLocalFavorites() {
        GOFavoriteManager manager = GOFavoriteManager.from(context);
        GOFavoriteManager.Editor editor = manager.edit();
        // Sync-tracked favorites are cleared before one favorite is re-added for each row with
        // added = 1; nothing applies until editor.commit.
        editor.removeAllFavoritesForSync();
        Cursor currentFavoritesCursor = context.getContentResolver().query(FavoriteActions.CONTENT_URI, favoriteKeyProjection, "added = 1", null, null);
        if (currentFavoritesCursor != null) {
            if (currentFavoritesCursor.moveToFirst()) {
                do {
                    editor.addSynchedBaseObject(currentFavoritesCursor.getInt(1), currentFavoritesCursor.getInt(0));
                } while (currentFavoritesCursor.moveToNext());
            }
            currentFavoritesCursor.close();
        }
        editor.commit();
    }

    private void saveSyncTime(long now) {
        // Read by startFavoritesSync for its ten-minute check.
        userPrefs.edit().putLong(USER_SYNC_TIME, now).commit();
    }

    public void onFacebookLoggedOff() {
        // Clears credentials, user id and sync times, then marks every stored action for resend on
        // the next login.
        userPrefs.edit().clear().commit();
        setAllFavoriteActionsMustSyncTo(true);
    }

    public void update() {
        update(false);
    }

    public void update(boolean forceSync) {
        update(forceSync, false);
    }

    public void update(boolean forceSync, boolean updateFriendsFavorites) {
        update(forceSync, updateFriendsFavorites, false);
    }

    /**
     * The friends refresh runs unforced whether or not the favorites sync starts.
     */
    public void update(boolean forceSync, boolean updateFriendsFavorites, boolean updateSharePermissions) {
        updateFriendsFavoritesOnSync = updateFriendsFavorites;
        startFavoritesSync(forceSync, updateSharePermissions);

        // update favorite of friends only
        updateFriendsFavorites(false);
    }

    private void startFavoritesSync(boolean forceSync, boolean updateSharePermissions) {

        // Stops when the remote feature flag is off or a sync already holds the lock.
        if (!GOConfigManager.from(context).getBoolean("feature_fav_sync") || favoritesLocked) return; //feature is disabled or sync running
        // Example: unforced, nothing pending and last sync 300,000 ms ago, so it returns; after
        // 600,001 ms it runs. With no network, only the sync time is saved, which postpones the
        // next unforced attempt.
        if (!forceSync && !hasFavoriteActionsToSync() && System.currentTimeMillis() - userPrefs.getLong(USER_SYNC_TIME, 0) <= 600000L)
            return; // we sync by default at least every 10 min or if we have something to sync


        // check network
        if (!GCNetworkUtils.isNetworkAvailable(context)) {
            // update sync time anyway
            saveSyncTime(System.currentTimeMillis());
        } else {

            // The lock is set before the service starts, so changes made during the sync go to the
            // in-memory queue.
            lockFavoritesForSync();
            Intent intent = new Intent(context, FavoritesSyncService.class);
            intent.putExtra("extra_force_sync", forceSync);
            intent.putExtra("extra_send_share_favorites", updateSharePermissions);
            context.startService(intent);
        }
    }

    //======================================================
    //  Friends Favorites sync
    //======================================================


    public void updateFriendsFavorites(boolean forceSync) {
        // Runs when no refresh is in flight and either it is forced or more than 300,000 ms have
        // passed since the saved time, which is written before the service starts.
        if (!friendsFavoritesSyncing && (forceSync || System.currentTimeMillis() - userPrefs.getLong("friends_favs_sync_time", 0) > 300000L)) {
            friendsFavoritesSyncing = true;
            // save timestamp
            userPrefs.edit().putLong("friends_favs_sync_time", System.currentTimeMillis()).commit();
            // update friends favorites
            Intent intent = new Intent(context, FriendsFavoritesService.class);
            context.startService(intent);

        }
    }

    public void friendsFavoritesUpdated(String rawFriendsFavorites) {
        // Clearing the flag lets the next updateFriendsFavorites call start a refresh.
        friendsFavoritesSyncing = false;

        // parse and insert
        GOFavoriteManager.from(context).friendsFavoritesReceived(rawFriendsFavorites);

        // notify change
        for (AccountManagerListener listener : listeners) {
            listener.onFriendsFavoritesUpdated();
        }
    }

    public void friendsFavoritesUpdateFailed() {
        friendsFavoritesSyncing = false;
    }

    //======================================================
    //  Favorites sharing
    //======================================================
    public void enableFavoriteSharing(Boolean enable, Boolean updateFriendsFavorites) {
        // change user configuration
        setFavoriteSharingEnable(enable);
        // reset update time stamp
        userPrefs.edit().putLong("friends_favs_sync_time", 0L).apply();
        // The zeroed friends sync time lets update's unforced friends refresh pass its five-minute
        // check.
        update(true, updateFriendsFavorites, true);

        // metrics
        if (enable != null) {
            GOMetricsManager.from(context).sendEvent("favorites", "share", enable ? "on" : "off", null);
        }
    }

    public void setFavoriteSharingEnable(Boolean enable) {
        if (enable == null){
            // Storing null removes the key, so isFavoriteSharingEnabled reports null afterwards.
            friendsPrefs.edit().putString(GOUtils.getShareFavoritesKey(), null).apply();
        } else {
            friendsPrefs.edit().putString(GOUtils.getShareFavoritesKey(), enable ? "1" : "0").apply();
        }
    }

    public Boolean isFavoriteSharingEnabled() {
        String shared = friendsPrefs.getString(GOUtils.getShareFavoritesKey(), null);
        // Null when no choice is stored or the value is empty; true only for "1".
        return shared == null || shared.isEmpty() ? null : shared.equals("1") ;
    }

    public Boolean isFavoriteSharingActivated() {
        // The remote feature flag, separate from the user's own sharing choice.
        return GOConfigManager.from(context).getBoolean("feature_fav_share");
    }

    //======================================================
    //  Broadcast
    //======================================================

    public interface AccountManagerListener {

        public void onUserLoggedIn(final int upid);

        public void onFriendsFavoritesUpdated();
    }

    public void registerListener(AccountManagerListener listener) {
        // Listeners are held in a plain list; registering the same listener twice makes it get
        // each event twice.
        listeners.add(listener);
    }

    public void unRegisterListener(AccountManagerListener listener) {
        listeners.remove(listener);
    }

}
