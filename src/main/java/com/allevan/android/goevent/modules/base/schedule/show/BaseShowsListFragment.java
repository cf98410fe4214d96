/*
 * Lists shows for one date from the event schedule, offers a date picker, and opens a show's
 * underlying object, the show search or a timeline. Setup runs through initViewsAndLoadDates. It
 * reuses dates kept across recreation, or fetches them with a BackgroundDatesLoader whose
 * onDatesLoaded callback picks the date closest to now. Either path then restarts loader 5, and
 * onLoadFinished builds a ShowsAdapter or swaps its cursor. A tag filter change drops the adapter
 * and restarts the loader. Date picks update mSelectedDate, which feeds the metrics view name.
 * Favorite changes are posted through a Handler to redraw the rows.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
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
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.format.CursorWashingDateFormatter;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.DateFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.DateRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;
import com.allevan.android.goevent.modules.base.schedule.SearchActivity;
import com.allevan.android.goevent.modules.timeline.TimelineActivity;
import com.allevan.android.goevent.modules.timeline.TimelineFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseShowsListFragment extends GOScheduleListFragment
implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GODateManager.BackgroundDatesLoader.DateLoaderListener,
	GOFavoriteManager.FavoriteListener, GODatePickerView.DatePickerSelectionListener {

	protected GODatePickerView mDatePicker;
	/**
	 * Kept across recreation through the saved-state bundle. Null means the dates have not been
	 * loaded yet, so initViewsAndLoadDates fetches them.
	 */
	protected List<DateInfo> mDates;
	/**
	 * Null until the first load finishes, and reset to null on a tag filter change so the next
	 * result builds a new adapter.
	 */
	protected ShowsAdapter mAdapter;
	/**
	 * Used for the date picker's selection and for the metrics view name. Null means no metrics
	 * path is produced.
	 */
	protected Date mSelectedDate;
	
	private Handler handler = new Handler();
	/**
	 * Kept so that initViewsAndLoadDates can tell whether a fetch is still pending or running, and
	 * avoid starting a second one.
	 */
	private GODateManager.BackgroundDatesLoader datesLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields, including datesLoader, across configuration
		// changes. The saved-state restore below covers the case where the fragment itself is
		// recreated.
		setRetainInstance(true);
		GOFavoriteManager.from(getContext()).addFavoriteListener(this);
		if (savedInstanceState != null) {
			// The same keys are written in onSaveInstanceState. Both values may come back null if
			// they were null when saved.
			mDates = (List<DateInfo>)savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES");
			mSelectedDate = (Date)savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES", (Serializable)mDates);
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE", mSelectedDate);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
	}
	
	@Override
	protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context,
			AbstractScheduleTagFormatter.OnTagFormatterListener onTagFormatterListener) {
		Bundle args = getArguments();
		// Picks the formatter the same way as the event list, but with date-aware formatters and 1
		// in place of 0. RESTRICTED_TAG_IDS wins first. If only EXCLUDE_TAG_IDS is present, the
		// formatter gets both the filter and exclude arrays. With no arguments, the filter array
		// is null.
		return 	args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS") ?
				new DateRestrictedTagFormatter(context,
					onTagFormatterListener,
					args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 1,
					GOTextManager.StringKey.filterPicker_tagNotSelectedText) :
				args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS") ?
				new DateFilteredTagFormatter(context,
					onTagFormatterListener,
					args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
					args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 1,
					GOTextManager.StringKey.filterPicker_tagNotSelectedText) :
				new DateFilteredTagFormatter(context,
					onTagFormatterListener,
					args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 1,
					GOTextManager.StringKey.filterPicker_tagNotSelectedText);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View w = super.onCreateView(inflater, container, savedInstanceState);
		// The date picker is looked up once here. The methods below call it without a null check.
		mDatePicker = (GODatePickerView) w.findViewById(R.id.date_picker);
		return w;
	}
	
	protected void initViewsAndLoadDates(View view, AbstractScheduleTagFormatter tagFormatter) {
		// mAdapter may be null here. In that case onLoadFinished attaches a new adapter later.
		initViews(view, tagFormatter, true, mAdapter, true);
		
		//Dates already known: reuse them and load shows
		if (mDates != null) {
			// Cached dates restore the picker with the previously selected date, and the shows
			// load at once, without refetching dates.
			mDatePicker.initDatePicker(mDates, this, mSelectedDate);
			getLoaderManager().restartLoader(5, null, this);
		} else {
			//No running task: fetch dates now
			if (datesLoader == null ||
					datesLoader.getStatus() == AsyncTask.Status.FINISHED) {
				datesLoader = new GODateManager.BackgroundDatesLoader(view.getContext(), (DateTagFormatter)getTagFormatter(), this);
				datesLoader.execute(new Void[0]);
			}
		}
	}
	
	@Override
	public void onDateSelected(Date date, int type) {
		// Only stores the date and, while attached, sends a view metric. getMetricsViewName then
		// reports the new date.
		mSelectedDate = date;
		if (getActivity() != null) {
			// triggers analytics update
			metricsComponent.sendViewMetric();
		}
	}
	
	@Override
	public void onMonthDateSelected(Date date, int type) {
		mSelectedDate = date;
		if (getActivity() != null) {
			// triggers analytics update
			metricsComponent.sendViewMetric();
		}
	}
	
	@Override
	public void onDatesLoaded(List<DateInfo> dates) {
		if (getActivity() != null) {
			if (dates != null && !dates.isEmpty()) {
				mDates = dates;
				// The starting date is the one GODateManager finds closest to the current time
				// among the loaded dates.
				Date closestDate = GODateManager.from(getActivity().getApplicationContext()).getClosestDate(new Date(), dates);
				
				//Initializing the date picker
				mDatePicker.initDatePicker(dates, this, closestDate);
				
				//Picking the date the picker settled on
				mSelectedDate = mDatePicker.getSelectedDate();
				
				if (getActivity() != null) {
					// triggers analytics update
					metricsComponent.sendViewMetric();
				}
				
				// Shows are loaded only after mSelectedDate is set.
				getLoaderManager().restartLoader(5, null, this);
			} else {
				// No dates no cursor
				setItems(getView(), null, null, true);
				mDatePicker.enableLeftButton(false);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Rows the adapter reports as disabled are ignored. Position 0 starts the show search.
		if (mAdapter != null && mAdapter.isEnabled(position)) {
			if (position == 0) {
				onSearchRequested();
			} else {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// The detail screen is chosen by each row's ObjectType, and the screen receives
				// ObjectId. A row's own Id is used for favorites, not for navigation.
				int objectType = GCCursor.getInt(cursor, "ObjectType");
				int objectId = GCCursor.getInt(cursor, "ObjectId");
				Bundle args = new Bundle();
				args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", objectId);
				args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", objectType);
				startFragment(this,
						DetailViewConfiguration.getDetailClassForType(objectType),
						args);
			}
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle bundle = new Bundle();
		bundle.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", SearchActivity.SearchType.SHOWS);
		// Needs an attached activity. The search's app data carries SEARCH_TYPE set to SHOWS.
		getActivity().startSearch(null, false, bundle, false);
		return true;
	}

	@Override
	public String getMetricsViewName() {
		// For example, a selected date gives "/schedule/shows/" followed by GCSQLiteUtils' SQLite
		// date string for it. Without a date, the literal "NO_ANALYTICS" is returned.
		return mSelectedDate != null ?
			String.format(Locale.US, "/schedule/shows/%s",
				GCSQLiteUtils.sqliteDateString(mSelectedDate)): "NO_ANALYTICS";
	}
	
	@Override
	public void onTimelineSelected(Date date) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.allevan.android.goevent.DATE", date);
		
		Bundle args = getArguments();
		// Each tag array is copied only when its key is present, so the timeline receives the same
		// tag arguments as this list, together with the chosen date.
		if (args != null) {
			if (args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
				bundle.putIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS",
						args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"));
			}
			if (args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
				bundle.putIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS",
						args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"));
			}
			if (args.containsKey("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS")) {
				bundle.putIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS",
						args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"));
			}
		}
		// The timeline opens as a separate modal activity hosting TimelineFragment. getActivity()
		// must be non-null here.
		Intent intent = FeatureHelper.createModalFragmentActivity(
				getContext(), TimelineActivity.class,
				TimelineFragment.class, bundle);
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onSelectTagFilter() {
		// Forces a new adapter for the next result of loader 5, which then uses the formatter's
		// current tag selection.
		mAdapter = null;
		getLoaderManager().restartLoader(5, null, this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (getView() != null) {
			// A closed cursor is skipped, and a null cursor still reaches setItems. Unlike the
			// event list, this does not check for an activity, so getActivity() may be null when
			// the adapter is created.
			if (cursor == null || !cursor.isClosed()) {
				if (mAdapter == null) {
					mAdapter = new ShowsAdapter(getActivity(), cursor, getTagFormatter());
					// Both branches pass the selected sort order's smart index finder for the new
					// cursor. The first result also hands over the new adapter.
					setItems(getView(), cursor, mAdapter, getSelectedSortOrder().getSmartIndexFinder(cursor), false);
				} else {
					mAdapter.changeCursor(cursor);
					setItems(getView(), cursor, getSelectedSortOrder().getSmartIndexFinder(cursor), false);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }

	@Override
	protected int getLayoutToInflate() {
		return R.layout.schedule;
	}
	
	private class ShowsAdapter extends GOSimpleCursorAdapter implements GOListViewCellFavorite.FavoriteCellListener {
		public ShowsAdapter(Context context, Cursor cursor, ListTagFormatter formatter) {
			// Uses large cells keyed by the "Id" column.
			super(context, cursor, "Id", GOListViewCell.CellSize.Large, formatter);
		}
		
		@Override
		protected GOListViewCell instanciateView(Context context) {
			// Favorite cells are used in every favorite mode except Disabled. getView relies on
			// this same test when it casts cells.
			return Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled ?
					new GOListViewCellFavorite(context, this) :
					new GOListViewCell(context);
		}
		
		@Override
		public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
			return BaseShowsListFragment.this.getSelectedSortOrder().getHeaderChecker(cursor);
		}
		
		@Override
		public CursorFormatter getSubtitleFormatter() {
			// The date subtitle is built from five column names: ShowDateStart, ShowTimeStart,
			// ShowDateStart, ShowTimeEnd, ShowDateStart.
			return new CursorWashingDateFormatter(new String[] {
				"ShowDateStart", "ShowTimeStart",
				"ShowDateStart", "ShowTimeEnd", "ShowDateStart"});
		}
		
		@Override
		public CursorFormatter getSubtitle2Formatter() {
			return new CursorSimpleStringFormatter("VenueTitle");
		}
		
		@Override
		protected String getImageColumnId() {
			// Row images are keyed by ObjectId, not by the row's own Id.
			return "ObjectId";
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Values are read from getCursor() after super.getView has produced the cell.
			GOListViewCell view = (GOListViewCell)super.getView(position, convertView, parent);
			if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
				GOListViewCellFavorite cell = (GOListViewCellFavorite)view;
				// In Show mode the favorite target is the show row itself, using its Id with type
				// 1. In every other enabled mode it is the row's underlying object, using ObjectId
				// and ObjectType.
				if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
					cell.setObjectInfo(GCCursor.getString(getCursor(), "Title"),
						GCCursor.getInt(getCursor(), "Id"), 1);
				} else {
					cell.setObjectInfo(GCCursor.getString(getCursor(), "Title"),
						GCCursor.getInt(getCursor(), "ObjectId"), GCCursor.getInt(getCursor(), "ObjectType"));
				}
			}
			return view;
		}
		
		@Override
		public void onFavoriteAdded() {
			// Only a host that is a GOMainMobileActivity is notified. Any other host is ignored.
			if (BaseShowsListFragment.this.getActivity() != null &&
					BaseShowsListFragment.this.getActivity() instanceof GOMainMobileActivity) {
				((GOMainMobileActivity)BaseShowsListFragment.this.getActivity()).onFavoriteToggledOn();
			}
		}
	}
	
	@Override
	public void onFavoriteChanged(boolean fromTop) {
		// The refresh is deferred to the looper of the thread that created the fragment.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs, because the fragment may have been detached or
				// have dropped mAdapter since the post.
				if (getActivity() != null && mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
