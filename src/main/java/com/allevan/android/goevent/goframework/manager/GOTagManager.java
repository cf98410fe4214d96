/*
 * Loads every tag from the Tags and VenueTags tables into memory once, groups them by object type
 * and serves lookups by type and id. The constructor and flush both run loadTags, which builds the
 * per-type maps and then hands off to loadVenueTags for type 4. loadVenueTags writes straight into
 * the freshly assigned tagsByType and colorFlags, so it must run after them. getTagsList runs a
 * caller-supplied query and resolves each returned id through getTag against this cache, so it
 * only finds tags present at the last load.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.ArrayList;
import java.util.Collections;

public class GOTagManager implements GOManager {

    private static final String TAG = GOTagManager.class.getSimpleName();

    private static GOTagManager instance;

    /**
     * Outer key is object_type, inner key is the row _id; only rows with a non-empty title are
     * stored.
     */
    private SparseArray<SparseArray<Tag>> tagsByType;
    /**
     * Per object type, true once any stored tag of that type has a non-empty color string; every
     * type seen gets an entry, starting at false.
     */
    private SparseArray<Boolean> colorFlags;

    private GOTagManager(Context context) {
        loadTags(context);
    }

    private void loadTags(Context context) {
        System.currentTimeMillis();

        // build fresh arrays before swapping them in
        SparseArray<SparseArray<Tag>> tagsByType = new SparseArray<SparseArray<Tag>>();
        // colorFlags is replaced right away, while the tag map is built in a local and assigned
        // only after the Tags query.
        colorFlags = new SparseArray<Boolean>();

        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();

        // make a query to get the tags
        {
            String query = "SELECT _id, external_id, object_type, title, color FROM Tags";
            Cursor c = GCSQLiteUtils.rawQuery(db, query);

            if (c != null) {
                while (c.moveToNext()) {
                    int type = c.getInt(2);

                    SparseArray<Tag> tagsArray = tagsByType.get(type);

                    if (tagsArray == null) {
                        tagsArray = new SparseArray<GOTagManager.Tag>();
                        tagsByType.put(type, tagsArray);
                        colorFlags.put(type, false);
                    }

                    int id = c.getInt(0);
                    String title = c.getString(3);
                    String color = c.getString(4);
                    String externalId = c.getString(1);

                    // Rows with an empty or null title are skipped, but their type still gets an
                    // empty array and a false color flag.
                    if (!TextUtils.isEmpty(title)) {
                        tagsArray.put(id, new Tag(id, externalId, title, color));

                        if (!TextUtils.isEmpty(color) && !colorFlags.get(type)) {
                            colorFlags.put(type, true);
                        }
                    }
                }

                c.close();
            }
        }

        // From here getTag sees the new map; loadVenueTags then adds type 4 into this same
        // instance.
        this.tagsByType = tagsByType;

        loadVenueTags(db);
    }

    private void loadVenueTags(SQLiteDatabase db) {
        String query = "SELECT _id, external_id, title, color, can_associate_shows, image_suffix FROM VenueTags";
        Cursor c = GCSQLiteUtils.rawQuery(db, query);

        // venue tags are stored under object type 4
        SparseArray<Tag> venueTagsArray = new SparseArray<GOTagManager.Tag>();
        // Putting a new array under 4 replaces any rows that Tags itself listed with object_type
        // 4.
        tagsByType.put(4, venueTagsArray);
        colorFlags.put(4, false);

        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String title = c.getString(2);
                String color = c.getString(3);
                String externalId = c.getString(1);
                // Only a stored value of exactly 1 counts as true; 0, 2 or NULL (read as 0) give
                // false.
                Boolean canAssociateShow = c.getInt(4) == 1;
                String imageSuffix = c.getString(5);

                if (!TextUtils.isEmpty(title)) {
                    venueTagsArray
                            .put(id, new VenueTag(id, externalId, title, color, canAssociateShow, imageSuffix));

                    if (!TextUtils.isEmpty(color) && !colorFlags.get(4)) {
                        colorFlags.put(4, true);
                    }
                }
            }

            c.close();
        }
    }

    /**
     * Lazy singleton: the context is used only on the first call, to load tags; later calls ignore
     * it.
     */
    public static GOTagManager from(Context context) {
        if (instance == null) {
            instance = new GOTagManager(context);
        }

        return instance;
    }

    public Tag getTag(int type, int id) {
        SparseArray<Tag> tags = tagsByType.get(type);

        if (tags != null) {
            return tags.get(id);
        }

        Log.e(TAG, "Tag issue - Unknown Type:" + type);
        return null;
    }

    public Boolean needToDisplayTagColors(int type) {
        // Returns null for a type that has no entry, so callers unboxing the result must handle
        // that.
        return colorFlags.get(type);
    }

    // ------------------------------------------------------------------------
    // Listing
    // ------------------------------------------------------------------------

    public ArrayList<Tag> getTagsList(Context context, int dataType, String query) {
        // A null query gives null, while a query with no rows gives an empty list.
        if (query == null) {
            return null;
        }

        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();
        Cursor c = GCSQLiteUtils.rawQuery(db, query);

        ArrayList<Tag> list = new ArrayList<GOTagManager.Tag>();

        if (c != null) {
            while (c.moveToNext()) {
                // The query's first column must be a tag _id of dataType; ids missing from the
                // cache are logged and dropped.
                int id = c.getInt(0);
                Tag tag = getTag(dataType, id);

                if (tag != null) {
                    list.add(tag);
                }
                else {
                    Log.e(TAG, "Tag issue - Unknown:" + id);
                }
            }

            c.close();
        }

        // Sorted by name through Tag.compareTo.
        Collections.sort(list);

        return list;
    }

    // ------------------------------------------------------------------------
    // Tag objects
    // ------------------------------------------------------------------------

    public static class Tag implements GOFilterPickerItem, Comparable<Tag> {
        public final int color;
        public final String name;
        public final int id;
        public final String externalId;

        Tag(int id, String externalId, String name, String color) {
            int c = 0;

            try {
                // Any parse failure, including a null or empty color, leaves the color at 0.
                c = Color.parseColor(color);
            } catch (Exception ignored) {

            }

            this.color = c;
            this.name = name;
            this.id = id;
            this.externalId = externalId;
        }

        @Override
        public int compareTo(Tag another) {
            // Case-sensitive String order, so "Zoo" sorts before "apple"; name is never null,
            // since empty titles are never stored.
            return name.compareTo(another.name);
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getText() {
            return name;
        }

        @Override
        public int getColor() {
            return color;
        }
    }

    public static final class VenueTag extends Tag {

        public final Boolean canAssociateShow;
        public final String imageSuffix;

        VenueTag(int id, String externalId, String name, String color, Boolean canAssociateShow, String imageSuffix) {
            super(id, externalId, name, color);
            this.canAssociateShow = canAssociateShow;
            this.imageSuffix = imageSuffix;
        }
    }

    // ------------------------------------------------------------------------
    // Management
    // ------------------------------------------------------------------------

    @Override
    public void flush(Context context) {
        // Reloads both tables and rebuilds the cache.
        loadTags(context);
    }
}
