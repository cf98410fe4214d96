/*
 * Shows the events from the local Events table as a list, with a tag filter and one or two sort
 * orders, and opens the event search or an event's detail screen on a tap. When the base class
 * reports that the tag formatter is ready, loader 2 runs a query built from that formatter and the
 * selected sort expression. onLoadFinished builds an EventsAdapter on the first result and swaps
 * cursors after that. Changing the sort or the tag filter drops the adapter and restarts the
 * loader, so the next result gets a new adapter. Favorite changes are posted through a Handler so
 * the rows redraw.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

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

public class EventsListFragment extends GOScheduleListFragment
 implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener {
	
	/**
	 * Only assigned an EventsAdapter or null in this class, which is why onLoadFinished can cast
	 * it to BaseCursorAdapter. Null means the next finished load builds a new adapter.
	 */
	private BaseAdapter adapter;
	
	/**
	 * Sorts by Title and then Subtitle with SQLite's LOCALIZED collation, and groups rows under
	 * headers that AlphaHeaderChecker builds from the Title column.
	 */
	private static final GOSortOrderView.GOSortOrderItem titleSortOrder = new GOSortOrderView.GOSortOrderItem(
			GOTextManager.StringKey.filterTab_button_sortByAZText,
			"Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
			new GOSortOrderView.HeaderCheckerProvider() {
				@Override
				public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
					return new AlphaHeaderChecker(cursor, "Title");
				}
			});
	/**
	 * Puts rows that have a SortOrder before rows that don't. "SortOrder IS NULL" is 0 for a set
	 * value and 1 for NULL, so rows with SortOrder 3, NULL and 1 come out as 1, 3, NULL. Unlike
	 * the title order, no header provider is passed here.
	 */
	private static final GOSortOrderView.GOSortOrderItem scheduleSortOrder = new GOSortOrderView.GOSortOrderItem(GOTextManager.StringKey.filterTab_button_sortByHeadlinerText, "SortOrder IS NULL ASC, SortOrder ASC");
	
	/**
	 * Created when the fragment is constructed, so the runnables posted in onFavoriteChanged run
	 * on the looper of the thread that built the fragment.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
		GOConfigManager config = GOConfigManager.from(context);
		// The headliner order is offered only when the "schedule_event_with_sort_orders" config
		// flag is true. Otherwise the title order is the only choice.
		return (config.getBoolean("schedule_event_with_sort_orders") ?
					new GOSortOrderView.GOSortOrderItem[] { titleSortOrder, scheduleSortOrder } :
					new GOSortOrderView.GOSortOrderItem[] { titleSortOrder });
	}
	
	@Override
	protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context,
			AbstractScheduleTagFormatter.OnTagFormatterListener onTagFormatterListener) {
		Bundle args = getArguments();
		// RESTRICTED_TAG_IDS takes precedence. If it is absent and EXCLUDE_TAG_IDS is present, a
		// filtered formatter gets both the filter and the exclude arrays. Otherwise it gets only
		// FILTER_TAG_IDS, or null when there are no arguments. The 0 passed here is the same value
		// this class uses for GOEVENT_TYPE and ObjectType.
		return 	args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS") ?
				new ListRestrictedTagFormatter(context,
					onTagFormatterListener,
					args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 0,
					GOTextManager.StringKey.filterPicker_tagNotSelectedText) :
				args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS") ?
				new ListFilteredTagFormatter(context,
					onTagFormatterListener,
					args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
					args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 0, 
					GOTextManager.StringKey.filterPicker_tagNotSelectedText) :
				new ListFilteredTagFormatter(context,
					onTagFormatterListener,
					args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 0,
					GOTextManager.StringKey.filterPicker_tagNotSelectedText);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration goes through the cached manager from getFavoriteManager, so onDestroy
		// removes this listener from the same instance it was added to.
		getFavoriteManager().addFavoriteListener(this);
	}
	
	@Override
	protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View view) {
		super.tagFormatterInitialized(tagFormatter, view);
		// The adapter may still be null here, for example on the first setup or after a sort or
		// filter change. onLoadFinished then supplies a new one.
		initViews(view, (AbstractScheduleTagFormatter) tagFormatter, true, adapter, true);
		if (getActivity() != null) {
			// The restart is skipped while detached, because onCreateLoader returns no loader
			// without an activity.
			getLoaderManager().restartLoader(2, null, this);
		}
	}
	
	@Override
	public void onFavoriteChanged(boolean fromTop) {
		// The list is not refreshed inside the callback. The refresh is deferred to the handler's
		// looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This is checked when the runnable runs, not when it is posted, because the
				// fragment may be detached or have dropped its adapter in between.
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
	
	private GOFavoriteManager favoriteManager;
	/**
	 * Created lazily on first use, then reused for every later add and remove call.
	 */
	private GOFavoriteManager getFavoriteManager() {
		if (favoriteManager == null) {
			favoriteManager = GOFavoriteManager.from(getContext());
		}
		return favoriteManager;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (adapter != null) {
			// Position 0 starts the event search. Any other position opens the detail screen for
			// type 0, using the row id narrowed to int as the event id.
			if (position == 0) {
				onSearchRequested();
			} else {
				Bundle args = new Bundle();
				args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", (int) id);
				args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 0);
				startFragment(this, DetailViewConfiguration.getDetailClassForType(0), args);
			}
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle bundle = new Bundle();
		bundle.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", SearchActivity.SearchType.EVENT);
		// Needs an attached activity, because getActivity() is used without a null check. The
		// bundle goes to the search as app data, with SEARCH_TYPE set to EVENT.
		getActivity().startSearch(null, false, bundle, false);
		return true;
	}
	
	@Override
	public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrderItem) {
		super.onSelectSortOrder(sortOrderItem);
		// Dropping the adapter makes onLoadFinished build a new EventsAdapter, whose header
		// checker comes from the newly selected order. The restart makes the query run with the
		// new sort expression.
		adapter = null;
		getLoaderManager().restartLoader(2, null, this);
	}
	
	@Override
	public void onSelectTagFilter() {
		// Same reset as a sort change, so the reloaded query uses the formatter's current tag
		// selection.
		adapter = null;
		getLoaderManager().restartLoader(2, null, this);
	}

	/**
	 * Uses small cells keyed by the "Id" column. Headers follow the fragment's selected sort
	 * order, looked up each time one is needed.
	 */
	private class EventsAdapter extends GOSimpleCursorAdapter implements GOListViewCellFavorite.FavoriteCellListener {

		public EventsAdapter(Context context, Cursor c, String keyColumn, ListTagFormatter formatter) {
			super(context, c, keyColumn, GOListViewCell.CellSize.Small, formatter);
		}
		
		@Override
		public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
			return EventsListFragment.this.getSelectedSortOrder().getHeaderChecker(cursor);
		}
		
		@Override
		protected GOListViewCell instanciateView(Context context) {
			// Rows get a favorite toggle only when the favorite mode is ArtistEvent. In every
			// other mode the base cell is used.
			return (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.ArtistEvent ?
					super.instanciateView(context) :
					new GOListViewCellFavorite(context, this));
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			// Only favorite cells need the row's title, its Id and object type 0, read from the
			// adapter's cursor after super.bindView has filled the cell.
			if (view instanceof GOListViewCellFavorite) {
				((GOListViewCellFavorite)view).setObjectInfo(
						GCCursor.getString(getCursor(), "Title"),
						GCCursor.getInt(getCursor(), "Id"), 0);
			}
		}
		
		@Override
		public void onFavoriteAdded() {
			// Only a host that is a GOMainMobileActivity is told that a favorite was switched on.
			// Any other host is ignored.
			if (EventsListFragment.this.getActivity() != null &&
					EventsListFragment.this.getActivity() instanceof GOMainMobileActivity) {
				((GOMainMobileActivity)EventsListFragment.this.getActivity()).onFavoriteToggledOn();
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (getActivity() != null) {
			// The query keeps ##TAG_FILTER## and ##SORT_ORDER## as placeholders. The loader gets
			// the tag formatter and the selected order's SQL expression along with them. Columns
			// are aliased (Id, Title, Subtitle, SortOrder and others), and the sort expressions
			// and adapter refer to those aliases.
			return new GOSQLiteCursorLoader(getContext(),
					"SELECT Events._id AS Id, Events.title AS Title, Events.subtitle AS Subtitle, 0 AS ObjectType, Events.photo_suffix AS PhotoSuffix, Events.sort_order AS SortOrder, Events.tags AS Tags FROM Events ##TAG_FILTER## ORDER BY ##SORT_ORDER##",
					getTagFormatter(), false, 
					getSelectedSortOrder().mSqlSortExpression, null);
		}
		// Without an activity no loader is created.
		return null;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (getView() != null && getActivity() != null) {
			// A closed cursor is ignored, but a null cursor still reaches setItems.
			if (cursor == null || !cursor.isClosed()) {
				// The first result creates the adapter and hands it to setItems. Later results
				// keep the adapter and only swap in the new cursor.
				if (adapter == null) {
					adapter = new EventsAdapter(getActivity(), cursor, "Id", getTagFormatter());
					setItems(getView(), cursor, adapter, null);
				} else {
					((BaseCursorAdapter)adapter).changeCursor(cursor);
					setItems(getView(), cursor, null);
				}
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }

	@Override
	public String getMetricsViewName() {
		// Always yields "/schedule/events". Locale.US keeps the formatting independent of the
		// device locale.
		return String.format(Locale.US, "/schedule/%s", "events");
	}
}
