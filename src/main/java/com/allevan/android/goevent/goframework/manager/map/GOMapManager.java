package com.allevan.android.goevent.goframework.manager.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manager to deal with maps.
 */
public class GOMapManager implements GOManager {

    /**
     * Any state value other than the three below, including the initial 0, counts as idle in
     * update() and setState().
     */
    public static final int MAP_OTA_STATE_UNKNOWN = -1;
    public static final int MAP_OTA_STATE_FETCHING = 1;
    public static final int MAP_OTA_STATE_PENDING = 2;
    public static final int MAP_OTA_STATE_MERGING = 3;

    /**
     * With map id 3 and "tiles" this gives "Maps/map_3/tiles". The same relative layout is used
     * inside the assets.
     */
    private static final String mapPathFormat = "Maps" + File.separator + "map_%d" + File.separator + "%s";
    /**
     * A base path with z=2, x=1, y=3 gives "<base>/2/1/3.png". There is one folder per zoom level,
     * and listTileFiles() reads zoom levels from those folder names.
     */
    private static final String tilePathFormat = "%s" + File.separator + "%d" + File.separator + "%d" + File.separator + "%d.png";
    private static final String defaultTilePath = "Maps" + File.separator + "overlay_default_tile.png";

    public static final String FILE_THUMBNAIL_PNG_NAME = "thumbnail.png";

    private SparseArray<Map> mapsById;
    private List<Map> mapsList;

    // Paths of the deployed tile folders and thumbnails, by map identifier.
    private SparseArray<String> tilesPaths = new SparseArray<>();
    private SparseArray<String> thumbnailPaths = new SparseArray<>();

    // Snapshot of the current state of the manager (see MAP_OTA_STATE_ constants).
    private int state;

    // The time at which the last update finished.
    private long lastUpdateTime;


    /**
     * find() accepts the pattern anywhere in a name. group(0) is the "map_12" part and group(1) is
     * the digits "12".
     */
    private static Pattern mapIdPattern = Pattern.compile("map_([0-9]+)");

    private static GOMapManager instance;

    private Context context;

    private ArrayList<OnMapChangeListener> listeners = new ArrayList<>();

    /**
     * Keeps the application context so the singleton does not hold on to an Activity. Pending
     * downloads are applied before the first read.
     */
    private GOMapManager(Context context) {
        this.context = context.getApplicationContext();
        refreshMapFiles();
    }

    /**
     * Load all the maps from the database.
     */
    private void loadMapsFromDatabase() {
        mapsById = new SparseArray<Map>();
        mapsList = new ArrayList<Map>();

        SQLiteDatabase database = GOSQLiteProvider.getInstance(context).getDatabase();

        // The ORDER BY gives mapsList display order. mapsById is keyed by _id instead.
        Cursor mapsCursor = GCSQLiteUtils.rawQuery(database, "SELECT _id, name, show_google_map, center_latitude, center_longitude, center_radius, friends_finder_activated, sort_order, has_overlay FROM Maps ORDER BY sort_order ASC");

        if (mapsCursor != null) {
            while (mapsCursor.moveToNext()) {
                int id = mapsCursor.getInt(0);
                String name = mapsCursor.getString(1);
                Boolean hasGeolocatedBackground = (mapsCursor.getInt(2) != 0);
                double centerLatitude = mapsCursor.getDouble(3);
                double centerLongitude = mapsCursor.getDouble(4);
                int centerRadius = mapsCursor.getInt(5);
                // A NULL friends_finder_activated value reads as false.
                boolean isFriendFinderActivated = (!mapsCursor.isNull(6)) && (mapsCursor.getInt(6) != 0);
                int sortOrder = mapsCursor.getInt(7);

                // Needs both the database flag and tiles on storage or in assets. Without them
                // both zoom levels stay 0, and listTileFiles() is never asked for a map without
                // tiles.
                Boolean hasOverlay = (mapsCursor.getInt(8) != 0) && hasOverlay(id);
                float overlayMinZoomLevel = 0, overlayMaxZoomLevel = 0;
                if (hasOverlay) {
                    overlayMinZoomLevel = getOverlayMinZoom(id);
                    overlayMaxZoomLevel = getOverlayMaxZoom(id);
                }

                Map map = new Map(id, name, hasGeolocatedBackground, centerLatitude, centerLongitude, centerRadius, isFriendFinderActivated, sortOrder, hasOverlay, overlayMinZoomLevel, overlayMaxZoomLevel);

                mapsById.append(id, map);
                mapsList.add(map);
            }

            mapsCursor.close();
        }

        // Runs after every map is loaded so each location can be attached to its map by map_id.
        Cursor venuesLocationsCursor = GCSQLiteUtils.rawQuery(database, "SELECT map_id, venue_id, latitude, longitude FROM VenuesLocations");

        if (venuesLocationsCursor != null) {
            while (venuesLocationsCursor.moveToNext()) {
                int mapId = venuesLocationsCursor.getInt(0);
                int venueId = venuesLocationsCursor.getInt(1);
                double latitude = venuesLocationsCursor.getDouble(2);
                double longitude = venuesLocationsCursor.getDouble(3);

                // Keyed by venue id, so a repeated venue row for the same map replaces the earlier
                // one.
                mapsById.get(mapId).getVenueLocations().append(venueId, new VenueLocation(mapId, venueId, latitude, longitude));
            }
        }
    }

    /**
     * Provide the model for the map which displays the venue location.
     *
     * @param venueId The ID of the venue.
     * @return the {@link com.allevan.android.goevent.goframework.manager.map.model.Map} containing the venue.
     */
    public Map getMapForVenueId(int venueId) {
        // Goes through maps in sort order, so a venue placed on several maps resolves to the
        // first. Returns null when no map has it.
        for (Map map : getMapsList()) {
            if (map.getVenueLocations().get(venueId) != null) {
                return map;
            }
        }

        return null;
    }

    /**
     * @return the maps loaded from the database.
     */
    public SparseArray<Map> getMaps() {
        return mapsById;
    }

    /**
     * @return the list of maps.
     */
    public List<Map> getMapsList() {
        return mapsList;
    }

    /**
     * @return whether at least one map has friend finder activated
     */
    public boolean hasMapWithFriendFinder() {
        for (Map map : mapsList) {
            if (map.isFriendFinderActivated()) return true;
        }

        return false;
    }

    /**
     * Retrieve the list of the venue ids for a map.
     *
     * @param map The {@link com.allevan.android.goevent.goframework.manager.map.model.Map} model.
     * @return the list of venue ids.
     */
    public String getVenuesIds(Map map) {
        // SparseArray keys come out ascending, so venues 12, 4 and 7 give "4,7,12".
        String venuesIds = "";
        SparseArray<VenueLocation> venueLocations = map.getVenueLocations();

        if (venueLocations != null && venueLocations.size() > 0) {
            for (int i = 0; i < map.getVenueLocations().size(); i++) {
                venuesIds += "," + String.valueOf(venueLocations.keyAt(i));
            }

            // Remove the leading ',' character from the string.
            venuesIds = venuesIds.substring(1);
        } else {
            // No locations yield null, not an empty string.
            venuesIds = null;
        }

        return venuesIds;
    }

    /**
     * Refreshes the deployed map files:
     * - Move any pending map (from the to-be applied directory) to the final map directory, then delete the to-be applied directory.
     * - Recalculate maps identifiers from files for faster lookup at later stage.
     * - Reload the maps from the database.
     */
    private synchronized void refreshMapFiles() {
        //noinspection ResultOfMethodCallIgnored
        System.currentTimeMillis();

        // Create file list from to-be applied maps
        File mapDirectoryToApply = new File(GOFileUtils.getMapPathToApply(context));

        // Move to-be applied maps to the final map directory
        if (mapDirectoryToApply.exists() && mapDirectoryToApply.isDirectory()) {
            // Each map_N entry that was downloaded is moved into the live Maps directory.
            for (File mapFile : mapDirectoryToApply.listFiles()) {
                try {
                    Matcher matcher = mapIdPattern.matcher(mapFile.getName());

                    if (matcher.find()) {
                        // Move thumbnail
                        String mapName = matcher.group(0);
                        String path = GOFileUtils.getMapPath(context) + File.separator + mapName + File.separator;
                        GOFileUtils.moveFile(new File(mapFile.getAbsolutePath() + File.separator + FILE_THUMBNAIL_PNG_NAME), new File(path));

                        // Move tiles
                        File tileFolder = new File(mapFile.getAbsolutePath() + File.separator + "tiles");
                        File mapTileFolder = new File(path + "tiles" + File.separator);

                        // Cleanup overlay tiles folder before moving.
                        if (tileFolder.exists() && mapTileFolder.exists()) {
                            // Old tiles are dropped only when new tiles arrived, so zoom levels
                            // from both versions never mix.
                            GOFileUtils.deleteHierarchy(mapTileFolder, false);
                        }

                        GOFileUtils.moveFiles(tileFolder, mapTileFolder);
                    }
                } catch (Exception e) { /*Do nothing...*/ }
            }

            // The to-be applied directory goes away even if some moves failed.
            GOFileUtils.deleteHierarchy(mapDirectoryToApply, true);
        }

        // Cleared before rescanning so maps whose files disappeared fall back to assets.
        tilesPaths.clear();
        thumbnailPaths.clear();

        // Update map list.
        File mapDirectory = new File(GOFileUtils.getMapPath(context));
        if (mapDirectory.exists() && mapDirectory.isDirectory()) {
            for (File mapFile : mapDirectory.listFiles()) {
                try {
                    Matcher matcher = mapIdPattern.matcher(mapFile.getName());
                    if (matcher.find()) {
                        // Retrieve the map id.
                        int id = Integer.parseInt(matcher.group(1));

                        // Add the map path.
                        File tilesFolder = new File(mapFile.getAbsolutePath() + File.separator + "tiles");
                        if (tilesFolder.exists()) {
                            // Registered only when the folder exists. Otherwise tile and overlay
                            // lookups use assets.
                            tilesPaths.put(id, tilesFolder.getAbsolutePath());
                        }

                        // Add the map's thumbnail path.
                        File thumbnailFile = new File(mapFile.getAbsolutePath() + File.separator + FILE_THUMBNAIL_PNG_NAME);
                        if (thumbnailFile.exists()) {
                            thumbnailPaths.put(id, thumbnailFile.getAbsolutePath());
                        }
                    }
                } catch (Exception ignored) { }
            }
        }

        // Must come last: hasOverlay() and the zoom levels read the tilesPaths just rebuilt.
        loadMapsFromDatabase();
    }

    /**
     * Reset the manager by refreshing the maps and notifying the state change.
     */
    public void reset() {
        // Listeners run only after files and database models are reloaded. They run in the order
        // they were added.
        refreshMapFiles();
        for (OnMapChangeListener listener : listeners)
            listener.onMapUpdated();
    }

    /**
     * @param context Context to get the application context.
     * @return the singleton of {@link com.allevan.android.goevent.goframework.manager.map.GOMapManager}.
     */
    public static GOMapManager from(Context context) {
        // Only the first call builds the instance. Later context arguments are ignored.
        if (instance == null)
            instance = new GOMapManager(context);

        return instance;
    }

    /* ************************************
    * GOManager
    **************************************/
    @Override
    public void flush(Context context) {
        refreshMapFiles();
    }

    /* ************************************
    * Update
    **************************************/

    /**
     * Trigger an update only if one has not been performed for 24 hours.
     */
    public void update() {
        update(false);
    }


    /**
     * @param force Only update if forced or more than one day has passed
     */
    public void update(boolean force) {
        // A fetch already in progress, pending or merging is never restarted, even when forced.
        switch (state) {
            case MAP_OTA_STATE_FETCHING:
            case MAP_OTA_STATE_PENDING:
            case MAP_OTA_STATE_MERGING:
                break;

            default:
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. lastUpdateTime starts at 0, so the first
                // call on a fresh manager always fetches.
                if (force || lastUpdateTime == -1 || (lastUpdateTime + (24 * 60 * 60 * 1000)) < System.currentTimeMillis()) {
                    // Set before the service starts so repeated calls during the fetch are no-ops.
                    setState(MAP_OTA_STATE_FETCHING);

                    Intent intent = new Intent(Intent.ACTION_SYNC, null, context, MapSyncingService.class);
                    intent.putExtra("com.allevan.android.goevent.extra.JOB_TYPE", MapSyncingService.JOB_TYPE_FETCH);
                    context.startService(intent);
                }
                break;
        }
    }

    /**
     * @return the state of the manager.
     */
    public int getState() {
        return state;
    }

    /**
     * @return whether the manager is in pending state.
     */
    public boolean isMapPending() {
        return (state == MAP_OTA_STATE_PENDING);
    }

    /**
     * Notifies the state of the map fetching.
     * <p/>
     * - Can switch to Fetching only from Unknown.
     * - Can switch to Pending only from Fetching.
     * - Can switch to Merging only from Pending.
     * - Can switch to Unknown from Fetching or Merging; coming from Merging also resets the manager.
     *
     * @param state The state of the fetching.
     */
    public synchronized void setState(int state) {
        // Any transition not listed in the method comment is ignored without error. Pending can
        // only move on to Merging.
        switch (this.state) {
            case MAP_OTA_STATE_FETCHING:
                if (state == MAP_OTA_STATE_PENDING) {
                    this.state = MAP_OTA_STATE_PENDING;
                } else if (state == MAP_OTA_STATE_UNKNOWN) {
                    this.state = MAP_OTA_STATE_UNKNOWN;
                    // Ending a fetch restarts the 24-hour window.
                    lastUpdateTime = System.currentTimeMillis();
                }
                break;

            case MAP_OTA_STATE_PENDING:
                if (state == MAP_OTA_STATE_MERGING) {
                    this.state = MAP_OTA_STATE_MERGING;
                }
                break;

            case MAP_OTA_STATE_MERGING:
                if (state == MAP_OTA_STATE_UNKNOWN) {
                    this.state = MAP_OTA_STATE_UNKNOWN;
                    lastUpdateTime = System.currentTimeMillis();

                    // Refresh map files.
                    reset();
                }
                break;

            default: // MAP_OTA_STATE_UNKNOWN
                if (state == MAP_OTA_STATE_FETCHING) {
                    this.state = MAP_OTA_STATE_FETCHING;
                }
        }
    }

    /* ************************************
    * Maps & Tiles
    **************************************/

    /**
     * This method should be preferred to access files within the 'Maps' directory.
     *
     * @param mapId The map idenifier.
     * @param z     The Z coordinate.
     * @param x     The X coordinate.
     * @param y     The Y coordinate.
     * @return a stream to the tile for the given map and coordinates.
     * @throws IOException if the file has not been found.
     */
    public synchronized InputStream getStreamToTile(int mapId, int z, int x, int y) throws IOException {
        // Downloaded tiles for a map replace its asset tiles entirely. Tiles are not mixed per
        // tile.
        String path = tilesPaths.get(mapId);
        InputStream stream;

        // No path: get tile from assets
        if (path == null) {
            // For map 3 at z=2, x=1, y=3 this opens "Maps/map_3/tiles/2/1/3.png" from assets. The
            // caller closes the stream.
            stream = context.getAssets().open(String.format(tilePathFormat, String.format(mapPathFormat, mapId, "tiles"), z, x, y));
        }

        // Path available: get tile straight from storage.
        else {
            stream = new FileInputStream(String.format(tilePathFormat, path, z, x, y));
        }

        return stream;
    }

    /**
     * @return The default tile to display when no overlay is defined.
     */
    public synchronized InputStream getDefaultTile() {
        // Returns null if the asset cannot be opened.
        InputStream stream = null;

        try {
            stream = context.getAssets().open(defaultTilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream;
    }

    /**
     * Lists the tile folders for a given map.
     *
     * @param mapId Map identifier.
     * @return The list of tile folders from a map (as String[]), sorted numerically.
     */
    private String[] listTileFiles(int mapId) {
        String path = tilesPaths.get(mapId);
        String[] folders = null;

        try {
            // No path: get tiles from assets
            if (path == null) {
                folders = context.getAssets().list(String.format(mapPathFormat, mapId, "tiles"));
            }

            // Path available: get tiles list from storage.
            else {
                folders = new File(path).list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Hidden and "__" entries are skipped because every remaining name must
                        // parse as an integer. Asset listings are not filtered.
                        return !(filename.startsWith("__") || filename.startsWith("."));
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A numeric order puts "10" after "9". A string sort would give ["10","2","9"] instead of
        // [2,9,10]. A non-numeric name throws NumberFormatException.
        Arrays.sort(folders, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String strLhs = (String) lhs;
                String strRhs = (String) rhs;

                return compareNumeric(strLhs, strRhs);
            }

            public int compareNumeric(String lhsZoom, String rhsZoom) {
                return Integer.valueOf(lhsZoom).compareTo(Integer.valueOf(rhsZoom));
            }
        });

        return folders;
    }

    /**
     * @param mapId the map identifier.
     * @return the overlay minimum zoom level for this map.
     */
    private float getOverlayMinZoom(int mapId) {
        String[] folders = listTileFiles(mapId);

        // Called only when hasOverlay(mapId) held, so at least one zoom folder is expected.
        return Float.parseFloat(folders[0]);
    }

    /**
     * @param mapId the map identifier.
     * @return the overlay maximum zoom level for this map.
     */
    private float getOverlayMaxZoom(int mapId) {
        String[] folders = listTileFiles(mapId);

        return Float.parseFloat(folders[folders.length - 1]);
    }

    /**
     * @param mapId the map identifier.
     * @return if a map has an overlay or not.
     */
    private boolean hasOverlay(int mapId) {
        String[] list = null;

        try {
            // Assets are listed even when a downloaded tiles folder exists. Either source is
            // enough.
            list = context.getAssets().list(String.format(mapPathFormat, mapId, "tiles"));
        } catch (IOException e) { }

        return tilesPaths.get(mapId) != null || (list.length > 0);
    }

    /**
     * This method should be used to retrieve a thumbnail to ensure it will be fetched at the right location.
     *
     * @param mapId the map identifier.
     * @return an InputStream for the thumbnail of the map.
     * @throws IOException if the thumbnail could not be opened.
     */
    public synchronized InputStream getThumbnail(Context context, int mapId) throws IOException {
        String thumbnailPath = thumbnailPaths.get(mapId);
        InputStream stream;

        // No path: get thumbnail from assets
        if (thumbnailPath == null) {
            // For map 3 this opens "Maps/map_3/thumbnail.png" through the passed context, not the
            // stored one.
            stream = context.getAssets().open(String.format(mapPathFormat, mapId, FILE_THUMBNAIL_PNG_NAME));
        }

        // Path available: get thumbnail from storage.
        else {
            stream = new FileInputStream(thumbnailPath);
        }

        return stream;
    }

    public void addOnMapChangeListener(OnMapChangeListener listener) {
        // Adding the same listener twice notifies it twice. Removal drops one occurrence.
        listeners.add(listener);
    }

    public void removeOnMapChangeListener(OnMapChangeListener listener) {
        listeners.remove(listener);
    }

    public interface OnMapChangeListener {

        void onMapUpdated();

    }
}
