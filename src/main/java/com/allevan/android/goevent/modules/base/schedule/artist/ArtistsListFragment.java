/*
 * Shows the artists stored in the local SQLite Artists table as a list that can be sorted and
 * filtered by tag. The base class builds a tag formatter through createListTagFormatterInstance.
 * Once tagFormatterInitialized runs, the views are set up and loader 1 is restarted.
 * onCreateLoader builds a GOSQLiteCursorLoader from the tag formatter and the selected sort
 * expression. onLoadFinished creates the adapter on the first result and swaps the cursor on later
 * ones. Changing the sort or the tag filter clears the adapter so the next load builds a new one.
 * Favorite changes, listened to from onCreate to onDestroy, are posted to a handler that refreshes
 * the rows.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.list.AlphaHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.BaseCursorAdapter;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.SearchActivity;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

import java.util.Locale;

public class ArtistsListFragment extends GOScheduleListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener {

    /**
     * Sorts by Title, then Subtitle, using localized collation, and groups the rows under
     * alphabetic headers taken from Title.
     */
    private static final GOSortOrderView.GOSortOrderItem titleSortOrder = new GOSortOrderView.GOSortOrderItem(GOTextManager.StringKey.filterTab_button_sortByAZText,
            "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
            new GOSortOrderView.HeaderCheckerProvider() {

                @Override
                public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
                    return new AlphaHeaderChecker(cursor, "Title");
                }
            });

    /**
     * SortOrder IS NULL is 0 for set values and 1 for null, so artists with a sort order come
     * first; for example SortOrder values 3, null, 1 end up as 1, 3, null. No header checker is
     * given for this order.
     */
    private static final GOSortOrderView.GOSortOrderItem customSortOrder = new GOSortOrderView.GOSortOrderItem(GOTextManager.StringKey.filterTab_button_sortByHeadlinerText,
            "SortOrder IS NULL ASC, SortOrder ASC");

    /**
     * Stays null until the first load finishes and is set back to null when the sort or the filter
     * changes, which makes onLoadFinished build a new adapter; onItemClick and the favorite
     * refresh both check it.
     */
    private BaseAdapter adapter;

    /**
     * Filled lazily by getFavoriteManager; use that method rather than this field.
     */
    private GOFavoriteManager favoriteManager;
    
    /**
     * Bound to the looper of the thread that constructs the fragment; onFavoriteChanged posts its
     * refresh here.
     */
    private Handler handler = new Handler();

    /**
     * Takes its section headers from the sort order selected at call time, so the headers follow
     * whichever order the user picks.
     */
    private class ArtistCursorAdapter extends GOSimpleCursorAdapter implements GOListViewCellFavorite.FavoriteCellListener {

        public ArtistCursorAdapter(Context context, Cursor c, String idColumnName, ListTagFormatter tagFormatter) {
            super(context, c, idColumnName, GOListViewCell.CellSize.Small, tagFormatter);
        }

        @Override
        public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
            return getSelectedSortOrder().getHeaderChecker(cursor);
        }

        @Override
        protected GOListViewCell instanciateView(Context context) {
            // Favorite cells, with this adapter as their listener, are used only when the
            // configured favorite mode is ArtistEvent; otherwise the superclass cell is used.
            return !Constants.FavoriteMode.ArtistEvent.equals(Config_Android.Features.Favorite.MODE) ? super
                    .instanciateView(context) : new GOListViewCellFavorite(context, this);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            // Only favorite cells get object info: the artist's title, its id, and object type 2,
            // the same type used to open the artist detail.
            if (view instanceof GOListViewCellFavorite) {
                GOListViewCellFavorite cellView = (GOListViewCellFavorite) view;
                cellView.setObjectInfo(GCCursor.getString(getCursor(), "Title"), GCCursor.getInt(getCursor(), "Id"),
                        2);
            }            
        }

		@Override
		public void onFavoriteAdded() {
			// Tells the host activity only when the fragment is attached and the host is a
			// GOMainMobileActivity.
			if (getActivity() != null
	        		&& getActivity() instanceof GOMainMobileActivity) {
	        	((GOMainMobileActivity) getActivity()).onFavoriteToggledOn();
	        }
		}
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        // The headliner order is offered only when the config flag is true; the title order is
        // always first, either way.
        return GOConfigManager.from(context).getBoolean("schedule_artist_with_sort_orders") ?
                new GOSortOrderView.GOSortOrderItem[] { titleSortOrder, customSortOrder }:
                new GOSortOrderView.GOSortOrderItem[] { titleSortOrder };
    }

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context,
            AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        // Restricted tag ids take precedence. Otherwise, exclude ids select a filtered formatter
        // that gets both the filter and exclude arrays. With neither, a filtered formatter gets
        // only the filter ids, or null when there are no arguments.
        Bundle args = getArguments();
        return args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS") ?
                new ListRestrictedTagFormatter(context, listener,
                        args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 2,
                        GOTextManager.StringKey.filterPicker_tagNotSelectedText) :
                args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS") ?
                        new ListFilteredTagFormatter(context, listener,
                                args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                                args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                                2, GOTextManager.StringKey.filterPicker_tagNotSelectedText) :
                        new ListFilteredTagFormatter(context, listener, args != null
                                ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS")
                                : null,
                                2, GOTextManager.StringKey.filterPicker_tagNotSelectedText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so the manager stops calling this fragment
        // once it is destroyed.
        getFavoriteManager().addFavoriteListener(this);
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View view) {
        super.tagFormatterInitialized(tagFormatter, view);

        // The adapter may still be null on the first pass. The loader is restarted only while
        // attached, because onCreateLoader needs the activity.
        initViews(view, (AbstractScheduleTagFormatter) tagFormatter, true, adapter, true);

        if (getActivity() != null) {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

	@Override
	public void onFavoriteChanged(final boolean favorite) {
		// The refresh is deferred to the handler's thread, so the attachment and adapter checks
		// run at that later moment, not when the change was reported.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && adapter != null) {
				    adapter.notifyDataSetChanged();
				}
			}
		});
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        getFavoriteManager().removeFavoriteListener(this);
    }

    private GOFavoriteManager getFavoriteManager() {
        if (favoriteManager == null) {
            favoriteManager = GOFavoriteManager.from(getContext());
        }

        return favoriteManager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks that arrive before the first load are ignored.
        if (adapter == null) {
            return;
        }

        // Position 0 is treated as the search entry. Any other row passes its id, the artist _id
        // through the "Id" id column, narrowed to int, together with type 2.
        if (position == 0) {
            onSearchRequested();
        } else {
            Bundle args = new Bundle();
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", (int) id);
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 2);

            startFragment(this, DetailViewConfiguration.getDetailClassForType(2), args);
        }
    }

    @Override
    public boolean onSearchRequested() {
        Bundle args = new Bundle();
        // The ARTIST search type travels in the app data bundle; the search starts with no initial
        // query.
        args.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", SearchActivity.SearchType.ARTIST);

        getActivity().startSearch(null, false, args, false);
        return true;
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        super.onSelectSortOrder(sortOrder);

        // Without an adapter, onLoadFinished builds a new one and passes it to setItems instead of
        // swapping the cursor.
        adapter = null;

        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onSelectTagFilter() {
        // Same reset as a sort change, but without calling the superclass.
        adapter = null;

        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // While detached, no loader is created.
        if (getActivity() == null) {
            return null;
        }

        // The ##TAG_FILTER## and ##SORT_ORDER## tokens are left for the loader, which receives the
        // tag formatter and the selected sort expression. The constant 2 AS ObjectType tags every
        // row as an artist.
        String sqlQuery = "SELECT Artists._id AS Id, Artists.title AS Title, Artists.subtitle AS Subtitle, 2 AS ObjectType, Artists.photo_suffix AS PhotoSuffix, Artists.sort_order AS SortOrder, Artists.tags AS Tags FROM Artists ##TAG_FILTER## ORDER BY ##SORT_ORDER##";

        return new GOSQLiteCursorLoader(getContext(), sqlQuery, getTagFormatter(), false,
                getSelectedSortOrder().mSqlSortExpression, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Closed cursors are skipped, as are results that arrive after the view is gone; a null
        // result is still passed on.
        if (getView() != null && (data == null || !data.isClosed())) {
            // "Id" is the adapter's id column, which is why onItemClick receives the artist id.
            if (adapter == null) {
                adapter = new ArtistCursorAdapter(getActivity(), data, "Id", getTagFormatter());
                setItems(getView(), data, adapter, null);
            } else {
                ((BaseCursorAdapter) adapter).changeCursor(data);
                setItems(getView(), data, null);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public String getMetricsViewName() {
        // Produces "/schedule/artists".
        return String.format(Locale.US, "/schedule/%s", "artists");
    }
}
