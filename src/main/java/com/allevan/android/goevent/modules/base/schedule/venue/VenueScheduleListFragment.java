/*
 * Shows the schedule of one venue as a list grouped by day, with a toolbar button that opens that
 * venue on a map. The venue id and option flags come from the fragment arguments in onCreateView.
 * Once the tag formatter is ready, either loader 8 runs the venue query or the toolbar is removed
 * and an empty list is shown. onLoadFinished builds the adapter on the first load and swaps its
 * cursor on later ones, then uses the first row to build the map intent. Setting adapter to null
 * forces the next load to build a fresh one, and favorite changes are posted through a handler to
 * redraw the rows.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.format.CursorWashingDateFormatter;
import com.allevan.android.goevent.goframework.list.DayHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.util.Date;
import java.util.Locale;

public class VenueScheduleListFragment extends GOScheduleListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GCToolbar.OnToolbarItemSelectedListener, GOFavoriteManager.FavoriteListener {

    /* RESOURCES */
	public static final String EXTRA_VENUE_ID = "com.allevan.android.goevent.extra.VENUE_ID";
	/**
	 * When this flag is false, no query runs: the toolbar is taken out of the view and the list is
	 * set empty.
	 */
	public static final String EXTRA_HAS_DATA  = "com.allevan.android.goevent.extra.HAS_DATA";

	/* GLOBALS */
    private Handler handler = new Handler();
	/**
	 * Set to -1 when the arguments lack a venue id, and left at 0 when there are no arguments at
	 * all; it is formatted into the query and the map lookup.
	 */
	private int venueId;
	/**
	 * Built in onLoadFinished when a map or coordinates exist for the venue; while null, the
	 * locate item is hidden and a tap on it does nothing.
	 */
	private Intent locateIntent;
    /**
     * Null means the next onLoadFinished creates a new adapter and index finder instead of
     * swapping the cursor; the sort and filter handlers clear it.
     */
    private VenueScheduleAdapter adapter;
    private Boolean hideLocateOnMap = false;
    private GCToolbar toolbar;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy, so the manager holds this fragment only for its
        // lifetime.
        GOFavoriteManager.from(getContext()).addFavoriteListener(this);
	}

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        Bundle b = getArguments();
        if (b != null && b.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))
            return new ListRestrictedTagFormatter(context, listener, b.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 1, GOTextManager.StringKey.filterPicker_tagNotSelectedText);
        if (b != null && b.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))
            return new ListFilteredTagFormatter(context, listener, b.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), b.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 1, GOTextManager.StringKey.filterPicker_tagNotSelectedText);
        return new ListFilteredTagFormatter(context, listener, b != null ? b.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 1, GOTextManager.StringKey.filterPicker_tagNotSelectedText);
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        // Returning null offers no sort order choices for this list.
        return null;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vRoot = super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getArguments();
		if(args != null)
		{
			venueId = args.getInt(EXTRA_VENUE_ID, -1);
            hideLocateOnMap = getArguments().getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false);
		}

        // The toolbar is injected into the root view here; tagFormatterInitialized removes it
        // again when there is no data.
        toolbar = new GCToolbar(getActivity(), this);
        toolbar.inject(vRoot);

		return vRoot;
	}

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View root) {
        super.tagFormatterInitialized(tagFormatter, root);

        initViews(root, (AbstractScheduleTagFormatter) tagFormatter, false, adapter, false);

        // restartLoader, unlike initLoader, always reruns the query, so the current tag filter is
        // applied.
        if(getArguments().getBoolean(EXTRA_HAS_DATA))
        {
            if(getActivity() != null)
                getActivity().getLoaderManager().restartLoader(8, null, this);
        }
        else
        {
            toolbar.uninjectFrom((ViewGroup) getView());
            setItems(getView(), null, null, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
    }

    @Override
    public void onFavoriteChanged(boolean isAdded) {
        // Redraws the current rows so favorite marks update; the null checks skip the redraw if
        // the fragment was detached or no load has finished before the post runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ((getActivity() != null) && (adapter != null)) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void createToolbarOptions(GCToolbar toolbar) {
        // The item is added unconditionally; onLoadFinished then shows or hides it depending on
        // locateIntent.
        toolbar.addItem("gd_action_bar_locate", R.id.action_bar_locate, GOTextManager.from(getContext()).getString(GOTextManager.StringKey.venues_map));
    }

    @Override
    public void onToolbarItemSelected(View view, int id) {
        switch(id)
        {
            case R.id.action_bar_locate:
                if(locateIntent != null)
                    startActivity(locateIntent);
                break;
        }
    }

    /* ON ITEM CLICK */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Positions the adapter reports as disabled are ignored, as is any tap before the first
		// load has created the adapter.
		if(adapter != null && adapter.isEnabled(position))
		{
            Cursor data = (Cursor) parent.getItemAtPosition(position);
            Bundle args = new Bundle();

            // ObjectType picks the detail fragment class and, together with ObjectId, is handed to
            // it as arguments.
            int type = GCCursor.getInt(data, "ObjectType");

            args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", GCCursor.getInt(data, "ObjectId"));
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);

            startFragment(this, DetailViewConfiguration.getDetailClassForType(type), args);
		}
	}

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        // Only drops the adapter; unlike onSelectTagFilter it does not restart the loader, so the
        // next load from any cause rebuilds the list.
        adapter = null;
    }

    @Override
    public void onSelectTagFilter() {
        adapter = null;

        // Clearing the adapter first makes onLoadFinished build a new adapter and a new index
        // finder for the filtered rows.
        getActivity().getLoaderManager().restartLoader(8, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Returns null when detached. The query joins Venues with ShowsExtended for venueId, which
        // is formatted with Locale.US so the number has ASCII digits. The ##TAG_FILTER## marker
        // stays in the text, and the tag formatter is handed to the loader alongside it. TagType
        // is a constant 1. NbObjects counts every show at the venue from Shows, whatever the
        // filter. Rows are ordered by ref_date, start date, start time, end time, then title.
        return (getActivity() == null) ? null : new GOSQLiteCursorLoader(getContext(),
                String.format(Locale.US,
                        "SELECT ShowsExtended.object_type                       AS ObjectType, ShowsExtended.object_id                         AS ObjectId, ShowsExtended.object_title                             AS Title, ShowsExtended.object_subtitle                          AS Subtitle, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.title                            AS VenueTitle, Venues.subtitle                         AS VenueSubtitle, Venues.gps_latitude                     AS Latitude, Venues.gps_longitude                    AS Longitude, ShowsExtended._id                               AS Id, ShowsExtended.ref_date                          AS ShowDateStart, ShowsExtended.time_start                        AS ShowTimeStart, ShowsExtended.date_end                          AS ShowDateEnd, ShowsExtended.time_end                          AS ShowTimeEnd, ShowsExtended.tags                              AS Tags, 1                                               AS TagType, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects FROM Venues, ShowsExtended WHERE Venues._id = %1$d AND ShowsExtended.venue_id = Venues._id ##TAG_FILTER## ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, ShowsExtended.object_title COLLATE LOCALIZED ASC",
                        venueId),
                getTagFormatter(), true, null);
    }

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A closed cursor or a missing view ends the load here; a null cursor goes on and is
        // passed to setItems.
        if(getView() == null || (data != null && data.isClosed()))
            return;

        if(adapter == null)
        {
            // The HourSmartIndexFinder gets the start date and time columns plus the current Date,
            // so only the first build of the list looks up a position relative to now.
            adapter = new VenueScheduleAdapter(getActivity(),
                    data, "Id",
                    getTagFormatter());

            setItems(getView(), data, adapter, new HourSmartIndexFinder(data, "ShowDateStart", "ShowTimeStart", new Date()), true);
        }
        else
        {
            // Later loads keep the same adapter and pass null as the adapter to setItems, so the
            // list is refreshed rather than rebuilt.
            adapter.changeCursor(data);
            setItems(getView(), data, null, false);
        }

        // Only the first row is read, because every row carries the same venue columns (the query
        // is limited to one venue); an empty result leaves locateIntent as it was.
        if(data != null && data.moveToFirst()) {
            Bundle args = new Bundle();

            // A configured map for the venue wins over raw GPS; coordinates are used only when
            // both Latitude and Longitude are non-null.
            Map venueMap = GOMapManager.from(getContext()).getMapForVenueId(venueId);
            if (venueMap != null) {
                args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", venueMap.getId());
                args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venueId);
            }
            else if (GCCursor.isNull(data, "Latitude") == false && GCCursor.isNull(data, "Longitude") == false)
                args.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", new GOMarker.VenueInfos(
                        GCCursor.getDouble(data, "Latitude"),
                        GCCursor.getDouble(data, "Longitude"),
                        venueId,
                        GCCursor.getString(data, "VenueTitle"),
                        GCCursor.getString(data, "VenueSubtitle"),
                        GCCursor.getString(data, "PhotoSuffix")
                ));

            // args is empty when neither a map nor coordinates were found, and in that case no
            // intent is built.
            if (hideLocateOnMap == false && args.size() > 0)
                locateIntent = FeatureHelper.createModalFragmentActivity(getContext(), GoogleMapFragment.class, args);

            // Rewinds to before the first row, undoing moveToFirst, so the cursor is left at the
            // position a fresh cursor starts from.
            data.moveToPosition(-1);
        }

        // This runs after every load, so the locate item follows whether locateIntent is set.
        toolbar.findViewById(R.id.action_bar_locate).setVisibility((locateIntent == null ? View.GONE : View.VISIBLE));
        toolbar.updateVisibility();
	}

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public String getMetricsViewName() {

        // For example, venue id 42 gives "/schedule/venue/42", and arguments without a venue id
        // give "/schedule/venue/-1".
        return getArguments() == null ? "NO_ANALYTICS" : String.format(Locale.US, "/schedule/venue/%s", getArguments().getInt(EXTRA_VENUE_ID, -1));
    }

    /* ADAPTER */
	private class VenueScheduleAdapter extends GOSimpleCursorAdapter implements GOListViewCellFavorite.FavoriteCellListener {
		/**
		 * Builds large cells over the venue cursor with the tag formatter; "Id" is passed in the
		 * title argument position.
		 */
		public VenueScheduleAdapter(Context context, Cursor c, String title, ListTagFormatter tagFormatter) {
			super(context, c, title, GOListViewCell.CellSize.Large, tagFormatter);
		}

        @Override
        public HeaderChecker<?> getHeaderChecker(Cursor data) {
            // Groups rows under a header for each distinct ShowDateStart day.
            return new DayHeaderChecker(data, "ShowDateStart", GCDateUtils.DateFormat.EEEdMMMM);
        }

		@Override
		protected String getImageColumnId() {
			// Cell images are keyed by the ObjectId column.
			return "ObjectId";
		}

        @Override
        protected GOListViewCell instanciateView(Context context) {
            // The favorite cell is created exactly when the favorite mode is not Disabled, which
            // is the same test getView uses before casting to GOListViewCellFavorite.
            return Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled ? new GOListViewCellFavorite(context, this) : new GOListViewCell(context);
        }

        @Override
        public CursorFormatter getSubtitleFormatter() {
            // Every date slot reads ShowDateStart, so the end time is shown against the start date
            // and ShowDateEnd is not used.
            return new CursorWashingDateFormatter(new String[] {
                    "ShowDateStart", "ShowTimeStart",
                    "ShowDateStart", "ShowTimeEnd",
                    "ShowDateStart"
            });
        }

        @Override
        public CursorFormatter getSubtitle2Formatter() {
            // The second subtitle line shows the venue title from the joined Venues row.
            return new CursorSimpleStringFormatter("VenueTitle");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GOListViewCell v = (GOListViewCell) super.getView(position, convertView, parent);

            if(Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled)
            {
                GOListViewCellFavorite tmp = (GOListViewCellFavorite)v;

                int objectId;
                int objectType;

                // In Show mode, a favorite is keyed by the ShowsExtended row id with type 1. In
                // any other enabled mode, it uses the underlying object's id and type.
                if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                    objectId = GCCursor.getInt(getCursor(), "Id");
                    objectType = 1;
                }
                else {
                    objectId = GCCursor.getInt(getCursor(), "ObjectId");
                    objectType = GCCursor.getInt(getCursor(), "ObjectType");
                }

                tmp.setObjectInfo(GCCursor.getString(getCursor(), "Title"), objectId, objectType);
            }

            return v;
        }

        @Override
        public void onFavoriteAdded() {
            // Only a GOMainMobileActivity host is told that a favorite was turned on; any other
            // host gets no notice.
            if (getActivity() != null && getActivity() instanceof GOMainMobileActivity) {
                ((GOMainMobileActivity)getActivity()).onFavoriteToggledOn();
            }
        }
    }
}
