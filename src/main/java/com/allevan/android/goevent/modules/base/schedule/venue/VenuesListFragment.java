/*
 * Lists venues from SQLite, sorted by title or by distance from the device's last known location,
 * and filtered by tags. A change of sort order or tag filter restarts loader 4; onCreateLoader
 * builds the query, and onLoadFinished hands the cursor to an AbstractCursorAsyncTask that turns
 * rows into VenueItem objects off the UI thread. The task then calls onComplete, which fills
 * VenuesAdapter. When sorting by distance, location updates arrive through update(), which either
 * reloads or shows a loading or error state in the StatefulView. The fields adapter, itemsTask and
 * state are shared by these callbacks and reset on each sort change. Tapping a row opens a detail
 * screen or the venue's schedule.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCStringUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.AbstractCursorAsyncTask;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own loader callback, click listener, location listener and task listener, so each
 * callback checks the view and activity before touching the UI.
 */
public class VenuesListFragment extends GOScheduleListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GOLocationManager.LocationSimpleListener, AbstractCursorAsyncTask.OnCompleteListener {

    /**
     * Orders by Title and then Subtitle with the LOCALIZED collation; the adapter relies on this
     * order when it draws letter headers.
     */
    private static final GOSortOrderView.GOSortOrderItem sortByTitle = new GOSortOrderView.GOSortOrderItem(GOTextManager.StringKey.filterTab_button_sortByAZText, "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC");
    /**
     * The SQL expression names VenueDistance, which the query fills with 0 on every row, so the
     * final distance order comes from the sort done while the rows are prepared.
     */
    private static final GOSortOrderView.GOSortOrderItem sortByDistance = new GOSortOrderView.GOSortOrderItem(GOTextManager.StringKey.filterTab_button_sortByDistanceText, "VenueDistance");
    /**
     * Null means the next onComplete builds a new VenuesAdapter; a sort or tag change clears it so
     * the list is rebuilt for the new order.
     */
    private ArrayAdapter adapter;
    private GOLocationManager locationManager;
    /**
     * The task currently turning a cursor into items, or null when none is pending.
     */
    private AbstractCursorAsyncTask itemsTask;
    /**
     * The last geolocation state applied by update(); onSelectTagFilter replays it when there is
     * no location to query with.
     */
    private int state = GOLocationManager.GeolocState.WAITING_FOR_LOCATION;

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        // Distance sorting is offered only when the config flag schedule_venue_with_coordinates is
        // true; otherwise title is the only choice.
        return GOConfigManager.from(context).getBoolean("schedule_venue_with_coordinates") ?  new GOSortOrderView.GOSortOrderItem[] { sortByTitle, sortByDistance } : new GOSortOrderView.GOSortOrderItem[] { sortByTitle };
    }

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        // The arguments are checked in a fixed order: restricted IDs win over excluded IDs, which
        // win over filter IDs. For example, a bundle holding both RESTRICTED and FILTER IDs gets a
        // ListRestrictedTagFormatter.
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))
            return new ListRestrictedTagFormatter(context, listener, bundle.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 4, GOTextManager.StringKey.filterPicker_tagNotSelectedText);
        // This branch also reads FILTER_TAG_IDS, which may be absent; Bundle.getIntArray then
        // returns null.
        if(bundle != null && bundle.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))
            return new ListFilteredTagFormatter(context, listener, bundle.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), bundle.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 4, GOTextManager.StringKey.filterPicker_tagNotSelectedText);
        // With no arguments or no filter IDs, the venue formatter limits the list to venues whose
        // can_associate_shows flag is 1.
        if(bundle == null || !bundle.containsKey("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"))
            return new VenueCanAssociateShowsTagFormatter(context, listener, null, 4, GOTextManager.StringKey.filterPicker_tagNotSelectedText);
        // Reached only when the bundle exists and holds FILTER_TAG_IDS.
        return new ListFilteredTagFormatter(context, listener, bundle != null ? bundle.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 4, GOTextManager.StringKey.filterPicker_tagNotSelectedText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  super.onCreateView(inflater, container, savedInstanceState);
        // Every later callback uses this manager, including onDestroyView, so it must be set
        // before any of them run.
        locationManager = GOLocationManager.from(getActivity());
        // If the restored sort order is distance, tracking starts at once so update() can trigger
        // the first load.
        if( getSelectedSortOrder() == sortByDistance ) {
            locationManager.startTrackingPosition(this);
        }
        return v;
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View view) {
        super.tagFormatterInitialized(tagFormatter, view);
        // Passes the current adapter, which is null until the first onComplete.
        initViews(view, (AbstractScheduleTagFormatter) tagFormatter, true, adapter, false);
        // Re-applying the selected sort order starts the first load; this is skipped when the
        // fragment is detached.
        if(getActivity() != null)
            onSelectSortOrder(getSelectedSortOrder());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters this listener only if it is registered, so no location update reaches a
        // fragment without a view.
        if( locationManager.isTrackingPosition(this) )
            locationManager.stopTrackingPosition(this);
        // Detaching the pending task keeps its result from reaching onComplete after the view is
        // gone.
        if(itemsTask != null) {
            itemsTask.clearListener();
            itemsTask = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only enabled rows react; a null adapter means nothing has loaded yet.
        if( adapter != null && adapter.isEnabled(position)) {
            VenueItem item = ( VenueItem ) adapter.getItem(position);
            Bundle extras = new Bundle();
            // The query sets DetailViewType from whether the venue has link1, link2, a description
            // or a photo. The value is matched against the two DetailType constants, and a value
            // matching neither opens nothing.
            if( item.detailViewType == SQLiteColumns.Venue.DetailType.DETAIL.getType() ) {
                extras.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", item.id);
                extras.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);
                startFragment(this, DetailViewConfiguration.getDetailClassForType(4), extras );
            } else if( item.detailViewType == SQLiteColumns.Venue.DetailType.SCHEDULE.getType() ) {
                // The schedule screen gets the venue id and whether any Shows row points to this
                // venue (NbObjects > 0).
                extras.putInt("com.allevan.android.goevent.extra.VENUE_ID", item.id );
                extras.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", item.hasData );
                startFragment(this, VenueScheduleListFragment.class, extras );
            }
        }
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        super.onSelectSortOrder(sortOrder);
        // Dropping the adapter makes onComplete build a new one, so rows and headers follow the
        // new order.
        adapter = null;
        // Any pending task is detached so its items, prepared for the old order, are never shown.
        if(itemsTask != null) {
            itemsTask.clearListener();
            itemsTask = null;
        }
        View v = getView();
        // Sort orders are compared by title id rather than by identity.
        if(sortOrder.mTitleId == sortByDistance.mTitleId) {
            if(v != null) {
                // The StatefulView texts are switched to location-specific ones, so a failure
                // reads as "no location service" and loading reads as geolocating.
                StatefulView sv = (StatefulView)v.findViewById(R.id.stateful_view);
                sv.setErrorTitle(GOTextManager.from(v.getContext()).getString(GOTextManager.StringKey.empty_no_location_service));
                sv.setLoadingText(GOTextManager.from(v.getContext()).getString(GOTextManager.StringKey.checkins_places_geolocalizing));
            }
            // No load starts here; it starts from update() once an accurate location state
            // arrives.
            locationManager.startTrackingPosition(this);
        } else {
            if(v != null) {
                StatefulView sv = (StatefulView)v.findViewById(R.id.stateful_view);
                sv.setErrorTitle(GOTextManager.from(v.getContext()).getString(GOTextManager.StringKey.generic_error_title));
                sv.setLoadingText(GOTextManager.from(v.getContext()).getString(GOTextManager.StringKey.generic_loading));
            }
            // Sorting by title needs no location, so tracking stops and the loader restarts at
            // once.
            locationManager.stopTrackingPosition(this);
            getLoaderManager().restartLoader(4, null, this);
        }
    }

    @Override
    public void onSelectTagFilter() {
        adapter = null;
        // When sorting by distance without a last location, no query runs and the last location
        // state is shown again.
        if( getSelectedSortOrder() == sortByDistance && locationManager.getLastLocation() == null ) {
            // ACCURATE_COORDINATES cannot hold without a location, so it is downgraded to
            // NO_LOCATION_AVAILABLE; WAITING_FOR_LOCATION is replayed as is and shows the loading
            // state again.
            if(state == GOLocationManager.GeolocState.ACCURATE_COORDINATES)
                state = GOLocationManager.GeolocState.NO_LOCATION_AVAILABLE;
            update(state, null);
        } else {
            getLoaderManager().restartLoader(4, null, this);
        }
    }

    @Override
    public void update(int state, Location location) {
        // Without a view nothing changes, and this.state keeps its previous value.
        View v = getView();
        if( v != null ) {
            switch( state ) {
                case GOLocationManager.GeolocState.ACCURATE_COORDINATES:
                    // An accurate fix reloads, and onLoadFinished then measures distances from
                    // getLastLocation().
                    getLoaderManager().restartLoader(4, null, this);
                    break;
                case GOLocationManager.GeolocState.WAITING_FOR_LOCATION:
                    ListView listView = (ListView)v.findViewById(android.R.id.list);
                    StatefulView sv = (StatefulView)v.findViewById(R.id.stateful_view);
                    listView.setVisibility(View.GONE);
                    sv.setVisibility(View.VISIBLE);
                    sv.setState(StatefulView.STATE_LOADING);
                    break;
                // Every other state is treated as a failure: the list is hidden and the error
                // title is forced to the no-location text.
                default:
                    listView = (ListView)v.findViewById(android.R.id.list);
                    sv = (StatefulView)v.findViewById(R.id.stateful_view);
                    listView.setVisibility(View.GONE);
                    sv.setVisibility(View.VISIBLE);
                    sv.setErrorTitle(GOTextManager.from(v.getContext()).getString(GOTextManager.StringKey.empty_no_location_service));
                    sv.setState(StatefulView.STATE_ERROR);
                    break;
            }
            // Stored only after the view was updated, so onSelectTagFilter can replay the state
            // later.
            this.state = state;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Returns null when detached, so no loader is created for a fragment that has left its
        // activity.
        if( getActivity() != null ) {
            if( getSelectedSortOrder().mTitleId == sortByDistance.mTitleId ) {
                // For distance sorting, %3$s receives a WHERE clause that keeps only venues with
                // both coordinates, whether or not a location is known.
                if(locationManager.getLastLocation() != null)
                    return new GOSQLiteCursorLoader(getContext(), String.format(Locale.US, "SELECT Venues._id                 AS Id, Venues.title             AS Title, Venues.subtitle         AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, 0    AS VenueDistance, Venues.tags AS Tags, CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType FROM Venues %3$s ##TAG_FILTER## ORDER BY ##SORT_ORDER##", locationManager.getLastLocation().getLatitude(), locationManager.getLastLocation().getLongitude(), "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL"), getTagFormatter(), true, getSelectedSortOrder().mSqlSortExpression, null);
                else
                    return new GOSQLiteCursorLoader(getContext(), String.format(Locale.US, "SELECT Venues._id                 AS Id, Venues.title             AS Title, Venues.subtitle         AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, 0    AS VenueDistance, Venues.tags AS Tags, CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType FROM Venues %3$s ##TAG_FILTER## ORDER BY ##SORT_ORDER##", 0.0f, 0.0f, "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL"), getTagFormatter(), true, getSelectedSortOrder().mSqlSortExpression, null);
            }
            // For title sorting, %3$s receives an empty string, so every venue is selected. The
            // ##TAG_FILTER## and ##SORT_ORDER## markers stay in the SQL, and GOSQLiteCursorLoader
            // receives the tag formatter and the sort expression with them.
            return new GOSQLiteCursorLoader(getContext(), String.format(Locale.US, "SELECT Venues._id                 AS Id, Venues.title             AS Title, Venues.subtitle         AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, 0    AS VenueDistance, Venues.tags AS Tags, CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType FROM Venues %3$s ##TAG_FILTER## ORDER BY ##SORT_ORDER##", 0.0f, 0.0f, ""), getTagFormatter(), false, getSelectedSortOrder().mSqlSortExpression, null);
        } else
            return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Ignores results for a detached fragment or a cursor that is already closed; a null
        // cursor still goes through and produces a null item list.
        if (getView() != null && getActivity() != null && (cursor == null || !cursor.isClosed())) {
            if (itemsTask != null) {
                // A newer cursor supersedes any task still preparing an older one.
                itemsTask.cancel(true);
                itemsTask = null;
            }
            if(getSelectedSortOrder().mTitleId == sortByDistance.mTitleId) {
                final Location location = locationManager.getLastLocation();
                // The location may have been lost since the load started; in that case the error
                // state is shown and no task is built.
                if (location != null) {
                    itemsTask = new AbstractCursorAsyncTask(getActivity(), this) {
                        @Override
                        protected List doPrepareItems(Context context, Cursor cursor) {
                            List items = null;
                            GOTextManager textManager = GOTextManager.from(context);
                            // Location.distanceBetween writes the distance in metres at index 0;
                            // the array is reused for every row.
                            float[] results = new float[2];
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    // The list is created on the first row, so an empty cursor
                                    // yields null and onComplete clears the list. A cursor whose
                                    // rows all lack coordinates yields an empty but non-null list.
                                    if (items == null)
                                        items = new ArrayList();
                                    // Rows missing either coordinate are skipped rather than given
                                    // a distance.
                                    if (!GCCursor.isNull(cursor, "Latitude") && !GCCursor.isNull(cursor, "Longitude")) {
                                        VenueItem item = new VenueItem();
                                        items.add(item);
                                        item.id = GCCursor.getInt(cursor, "Id");
                                        item.title = GCCursor.getString(cursor, "Title");
                                        item.subtitle = GCCursor.getString(cursor, "Subtitle");
                                        item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
                                        item.tagColor = VenuesListFragment.this.getTagFormatter().getTagColorForCurrentItem(context, cursor);
                                        item.latitude = GCCursor.getDouble(cursor, "Latitude");
                                        item.longitude = GCCursor.getDouble(cursor, "Longitude");
                                        item.hasData = GCCursor.getInt(cursor, "NbObjects") > 0;
                                        item.detailViewType = GCCursor.getInt(cursor, "DetailViewType");
                                        Location.distanceBetween(location.getLatitude(), location.getLongitude(), item.latitude, item.longitude, results);
                                        // The distance is truncated to whole metres.
                                        item.distance = (int) results[0];

                                        // Above 50000 m the fixed "far" text is used. Above 1000 m
                                        // the value goes to the medium format in kilometres, so
                                        // 2350 m gives 2.35. Otherwise the near format gets whole
                                        // metres, for example 800.
                                        if (item.distance > 50000)
                                            item.distanceText = textManager.getString(GOTextManager.StringKey.location_distance_far);
                                        else if (item.distance > 1000)
                                            item.distanceText = String.format(Locale.US, textManager.getString(GOTextManager.StringKey.location_distance_medium_format), (float) item.distance / (float) 1000);
                                        else
                                            item.distanceText = String.format(Locale.US, textManager.getString(GOTextManager.StringKey.location_distance_near_format), item.distance);
                                    }
                                }
                                // The task closes the cursor once it has read it, so the cursor
                                // cannot be read again afterwards.
                                cursor.close();
                            }
                            if(items != null) {
                                // The query does not compute distances, so sort by the computed ones here
                                Collections.sort(items, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        // Sorts by ascending distance; Collections.sort is stable,
                                        // so venues at equal distance keep their query order.
                                        return compareVenueItems((VenueItem)o1, (VenueItem)o2);
                                    }

                                    public int compareVenueItems(VenueItem item1, VenueItem item2) {
                                        return item1.compareDistance(item2);
                                    }
                                });
                            }
                            return items;
                        }
                    };
                } else {
                    update(GOLocationManager.GeolocState.NO_LOCATION_AVAILABLE, null);
                    return;
                }
            } else {
                // For title order, rows are copied in query order with no coordinates or distance,
                // so each item's distance stays Integer.MAX_VALUE.
                itemsTask = new AbstractCursorAsyncTask(getActivity(), this) {
                    @Override
                    protected List doPrepareItems(Context context, Cursor cursor) {
                        List items = null;
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (items == null)
                                    items = new ArrayList();
                                VenueItem item = new VenueItem();
                                items.add(item);
                                item.id = GCCursor.getInt(cursor, "Id");
                                item.title = GCCursor.getString(cursor, "Title");
                                item.subtitle = GCCursor.getString(cursor, "Subtitle");
                                item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
                                item.hasData = GCCursor.getInt(cursor, "NbObjects") > 0;
                                item.tagColor = VenuesListFragment.this.getTagFormatter().getTagColorForCurrentItem(context, cursor);
                                item.detailViewType = GCCursor.getInt(cursor, "DetailViewType");
                            }
                            cursor.close();
                        }
                        return items;
                    }
                };
            }
            // The task reports back through onComplete, because this fragment was passed as its
            // listener.
            itemsTask.execute(new Cursor[] { cursor });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onComplete(List items) {
        // We prepared our items
        if(items == null) {
            // If we have no results, reset everything
            setItems(getView(), null, null, isSectionHeaderEnabled());
        } else {
            // First load creates the adapter, later loads refill it
            if (adapter == null) {
                // The first result creates the adapter and hands it to setItems.
                adapter = new VenuesAdapter(getActivity(), items);
                setItems(getView(), items, adapter, null, isSectionHeaderEnabled());
            } else {
                // Later results reuse the existing adapter: its contents are replaced and it is
                // notified, and setItems is given no new adapter.
                adapter.clear();
                for (Object item : items)
                    adapter.add(item);
                adapter.notifyDataSetChanged();
                setItems(getView(), items, null, isSectionHeaderEnabled());
            }
        }
        // Clearing the reference marks that no preparation is pending.
        itemsTask = null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Nothing
    }

    /**
     * Always false, so setItems is never asked for section headers; letter headers are drawn by
     * the cells themselves.
     */
    private boolean isSectionHeaderEnabled() {
        return false;
    }

    /**
     * One list row; the public fields are filled by the preparation tasks and read by the adapter
     * and by onItemClick.
     */
    private class VenueItem {
        public String title;
        public String subtitle;
        public String photoSuffix;
        public int id;
        public int tagColor;
        /**
         * Integer.MAX_VALUE marks an unknown distance, so such items sort after every measured
         * venue.
         */
        public int distance = Integer.MAX_VALUE;
        public double longitude;
        public double latitude;
        public String distanceText;
        public boolean hasData;
        public int detailViewType;

        public int compareDistance( VenueItem item ) {
            // Ascending comparison of whole-metre distances; 120 against 900 returns a negative
            // value.
            return new Integer(distance).compareTo(new Integer(item.distance));
        }
    }

    /**
     * Passes resource 0 because getView builds each GOListViewCell in code instead of inflating a
     * layout.
     */
    public class VenuesAdapter extends ArrayAdapter<VenueItem> {

        public VenuesAdapter(Context context, List<VenueItem> itemList) {
            super(context, 0, itemList);
        }

        @SuppressWarnings("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            GOListViewCell cellView;
            VenueHolder holder;
            // A new cell is configured once and carries a VenueHolder; a recycled cell keeps its
            // holder in the view tag.
            if(convertView == null) {
                cellView = new GOListViewCell(context);
                cellView.setSize(GOListViewCell.CellSize.Small);
                cellView.setTagBarEnabled(true);
                holder = new VenueHolder();
                cellView.setTag(holder);
            } else {
                cellView = (GOListViewCell)convertView;
                holder = (VenueHolder)cellView.getTag();
            }
            VenueItem item = getItem(position);
            // Letter headers appear only in title order, because only that order groups venues by
            // first letter.
            if(getSelectedSortOrder().mTitleId == sortByTitle.mTitleId) {
                char[] firstLetter;
                if (!TextUtils.isEmpty(item.title)) {
                    firstLetter = new char[1];
                    // The first character is upper-cased without its accent; an empty title, or a
                    // character outside A–Z such as the '7' in "7 Arts", becomes '#'.
                    firstLetter[0] = GCStringUtils.toUpperCaseSansAccent(item.title.charAt(0));
                } else
                    firstLetter = new char[] { '#' };
                if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(firstLetter[0]) < 0)
                    firstLetter[0] = '#';
                boolean addHeader = false;
                if (position == 0)
                    addHeader = true;
                else if (position > 0) {
                    VenueItem previousItem = getItem(position - 1);
                    char[] previousFirstLetter;
                    if (!TextUtils.isEmpty(previousItem.title)) {
                        previousFirstLetter = new char[1];
                        previousFirstLetter[0] = GCStringUtils.toUpperCaseSansAccent(previousItem.title.charAt(0));
                    } else
                        previousFirstLetter = new char[] { '#' } ;
                    if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(previousFirstLetter[0]) < 0)
                        previousFirstLetter[0] = '#';
                    // A header appears when the letter differs from the previous row's letter. For
                    // "Alpha", "Arena", "Bay", rows 0 and 2 get headers A and B, and row 1 gets
                    // none.
                    addHeader = !new String(previousFirstLetter).equals(new String(firstLetter));
                }
                if(addHeader)
                    cellView.setHeader(new String(firstLetter));
                else
                    cellView.setHeader(null);
            } else
                cellView.setHeader(null);
            cellView.setTitle(item.title);
            GOImageManager.from(context).setThumbnailImage(cellView.getImageView(), 4, item.id, item.photoSuffix);

            // The holder's builder is reused for every row the cell shows, so it is emptied first.
            holder.text.setLength(0);
            int boldCutPosition = 0;
            // In distance order, the distance text and a space form a bold prefix. A 6-character
            // distance text gives boldCutPosition 7, and the subtitle follows it in regular
            // weight.
            if ( getSelectedSortOrder().mTitleId == sortByDistance.mTitleId && !TextUtils.isEmpty(item.distanceText)) {
                holder.text.append(item.distanceText);
                holder.text.append(" ");
                boldCutPosition = holder.text.length();
            }
            if (!TextUtils.isEmpty(item.subtitle)) {
                holder.text.append(item.subtitle);
            }
            if( holder.text.length() > 0 ) {
                SpannableString string = new SpannableString(holder.text);
                // With no distance prefix, boldCutPosition is 0 and the bold span covers nothing.
                string.setSpan(new StyleSpan(Typeface.BOLD), 0, boldCutPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cellView.setSubtitle(string);
            } else
                cellView.setSubtitle(null);

            // The colour comes from the tag formatter for each row and is reapplied, because cells
            // are recycled.
            cellView.setTagBarColor(item.tagColor);
            return cellView;
        }
    }

    /**
     * Keeps a per-cell StringBuilder so the subtitle text is built without a new builder on each
     * bind.
     */
    public class VenueHolder {
        StringBuilder text = new StringBuilder();
    }

    /**
     * A filtered tag formatter that limits venues to those with can_associate_shows = 1.
     */
    public class VenueCanAssociateShowsTagFormatter extends ListFilteredTagFormatter {

        public VenueCanAssociateShowsTagFormatter(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener, int[] filterTagIds, int type, int defaultTextId) {
            super(context, listener, filterTagIds, type, defaultTextId);
        }

        @Override
        public void appendRequestExpression(StringBuilder bd) {
            super.appendRequestExpression(bd);
            // The restriction is added to the list query only while no tag is selected
            // (mCurrentTag is null).
            if(mCurrentTag == null)
                bd.append("Venues.can_associate_shows = 1");
        }

        @Override
        public void appendTagListRequestFirstExpression(StringBuilder bd) {
            super.appendTagListRequestFirstExpression(bd);
            // The tag list query always starts with the restriction, so only venues that can
            // associate shows count toward it.
            bd.append("Venues.can_associate_shows = 1");
        }
    }

    @Override
    public String getMetricsViewName() {
        // Always reports "/schedule/venues".
        return String.format(Locale.US, "/schedule/%s", "venues");
    }
}
