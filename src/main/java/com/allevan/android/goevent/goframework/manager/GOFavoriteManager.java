/*
 * Keeps the user's favourite ids for performances, shows, artists and events as comma-joined
 * strings in SharedPreferences, and loads each kind into an in-memory set of strings on first
 * access. Changes go through an Editor that copies the sets and applies adds and removes. Each add
 * or remove plays a sound and reports to the account and metrics managers at once. Editor.commit
 * then writes only the kinds that changed, wraps the write in an alert cancel and re-add, swaps
 * the new sets into the manager and notifies listeners. Separately, a friends' favourites JSON
 * stored under friends_favorites_json is parsed into a map from Favorite to the friends who chose
 * it. In show mode, show favourites are remapped to the show's underlying object through a lookup
 * built from the Shows table, and an OTA schedule broadcast resets that lookup and parses the JSON
 * again.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.GCIntent;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCSoundUtils;
import com.allevan.android.goevent.goframework.model.Favorite;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.model.FriendList;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GOFavoriteManager implements GOManager {

    private static final String LOG_TAG = GOFavoriteManager.class.getSimpleName();

    /**
     * Bit flags that can be combined with |; FLAGS_ALL is 15, and the singleton is built with it,
     * so an Editor copies every kind.
     */
    public static final int FLAG_PERFORMANCES = 1;
    public static final int FLAG_SHOWS = 2;
    public static final int FLAG_ARTISTS = 4;
    public static final int FLAG_EVENTS = 8;

    public static final int FLAGS_COMPLEX = FLAG_PERFORMANCES | FLAG_SHOWS;
    public static final int FLAGS_SIMPLE = FLAG_ARTISTS | FLAG_EVENTS;
    public static final int FLAGS_ALL = FLAGS_COMPLEX | FLAGS_SIMPLE;

    private static GOFavoriteManager instance = null;

    private Context context = null;

    private SharedPreferences preferences = null;
    /**
     * Chooses which kinds an Editor copies. A kind not set here stays null in the Editor, so its
     * adds and removes leave no trace in the sets and commit skips it.
     */
    private int favFlags = 0;

    /**
     * Lazily loaded caches, null until their getter first runs; Editor.commit replaces the cache
     * of each kind it changed.
     */
    private Set<String> performanceIds = null;
    private Set<String> showIds = null;
    private Set<String> artistIds = null;
    private Set<String> eventIds = null;

    /**
     * Emptied and refilled on every parse, so it only ever reflects the last JSON received.
     */
    private HashMap<Favorite, Set<Friend>> friendsByFavorite;
    /**
     * Maps a show _id to a Favorite built from that show's object_id and object_type; null means
     * the lookup must be rebuilt from the database.
     */
    private HashMap<Integer, Favorite> showFavoritesById;

    private List<FavoriteListener> listeners = new ArrayList<>();

    private GOFavoriteManager(Context context) {
        this(context, FLAGS_ALL);
    }

    private GOFavoriteManager(Context context, int favFlags) {
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences(GOUtils.getFavoriteKey(), Context.MODE_PRIVATE);
        this.favFlags = favFlags;
        friendsByFavorite = new HashMap<>();
        // Parsing the stored JSON here makes friend data from the last friendsFavoritesReceived
        // call available as soon as the singleton exists.
        parseFriendsFavorites(preferences.getString("friends_favorites_json", ""));

        // The receiver is registered once, from the constructor, and stays registered for as long
        // as the singleton lives.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                int otaType = intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1);

                // Only schedule updates in show mode matter, because only then does parsing depend
                // on the Shows table; other OTA types are ignored.
                if (otaType == GCIntent.OTA_TYPE_SCHEDULE &&
                        (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show)) {

                    // reset the show cache so it is reloaded from the database
                    showFavoritesById = null;
                    parseFriendsFavorites(preferences.getString("friends_favorites_json", ""));
                }
            }
        }, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
    }

    public static GOFavoriteManager from(Context context) {
        if (instance == null) {
            instance = new GOFavoriteManager(context);
        }

        return instance;
    }

    public Set<String> getPerformances() {
        if (performanceIds == null) {
            performanceIds = loadIdSet("performances");
        }

        return performanceIds;
    }

    public Set<String> getShows() {
        if (showIds == null) {
            showIds = loadIdSet("shows");
        }

        return showIds;
    }

    /**
     * Stored ids are strings, so this parses each entry and compares it with the int id.
     */
    public boolean isFavoriteShow(int showId) {
        return containsId(getShows(), showId);
    }

    public Set<String> getArtists() {
        if (artistIds == null) {
            artistIds = loadIdSet("artists");
        }

        return artistIds;
    }

    public Set<String> getEvents() {
        if (eventIds == null) {
            eventIds = loadIdSet("events");
        }

        return eventIds;
    }

    /**
     * The Favorite is built with the id first and the type second, the reverse of this method's
     * parameters. Returns null when no friend chose the object.
     */
    public Set<Friend> getObjectFavoritedByFriends(int objectType, int objectId) {
        return friendsByFavorite.get(new Favorite(objectId, objectType));
    }

    public void friendsFavoritesReceived(String friendsFavoritesJson) {
        // The synchronous commit stores the JSON before parsing it, so the stored copy and the
        // in-memory map stay in step.
        preferences.edit().putString("friends_favorites_json", friendsFavoritesJson).commit();
        parseFriendsFavorites(friendsFavoritesJson);
    }

    private void parseFriendsFavorites(@NonNull String json) {
        Gson gson = new Gson();
        friendsByFavorite.clear();

        // The show lookup must exist before the loop below, which uses it to remap show
        // favourites.
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show && showFavoritesById == null) {
            loadShowFavorites();
        }

        if (!TextUtils.isEmpty(json)) {

            // Gson throws on malformed JSON, and the exception is not caught here.
            FriendList friendList = gson.fromJson(json, FriendList.class);
            if (friendList.shareFavorites == null) {
                GOAccountManager.from(context).setFavoriteSharingEnable(null);
            } else {
                // The value "1" enables sharing, any other value disables it, and a missing value
                // passes null.
                GOAccountManager.from(context).setFavoriteSharingEnable(friendList.shareFavorites.equals("1") ? true : false);
            }

            for (Friend friend : friendList.friends) {
                for (Favorite favorite : friend.favorites) {

                    // A friend's favourite of type 1 (a show) is replaced by the Favorite of the
                    // show's object, so asking about the object returns friends who chose any of
                    // its shows.
                    if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show
                            && showFavoritesById != null && favorite.objectType == 1) {
                        // map a show favorite to the favorite of the show's object
                        favorite = showFavoritesById.get(favorite.objectId);
                    }

                    // Get-or-create the friend set; since it is a HashSet, a friend who reaches
                    // the same key through several favourites is stored once.
                    Set<Friend> friends = friendsByFavorite.get(favorite);
                    if (friends == null) {
                        friends = new HashSet<>();
                    }

                    friends.add(friend);
                    friendsByFavorite.put(favorite, friends);
                }
            }
        }
    }

    private void loadShowFavorites() {
        SQLiteDatabase database = GOSQLiteProvider.getInstance(context).getDatabase();
        // Reads every show row; with no cursor, showFavoritesById stays null and no remapping
        // happens.
        Cursor c = GCSQLiteUtils.rawQuery(database, "SELECT _id, object_id, object_type FROM Shows");
        if (c != null) {
            showFavoritesById = new HashMap<>();
            while (c.moveToNext()) {

                int showId = c.getInt(0);
                int objectId = c.getInt(1);
                int objectType = c.getInt(2);

                Favorite favShow = new Favorite(objectId, objectType);
                showFavoritesById.put(showId, favShow);
            }
            c.close();
        }
    }

    /**
     * Type 3 (performance) and unknown types are not handled here and return false.
     */
    public boolean isFavoriteBaseObject(int baseObjectType, int baseObjectId) {
        boolean favorite = false;

        // base object types: 0 event, 1 show, 2 artist
        switch (baseObjectType) {
            case 2:
                favorite = isFavoriteArtist(baseObjectId);
                break;
            case 1:
                favorite = isFavoriteShow(baseObjectId);
                break;
            case 0:
                favorite = isFavoriteEvent(baseObjectId);
                break;
            default:
                break;
        }

        return favorite;
    }

    public boolean isFavoriteArtist(int artistId) {
        return containsId(getArtists(), artistId);
    }

    public boolean isFavoriteEvent(int eventId) {
        return containsId(getEvents(), eventId);
    }

    /**
     * Each Editor takes its own snapshot. Two editors committed one after the other each write
     * their own sets for the kinds they changed, so the later commit overwrites the earlier one.
     */
    public GOFavoriteManager.Editor edit() {
        return new Editor(this);
    }

    private Set<String> loadIdSet(String key) {
        // A missing or empty value gives an empty set. "12,34" gives {"12","34"}, and a repeated
        // id collapses to one entry.
        String data = preferences.getString(key, null);
        Set<String> ids = new HashSet<String>();

        if (!TextUtils.isEmpty(data)) {
            ids.addAll(Arrays.asList(data.split(",")));
        }

        return ids;
    }

    /**
     * Linear scan that parses each entry; entries that are not numbers are skipped, so {"12","x"}
     * with id 12 returns true.
     */
    private static boolean containsId(Set<String> idSet, int id) {
        for (String idStr : idSet) {
            try {
                if (Integer.parseInt(idStr) == id) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // skip
            }
        }

        return false;
    }

    /**
     * Null is ignored, but the same listener can be added twice and is then notified twice; remove
     * takes out one occurrence.
     */
    public void addFavoriteListener(FavoriteListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeFavoriteListener(FavoriteListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The flag passed is true when the commit increased the total number of favourites.
     */
    protected void notifyFavoriteListeners(boolean added) {
        for (FavoriteListener l : listeners) {
            l.onFavoriteChanged(added);
        }
    }

    public interface FavoriteListener {
        public void onFavoriteChanged(boolean isFavorite);
    }

    /**
     * Holds working copies and untouched originals of each enabled kind; commit compares the two
     * to find which kinds to persist.
     */
    public static class Editor {
        private GOFavoriteManager manager = null;

        private Set<String> performanceIds = null;
        private Set<String> showIds = null;
        private Set<String> artistIds = null;
        private Set<String> eventIds = null;

        private Set<String> originalPerformanceIds = null;
        private Set<String> originalShowIds = null;
        private Set<String> originalArtistIds = null;
        private Set<String> originalEventIds = null;

        private Editor(GOFavoriteManager favMngr) {
            manager = favMngr;

            // Two separate copies are made so edits change neither the originals nor the manager's
            // cached sets before commit.
            if ((manager.favFlags & FLAG_PERFORMANCES) != 0) {
                performanceIds = new HashSet<String>(manager.getPerformances());
                originalPerformanceIds = new HashSet<String>(manager.getPerformances());
            }

            if ((manager.favFlags & FLAG_SHOWS) != 0) {
                showIds = new HashSet<String>(manager.getShows());
                originalShowIds = new HashSet<String>(manager.getShows());
            }

            if ((manager.favFlags & FLAG_ARTISTS) != 0) {
                artistIds = new HashSet<String>(manager.getArtists());
                originalArtistIds = new HashSet<String>(manager.getArtists());
            }

            if ((manager.favFlags & FLAG_EVENTS) != 0) {
                eventIds = new HashSet<String>(manager.getEvents());
                originalEventIds = new HashSet<String>(manager.getEvents());
            }
        }

        // base object types: 0 event, 1 show, 2 artist, 3 performance
        public GOFavoriteManager.Editor addBaseObject(String metricsInfoSection,
                int baseObjectType, int baseObjectId) {
            // Maps base object types to the add methods: 0 event, 1 show, 2 artist, 3 performance;
            // other values do nothing.
            switch (baseObjectType) {
                case 0:
                    addEvent(metricsInfoSection, baseObjectId);
                    break;
                case 1:
                    addShow(metricsInfoSection, baseObjectId);
                    break;
                case 2:
                    addArtist(metricsInfoSection, baseObjectId);
                    break;
                case 3:
                    addPerformance(metricsInfoSection, baseObjectId);
                    break;
                default:
                    break;
            }

            return this;
        }

        /**
         * Unlike addBaseObject, this plays no sound and makes no onUserFavoriteChange call; it
         * only updates the working set, which commit then persists.
         */
        public void addSynchedBaseObject(int baseObjectType, int baseObjectId) {
            Set<String> favoriteSet = null;

            switch (baseObjectType) {
                case 0:
                    favoriteSet = eventIds;
                    break;
                case 1:
                    favoriteSet = showIds;
                    break;
                case 2:
                    favoriteSet = artistIds;
                    break;
                case 3:
                    favoriteSet = performanceIds;
                    break;
                default:
                    break;
            }

            if (favoriteSet != null) {
                favoriteSet.add(Integer.toString(baseObjectId));
            }
        }

        public GOFavoriteManager.Editor removeBaseObject(String metricsInfoSection,
                int baseObjectType, int baseObjectId) {
            // Same type mapping as addBaseObject, going to the remove methods.
            switch (baseObjectType) {
                case 0:
                    removeEvent(metricsInfoSection, baseObjectId);
                    break;
                case 1:
                    removeShow(metricsInfoSection, baseObjectId);
                    break;
                case 2:
                    removeArtist(metricsInfoSection, baseObjectId);
                    break;
                case 3:
                    removePerformance(metricsInfoSection, baseObjectId);
                    break;
                default:
                    break;
            }

            return this;
        }

        /**
         * The sound and the change report happen at once, before commit and even if the artist
         * kind is disabled in favFlags. This pattern holds for every add and remove method below.
         */
        public GOFavoriteManager.Editor addArtist(String metricsInfoSection, int artistId) {
            playFavoriteSound(true);

            if (artistIds != null) {
                artistIds.add(Integer.toString(artistId));
            }

            this.manager.onUserFavoriteChange(metricsInfoSection, artistId, 2, true);
            return this;
        }

        public GOFavoriteManager.Editor removeArtist(String metricsInfoSection, int artistId) {
            playFavoriteSound(false);

            if (artistIds != null) {
                artistIds.remove(Integer.toString(artistId));
            }

            this.manager.onUserFavoriteChange(metricsInfoSection, artistId, 2, false);
            return this;
        }

        public GOFavoriteManager.Editor addEvent(String metricsInfoSection, int eventId) {
            playFavoriteSound(true);

            if (eventIds != null) {
                eventIds.add(Integer.toString(eventId));
            }

            this.manager.onUserFavoriteChange(metricsInfoSection, eventId, 0, true);
            return this;
        }

        public GOFavoriteManager.Editor removeEvent(String metricsInfoSection, int eventId) {
            playFavoriteSound(false);

            if (eventIds != null) {
                eventIds.remove(Integer.toString(eventId));
            }

            this.manager.onUserFavoriteChange(metricsInfoSection, eventId, 0, false);
            return this;
        }

        public GOFavoriteManager.Editor addPerformance(String metricsInfoSection, int performanceId) {
            playFavoriteSound(true);

            if (performanceIds != null) {
                performanceIds.add(Integer.toString(performanceId));
            }

            this.manager.onUserFavoriteChange(metricsInfoSection, performanceId, 3, true);
            return this;
        }

        public GOFavoriteManager.Editor removePerformance(String metricsInfoSection, int performanceId) {
            playFavoriteSound(false);

            if (performanceIds != null) {
                performanceIds.remove(Integer.toString(performanceId));
            }

            this.manager.onUserFavoriteChange(metricsInfoSection, performanceId, 3, false);
            return this;
        }

        public GOFavoriteManager.Editor addShow(String metricsInfoSection, int showId) {
            playFavoriteSound(true);

            if (showIds != null) {
                showIds.add(Integer.toString(showId));
            }

            this.manager.onUserFavoriteChange(metricsInfoSection, showId, 1, true);
            return this;
        }

        public GOFavoriteManager.Editor removeShow(String metricsInfoSection, int showId) {
            playFavoriteSound(false);

            if (showIds != null) {
                showIds.remove(Integer.toString(showId));
            }

            this.manager.onUserFavoriteChange(metricsInfoSection, showId, 1, false);
            return this;
        }

        private void playFavoriteSound(boolean add) {
            GCSoundUtils.playSound(manager.context,
                    (add == true ? GCSoundUtils.SoundEffect.FavoritesIn : GCSoundUtils.SoundEffect.FavoritesOut));
        }

        /**
         * After this, commit writes an empty string for each kind that had entries, and loadIdSet
         * later reads that back as an empty set.
         */
        public void removeAllFavoritesForSync() {
            performanceIds.clear();
            showIds.clear();
            artistIds.clear();
            eventIds.clear();
        }

        /**
         * Changes are found by comparing with the originals, so adding and then removing artist 5
         * leaves flags at 0: nothing is written and no listener is notified.
         */
        public void commit() {
            int flags = 0;

            if (performanceIds != null && performanceIds.equals(originalPerformanceIds) == false) {
                flags |= FLAG_PERFORMANCES;
            }

            if (showIds != null && showIds.equals(originalShowIds) == false) {
                flags |= FLAG_SHOWS;
            }

            if (artistIds != null && artistIds.equals(originalArtistIds) == false) {
                flags |= FLAG_ARTISTS;
            }

            if (eventIds != null && eventIds.equals(originalEventIds) == false) {
                flags |= FLAG_EVENTS;
            }

            if (flags != 0) {
                SharedPreferences.Editor editor = manager.preferences.edit();

                if ((flags & FLAG_PERFORMANCES) != 0) {
                    editor.putString("performances", TextUtils.join(",", performanceIds));
                }

                if ((flags & FLAG_SHOWS) != 0) {
                    editor.putString("shows", TextUtils.join(",", showIds));
                }

                if ((flags & FLAG_ARTISTS) != 0) {
                    editor.putString("artists", TextUtils.join(",", artistIds));
                }

                if ((flags & FLAG_EVENTS) != 0) {
                    editor.putString("events", TextUtils.join(",", eventIds));
                }

                GOAlertManager alertManager = GOAlertManager.from(manager.context);
                boolean alertsEnabled = alertManager.areAlertsEnabled();

                // Alerts are cancelled before the write, and addAll runs only after the new sets
                // are installed on the manager, so anything it reads through this manager sees the
                // committed state.
                if (alertsEnabled) {
                    alertManager.cancelAll();
                }

                editor.commit();

                // Computed before the swap below, since afterwards both sides would be equal. For
                // example, a manager holding 3 favourites and an editor holding 4 gives true,
                // while swapping one artist for another gives false.
                boolean action = performanceIds.size() + showIds.size() + artistIds.size() + eventIds.size()
                        > manager.performanceIds.size() + manager.showIds.size() + manager.artistIds.size() + manager.eventIds.size();

                // Only changed kinds are swapped. The editor's own set objects become the
                // manager's caches, so further use of this editor after commit changes those
                // caches directly.
                if ((flags & FLAG_PERFORMANCES) != 0) {
                    manager.performanceIds = performanceIds;
                }

                if ((flags & FLAG_SHOWS) !=0) {
                    manager.showIds = showIds;
                }

                if ((flags & FLAG_ARTISTS) != 0) {
                    manager.artistIds = artistIds;
                }

                if ((flags & FLAG_EVENTS) != 0) {
                    manager.eventIds = eventIds;
                }

                if (alertsEnabled) {
                    alertManager.addAll();
                }

                manager.notifyFavoriteListeners(action);
            }
        }
    }

    /**
     * Reports one change three ways: to the account manager, as a user_favorite metrics event
     * labelled "<type name>/<id>" (for example ".../42"), and as a user event whose title is the
     * metrics section.
     */
    public void onUserFavoriteChange(String metricsInfoSection, int baseObjectId, int baseObjectType, boolean favorite) {
        GOAccountManager.from(context).onFavoriteChange(baseObjectId, baseObjectType, favorite);

        GOMetricsManager.from(context).sendEvent("user_favorite", favorite == true ? "create" : "delete",
                String.format(Locale.US, "%s/%d", GOUtils.getNameForType(baseObjectType), baseObjectId), null);

        Bundle bundle = new Bundle();
        bundle.putString("event_type", GOUtils.getNameForType(baseObjectType));
        bundle.putInt("event_identifier", baseObjectId);
        bundle.putString("event_title", metricsInfoSection);
        GOMetricsManager.from(context).sendUserEvent(favorite ? "favorite_added" :
                "favorite_removed", bundle);
    }

    /**
     * Nothing is released here; the id caches and friend data persist until an Editor commit or a
     * new JSON replaces them.
     */
    @Override
    public void flush(Context context) {

    }
}
