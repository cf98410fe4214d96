/*
 * Shows the user's favorite events and artists in a swipe-to-dismiss list, with a header checkbox
 * for favorite sharing and a footer button that shares the list as text. specificRefresh restarts
 * a loader on the activity's LoaderManager, and onCreateLoader builds one SQLite UNION query from
 * the favorite manager's current id lists. onLoadFinished puts the cursor into
 * FavoritesCursorAdapter, broadcasts the row count, switches between the list and the empty or
 * error state, and scrolls near the current time. Favorite, account and Facebook callbacks either
 * restart the loader or re-sync the sharing header, and a handler-driven timer reloads once a
 * minute outside right-menu mode.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.list.TimeSmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GORightAccessoryView;
import com.ixbetra.R;

import de.timroes.android.listview.EnhancedListView;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.Date;
import java.util.Locale;

/**
 * Acts as loader callback, list click and swipe handler, and listener for favorites, account and
 * Facebook events; each callback either reloads the query or re-syncs the sharing header.
 */
public class GOFavoritesFragment extends GORightMenuSubFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GOFacebook.FacebookUserListener, GOAccountManager.AccountManagerListener, GOFavoriteManager.FavoriteListener, GOMetricsNameProvider, EnhancedListView.OnDismissCallback {

	/**
	 * Boolean argument read in onCreate: true selects right-menu mode (loader 22, no timer started
	 * in onPause), and absent or false selects full-screen mode (loader 23).
	 */
	public static final String EXTRA_IS_RIGHT_MENU = "com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU";
	/**
	 * Local broadcast action sent after every finished load; the adapter's count travels under the
	 * key below.
	 */
	public static final String BROADCAST_FAV_COUNT = "com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT";
	public static final String BROADCAST_FAV_COUNT_KEY = "com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT_KEY";

	private EnhancedListView listView;
	/**
	 * Kept as a field so updateSharingCheckbox can remove and re-add the same header as sharing
	 * becomes available or unavailable.
	 */
	private LinearLayout headerView;
	protected GOSimpleCursorAdapter adapter;
	private boolean isRightMenu;
	private int loaderId;
	private String lastQuery;
	/**
	 * Stored so updateSharingCheckbox can detach it while setting the box from code, then reattach
	 * it.
	 */
	private CompoundButton.OnCheckedChangeListener sharingCheckListener;
	private boolean refreshPending;

	/**
	 * Bound to the looper of the thread that builds the fragment; the refresh runnables and the
	 * posted checkbox updates all run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Self-rescheduling minute timer: it first removes any queued copy of itself so only one chain
	 * exists, reloads, then re-posts itself 60000 ms later while in full-screen mode or while
	 * refreshPending is set; onPageChanged and onDestroy break the chain.
	 */
	private Runnable periodicRefresh = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(this);
			specificRefresh();
			if (refreshPending || !isRightMenu) {
				handler.postDelayed(this, 60000);
			}
		}
	};
	/**
	 * onFavoriteChanged removes any queued copy of this before reloading directly, so the same
	 * change does not trigger a second refresh.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader lives on the activity's LoaderManager, which keys loaders by id, so the
		// right-menu and full-screen instances need distinct ids to avoid sharing one cursor.
		if (getArguments() != null && getArguments().getBoolean(EXTRA_IS_RIGHT_MENU, false)) {
			isRightMenu = true;
			loaderId = 22;
		} else {
			isRightMenu = false;
			loaderId = 23;
		}
		lastQuery = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader belongs to the activity and would outlive the fragment, so it is destroyed
		// here; the timer and every listener are dropped so no callback reaches a destroyed
		// fragment.
		getActivity().getLoaderManager().destroyLoader(loaderId);
		handler.removeCallbacks(periodicRefresh);
		GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
		GOAccountManager.from(getContext()).unRegisterListener(this);
		GOFacebook.from(getContext()).unregisterUserListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Favorite change events are not received while paused, so in full-screen mode the minute
		// timer takes over keeping the list current.
		GOFavoriteManager.from(getContext()).removeFavoriteListener(this);

		refresh();

		// Refresh every minute
		if (!isRightMenu) {
			handler.postDelayed(periodicRefresh, 60000);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on each start and resumes favorite events, pairing with the removal in onPause.
		specificRefresh();
		GOFavoriteManager.from(getContext()).addFavoriteListener(this);
	}

	@Override
	protected void onPageChanged() {
		super.onPageChanged();
		// On a page switch, reloads and listens for favorite changes again, and cancels the timer
		// so two refresh paths do not run at once.
		specificRefresh();
		GOFavoriteManager.from(getContext()).addFavoriteListener(this);
		handler.removeCallbacks(periodicRefresh);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.favorites_list, null);

		// find the layout list
		listView = (EnhancedListView) view.findViewById(R.id.fav_list);
		GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);

		listView.setDismissCallback(this);
		// A completed swipe calls onDismiss, which removes that favorite.
		listView.enableSwipeToDismiss();

		// add the header of the sharing
		headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.generic_checkbox_left_text, listView, false);
		final TextView text = (TextView) headerView.findViewById(R.id.checkbox_text);
		text.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.rightmenu_switch_friends_favorites));
		text.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
		final CheckBox box = (CheckBox) headerView.findViewById(R.id.checkbox_text_check);
		// Only a user toggle reaches this: updateSharingCheckbox detaches it while setting the
		// state from code.
		sharingCheckListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GOAccountManager.from(getContext()).enableFavoriteSharing(isChecked, true);
			}
		};
		box.setOnCheckedChangeListener(sharingCheckListener);
		listView.addHeaderView(headerView);

		// add the footer to share all the favorites
		final Item item = new GOButtonItem(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_share), "detail_button_share_android", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharingProvider().createDialog(getActivity()).show();
			}
		});
		// The item view is prepared and bound to its item before being added, and the cast assumes
		// the ItemView is itself a View.
		final ItemView itemView = item.newView(getContext(), listView);
		itemView.prepareItemView();
		itemView.setObject(item);
		listView.addFooterView((View) itemView);

		// Find and dress the stateful view
		dressStatefullView(view, getContext());

		// Holds the call-to-action shown when there are few or no favorites;
		// addEmptyOrOneFavoriteButton fills it.
		mEmptyOrOneLayout = (ViewGroup) view.findViewById(R.id.empty_or_one_frame);
		addEmptyOrOneFavoriteButton();

		final GOFacebook facebook = GOFacebook.from(getContext());
		facebook.registerUserListener(getActivity(), this);

		// Assumes the parent is a RightMenuFragment: when a Facebook favorites sync reports back,
		// the list reloads and the parent switches to tab 0.
		final RightMenuFragment rightMenu = (RightMenuFragment) getParentFragment();
		final ResultReceiver receiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				specificRefresh();
				rightMenu.setActiveFragment(0);
			}
		};
		facebook.setFacebookFavoritesSyncReceiver(receiver);

		GOAccountManager.from(getContext()).registerListener(this);

		// Applies the initial sharing state once the header and listeners exist.
		updateSharingCheckbox();

		return view;
	}

	/**
	 * Shows the header only when sharing is activated for the account. The box is disabled while
	 * Facebook user info is unknown. A null stored choice means none was made yet, so it is
	 * checked and saved as true. The listener is off during setChecked so restoring state does not
	 * call enableFavoriteSharing. The header-count checks assume this header is the list's only
	 * header.
	 */
	private void updateSharingCheckbox() {
		// if the user can share its favorites
		if (GOAccountManager.from(getContext()).isFavoriteSharingActivated()) {
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(headerView);
			}
			// check the option by default
			final CheckBox box = (CheckBox) headerView.findViewById(R.id.checkbox_text_check);
			box.setOnCheckedChangeListener(null);
			box.setEnabled(!GOFacebook.from(getContext()).isFacebookUserInfoUnknown(getContext()));
			final Boolean favoriteSharingEnabled = GOAccountManager.from(getContext()).isFavoriteSharingEnabled();
			if (favoriteSharingEnabled == null) {
				box.setChecked(true);
				GOAccountManager.from(getContext()).setFavoriteSharingEnable(true);
			} else {
				box.setChecked(favoriteSharingEnabled);
			}
			box.setOnCheckedChangeListener(sharingCheckListener);
		} else if (listView.getHeaderViewsCount() != 0) {
			listView.removeHeaderView(headerView);
		}
	}

	/**
	 * Adds the sync button only when the feature_fav_sync config flag is on and the account has no
	 * project id (-1); tapping it asks the parent RightMenuFragment to start Facebook login.
	 */
	protected void addEmptyOrOneFavoriteButton() {
		if (GOConfigManager.from(getActivity()).getBoolean("feature_fav_sync")) {
			if (GOAccountManager.from(getActivity()).getUserProjectId() == -1) {
				addEmptyButton(
						GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.rightmenu_button_syncfavorites),
						"rightmenu_button_syncfavorites_android",
						"rightMenu_favoritesZone_text",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Fragment parentFragment = getParentFragment();
								if (parentFragment != null) {
									((RightMenuFragment) parentFragment).loginFacebook();
								}
							}
						});
			}
		}
	}

	@Override
	protected void dressStatefullView(View view, Context c) {
		// Configures the empty-state image and subtitle; onLoadFinished switches between this view
		// and the list.
		statefullView = (StatefulView) view.findViewById(R.id.stateful_view);
		statefullView.setEmptyImageResource("rightmenu_favoriteszone_nofavorites");
		statefullView.setEmptySubtitle(GOTextManager.from(c).getString(GOTextManager.StringKey.rightMenu_favoritesZone_noFavorites));
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Stays null when the fragment has no activity, and that null is returned to the
		// LoaderManager.
		GOSQLiteCursorLoader loader = null;
		if (getActivity() != null) {
			// Three UNION ALL branches give one row per item. Branch 1 has one row per show of a
			// favorite event (type 0) or artist (type 2), with the venue title as subtitle; a null
			// end time becomes start plus 75 minutes, so 21:30 ends 22:45, and 23:00 ends 00:15 on
			// the next day. Branches 2 and 3 add favorite artists and events with no show at all,
			// with null dates. Rows sort scheduled first, then by date, time, title and subtitle.
			// The id lists are fixed into the SQL text here.
			String fullQuery = String.format(Locale.US,
					"SELECT "
					+ " IsSchedule, ObjectType, ObjectId, ShowDateStart, DateStart, TimeStart, DateEnd, TimeEnd, Title, Subtitle, PhotoSuffix, Tags, TagType"
					+ " FROM ("

					+ " SELECT"
					+ " 1 AS IsSchedule,"
					+ " ShowsExtended.object_type AS ObjectType,"
					+ " ShowsExtended.object_id AS ObjectId,"
					+ " ShowsExtended.ref_date AS ShowDateStart,"
					+ " ShowsExtended.date_start AS DateStart,"
					+ " ShowsExtended.time_start AS TimeStart,"
					+ " CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS DateEnd,"
					+ " CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd,"
					+ " ShowsExtended.object_title AS Title,"
					+ " Venues.title AS Subtitle,"
					+ " ShowsExtended.object_photo_suffix AS PhotoSuffix,"
					+ " ShowsExtended.tags AS Tags,"
					+ " 1 AS TagType"
					+ " FROM ShowsExtended, Venues"
					+ " WHERE ("
					+ "(ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s))"
					+ " OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s)))"
					+ " AND ShowsExtended.venue_id = Venues._id"

					+ " UNION ALL"

					+ " SELECT"
					+ " 0 AS IsSchedule,"
					+ " %2$d AS ObjectType,"
					+ " Artists._id AS ObjectId,"
					+ " NULL AS ShowDateStart,"
					+ " NULL AS DateStart,"
					+ " NULL AS TimeStart,"
					+ " NULL AS DateEnd,"
					+ " NULL AS TimeEnd,"
					+ " Artists.title AS Title,"
					+ " Artists.subtitle AS Subtitle,"
					+ " Artists.photo_suffix AS PhotoSuffix,"
					+ " Artists.tags AS Tags,"
					+ " 2 AS TagType"
					+ " FROM Artists"
					+ " LEFT OUTER JOIN Shows AS ArtistShow ON ArtistShow.object_type = %2$d AND ArtistShow.object_id = Artists._id"
					+ " WHERE Artists._id IN (%4$s) AND ArtistShow._id IS NULL"

					+ " UNION ALL"

					+ " SELECT"
					+ " 0 AS IsSchedule,"
					+ " %1$d AS ObjectType,"
					+ " Events._id AS ObjectId,"
					+ " NULL AS ShowDateStart,"
					+ " NULL AS DateStart,"
					+ " NULL AS TimeStart,"
					+ " NULL AS DateEnd,"
					+ " NULL AS TimeEnd,"
					+ " Events.title AS Title,"
					+ " Events.subtitle AS Subtitle,"
					+ " Events.photo_suffix AS PhotoSuffix,"
					+ " Events.tags AS Tags,"
					+ " 0 AS TagType"
					+ " FROM Events"
					+ " LEFT OUTER JOIN Shows AS EventShow ON EventShow.object_type = %1$d AND EventShow.object_id = Events._id"
					+ " WHERE Events._id IN (%3$s) AND EventShow._id IS NULL"

					+ " ) " // End UNION

					+ " ORDER BY"
					+ " IsSchedule DESC,"
					+ " ShowDateStart ASC,"
					+ " CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC,"
					+ " TimeStart ASC,"
					+ " Title ASC,"
					+ " Subtitle ASC",
					0,
					2,
					TextUtils.join(", ", GOFavoriteManager.from(getContext()).getEvents()),
					TextUtils.join(", ", GOFavoriteManager.from(getContext()).getArtists()));
			// The finished SQL is passed as is; the null argument supplies no query parameters.
			loader = new GOSQLiteCursorLoader(getContext(), fullQuery, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The finder picks the row nearest the current time from DateStart and TimeStart.
		final TimeSmartIndexFinder timeSmartFinder = new TimeSmartIndexFinder(cursor, "DateStart", "TimeStart", new Date());

		// Ignores results that arrive after the view is gone or with an already closed cursor.
		if (getView() != null && (cursor == null || !cursor.isClosed())) {

			// The adapter is created on the first load and only gets its cursor swapped
			// afterwards, so the list keeps its adapter.
			if (adapter == null) {
				adapter = new FavoritesCursorAdapter(getActivity(), cursor, "ObjectId");
				listView.setAdapter(adapter);
			} else {
				adapter.changeCursor(cursor);
			}

			// Sent on each load, including empty and failed ones, so receivers always see the
			// current count.
			Intent intent = new Intent(BROADCAST_FAV_COUNT);
			intent.putExtra(BROADCAST_FAV_COUNT_KEY, adapter.getCount());
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

			final StatefulView stateful = (StatefulView) getView().findViewById(R.id.stateful_view);

			if (cursor != null) {
				// React to cursor data
				if (!cursor.moveToFirst()) {
					stateful.setState(StatefulView.STATE_EMPTY);
					stateful.setVisibility(View.VISIBLE);

					listView.setVisibility(View.GONE);
				} else {
					stateful.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setOnItemClickListener(this);
				}

				if (timeSmartFinder != null) {
					final int preferredPosition = timeSmartFinder.getPreferredPosition();
					// -1 and -2 mean no preferred row. Otherwise the header count is added because
					// list positions include header rows: a preferred row 3 with the sharing
					// header shown selects list position 4.
					if (preferredPosition != -2 && preferredPosition != -1) {
						listView.setSelection(preferredPosition + listView.getHeaderViewsCount());
					}
				}

			} else {
				// A null cursor means the query failed, so it is reported to metrics and the error
				// state is shown.
				if (getActivity() != null) {
					GOMetricsManager.from(getActivity()).sendException("Request failed in " + toString(), false);
				}
				stateful.setState(StatefulView.STATE_ERROR);
				stateful.setVisibility(View.VISIBLE);

				listView.setVisibility(View.GONE);
			}

			// Updates the empty or one-favorite area after every load, whatever its outcome.
			updateEmptyOrOneView();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	/**
	 * The favorite ids are baked into the SQL when the loader is created, so restartLoader (not
	 * initLoader) is needed to build a new query from the current favorites.
	 */
	@Override
	protected void specificRefresh() {
		if (getActivity() != null) {
			getActivity().getLoaderManager().restartLoader(loaderId, null, this);
		}
	}

	@Override
	public void refreshAfterOTA() {
		super.refreshAfterOTA();

		// Skips the header update until the view exists and a first load has made the adapter.
		if (getContext() != null && adapter != null) {
			updateSharingCheckbox();
		}
	}

	/**
	 * adapter.getItem moves the cursor to the swiped row, and the position check rejects
	 * before-first or after-last. The fields are read before the row is hidden, and
	 * ignorePositionInAdapter hides it at once until the reload. The favorite is then removed and
	 * the query rebuilt. Returning null offers no undo.
	 */
	@Override
	public EnhancedListView.Undoable onDismiss(EnhancedListView enhancedListView, int position) {
		final Cursor cursor = (Cursor) adapter.getItem(position);
		if (cursor.getPosition() != -1 && cursor.getPosition() != cursor.getCount()) {
			// Cursor is at a good position
			final int type = GCCursor.getInt(cursor, "ObjectType");
			final int objectId = GCCursor.getInt(cursor, "ObjectId");
			final String title = GCCursor.getString(cursor, "Title");

			adapter.ignorePositionInAdapter(position);
			adapter.notifyDataSetChanged();

			final GOFavoriteManager.Editor editor = GOFavoriteManager.from(getContext()).edit();
			editor.removeBaseObject(title, type, objectId);
			editor.commit();

			refresh();
		}

		return null;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
		// Header and footer were added without data objects, so getItemAtPosition returns null for
		// them and those taps are skipped.
		final Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		if (cursor != null) {
			final int eventType = GCCursor.getInt(cursor, "ObjectType");
			final int eventId = GCCursor.getInt(cursor, "ObjectId");
			final Bundle bundle = new Bundle();
			bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", eventId);
			bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", eventType);

			// The detail screen class depends on the object type, and the screen opens as a modal
			// with id and type extras.
			startActivity(FeatureHelper.createModalFragmentActivity(getActivity(), DetailViewConfiguration.getDetailClassForType(eventType), bundle));
		}
	}

	@Override
	public void onFavoriteChanged(boolean removed) {
		handler.removeCallbacks(refreshRunnable);
		specificRefresh();
	}

	@Override
	public void onUserConnected(Context context, Bundle properties) {
		updateEmptyOrOneView();
		// Re-applies the stored sharing choice now that a user is connected.
		GOAccountManager.from(getContext()).enableFavoriteSharing(GOAccountManager.from(getContext()).isFavoriteSharingEnabled(), true);
	}

	@Override
	public void onUserDisconnected(Context context) {
		// Disconnect and unknown-user events both refresh the empty area and re-check whether the
		// sharing header should show.
		updateEmptyOrOneView();
		updateSharingCheckbox();
	}

	@Override
	public void onUserNotConnected(Context context) {
		updateEmptyOrOneView();
		updateSharingCheckbox();
	}

	/**
	 * Builds a plain-text ACTION_SEND with the subject formatted from the project name and the
	 * long-form favorites text as body. That body is null when no rows are loaded.
	 */
	public GOIntentChooser getSharingProvider() {
		GOTextManager textManager = GOTextManager.from(getContext());
		final String eventName = textManager.getString(GOTextManager.StringKey.project_name);
		final Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.SUBJECT", textManager.getUSString(GOTextManager.StringKey.details_share_subject_format, eventName));
		intent.putExtra("android.intent.extra.TEXT", buildShareText(false));
		return new GOIntentChooser(
				getActivity().getApplicationContext(),
				intent,
				"share_favorites",
				getMetricsViewName());
	}

	/**
	 * Walks every row of the adapter's cursor and groups rows by formatted show date, with
	 * unscheduled rows under "--". In summary mode, rows A and B on day D and then unscheduled C
	 * give "D - A (times) • B (times) | -- - C". Full mode instead writes a blank line, the date
	 * line, then "\n• " before each row. Returns null when there is no open cursor with rows.
	 */
	private String buildShareText(boolean shareSummary) {
		String text = null;
		if (adapter != null && adapter.getCursor() != null && !adapter.getCursor().isClosed() && adapter.getCursor().moveToFirst()) {
			final Cursor cursor = adapter.getCursor();
			String lastDate = null;
			final StringBuilder sb = new StringBuilder();
			final StringBuilder cellBuilder = new StringBuilder();
			final CursorFormatter formatter = adapter.getTitleFormatter();
			int fwkIndex = 0;
			// Moves the adapter's own cursor from before-first through every row, so it is left
			// past the last row.
			for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
				final String date = GCCursor.getString(cursor, "ShowDateStart");
				final String startTime = GCCursor.getString(cursor, "TimeStart");
				final String endTime = GCCursor.getString(cursor, "TimeEnd");

				String dateStr;
				if (!TextUtils.isEmpty(date)) {
					dateStr = GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMM, GCSQLiteUtils.dateFromSQLiteDate(date));
				} else {
					dateStr = "--";
				}

				// dateStr is never null, so on the first row (lastDate null) and on each date
				// change a new group starts and fwkIndex resets for bullet spacing.
				if ((lastDate != null && !lastDate.equals(dateStr)) || (dateStr != null && !dateStr.equals(lastDate))) {
					fwkIndex = 0;

					if (shareSummary) {
						if (sb.length() > 0) {
							sb.append(" | ");
						}
					} else {
						if (sb.length() > 0) {
							sb.append("\n");
						}
					}

					if (!TextUtils.isEmpty(dateStr)) {
						if (shareSummary) {
							sb.append(dateStr);
							sb.append(" - ");
						} else {
							sb.append("\n");
							sb.append(dateStr);
							sb.append("\n");
						}
					}
				}

				if (shareSummary) {
					if (fwkIndex > 0) {
						sb.append(" • ");
					}
				} else {
					sb.append("\n• ");
				}
				// The adapter's title formatter writes the row title into cellBuilder, which is
				// cleared after each row so titles do not pile up.
				formatter.set(getContext(), cellBuilder, cursor);
				if (cellBuilder.length() > 0) {
					sb.append(cellBuilder.toString());
				}

				// Times are added only for scheduled rows, and the show date is passed for every
				// date argument of the range formatter.
				if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(date)) {
					sb.append(" (");
					sb.append(GCDateUtils.formatWith(getContext(),
							GCSQLiteUtils.dateFromSQLiteDate(date),
							GCSQLiteUtils.timeFromSQLiteDate(startTime),
							GCSQLiteUtils.dateFromSQLiteDate(date),
							GCSQLiteUtils.timeFromSQLiteDate(endTime),
							GCSQLiteUtils.dateFromSQLiteDate(date)));
					sb.append(")");
				}

				cellBuilder.setLength(0);

				lastDate = dateStr;
				fwkIndex++;
			}

			GOTextManager textManager = GOTextManager.from(getContext());
			final String siteUrl = GOAppInfo.getApplicationUrl(getContext());
			final String eventName = textManager.getString(GOTextManager.StringKey.project_name);

			// Summary mode wraps the body in the Facebook favorites format. The default mode uses
			// the email template with the project name, the body and the app's site URL.
			if (shareSummary) {
				text = textManager.getUSString(GOTextManager.StringKey.share_facebook_format_favorites, sb.toString());
			} else {
				text = textManager.getUSString(GOTextManager.StringKey.share_email_format_textplain_android, eventName, sb, siteUrl);
			}
		}
		return text;
	}

	@Override
	public void onUserLoggedIn(int upid) {
		// Posted so the checkbox update runs on the handler's thread rather than on the caller's.
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateSharingCheckbox();
			}
		});
	}

	@Override
	public void onFriendsFavoritesUpdated() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateSharingCheckbox();
			}
		});
	}

	@Override
	public String getMetricsViewName() {
		return "/rightmenu/favorites";
	}


	/**
	 * Adds a right-hand accessory to each cell showing the show's date and start time. The
	 * constructor needs a non-null cursor with ShowDateStart and TimeStart; the cached column
	 * indices stay valid across cursor swaps because every load runs the same SELECT.
	 */
	private class FavoritesCursorAdapter extends GOSimpleCursorAdapter {

		private final int dateColumnIndex;
		private final int timeColumnIndex;

		public FavoritesCursorAdapter(final Context context, final Cursor c, final String imageColumnName) {
			super(context, c, imageColumnName, GOListViewCell.CellSize.Small);
			dateColumnIndex = c.getColumnIndexOrThrow("ShowDateStart");
			timeColumnIndex = c.getColumnIndexOrThrow("TimeStart");
		}

		@Override
		protected GOListViewCell instanciateView(Context context) {
			// Puts the accessory as the first child of the accessory layout, vertically centered;
			// getView reads it back as child 0.
			final GOListViewCellAccessorized view = new GOListViewCellAccessorized(context);

			final GORightAccessoryView rightAccessory = new GORightAccessoryView(context);
			view.getRightAccessoryLayout().addView(rightAccessory);
			((FrameLayout.LayoutParams) rightAccessory.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
			((FrameLayout.LayoutParams) rightAccessory.getLayoutParams()).height = FrameLayout.LayoutParams.WRAP_CONTENT;

			return view;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Uses the row that super.getView left the cursor on to fill the accessory.
			final GOListViewCellAccessorized cellView = (GOListViewCellAccessorized) super.getView(position, view, parent);
			final Cursor cursor = getCursor();
			bindRightAccessory(GOFavoritesFragment.this.getContext(), cursor, cellView.getRightAccessoryLayout().getChildAt(0));
			return cellView;
		}

		protected void bindRightAccessory(Context context, Cursor cursor, View view) {
			final GORightAccessoryView rightAccessory = (GORightAccessoryView) view;

			// Rows with no show have null date and time; when parsing gives null, that accessory
			// line is left blank.
			final Date time = GCSQLiteUtils.timeFromSQLiteDate(cursor.getString(timeColumnIndex));
			final Date date = GCSQLiteUtils.dateFromSQLiteDate(cursor.getString(dateColumnIndex));

			rightAccessory.setLine1(date != null ? GCDateUtils.formatDate(context, GCDateUtils.DateFormat.dMMM, date) : "");
			rightAccessory.setLine2(time != null ? GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, time) : "");
		}

		@Override
		protected String getImageColumnId() {
			// Matches the "ObjectId" column passed as the image column at construction.
			return "ObjectId";
		}

	}
}
