/*
 * Shows the stored music recommendations as a list split into perfect matches and other
 * recommendations, with each group headed by its count. onCreateView builds the toolbar, title,
 * adapter and status view. It then picks the error state when the arguments carry EXTRA_IS_ERROR.
 * Otherwise it starts loader 264 if a shared-preference flag says results exist, and shows the
 * empty state if not. onLoadFinished counts both groups before handing the cursor to the adapter,
 * so that bindView can put those counts in the group headers. Tapping a row opens the detail
 * screen for its type, and the toolbar's retry item replaces this screen with
 * MusicRecommenderWelcomeFragment.
 */
package com.allevan.android.goevent.modules.recommender;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

public class MusicRecommenderResultsFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GCToolbar.OnToolbarItemSelectedListener {

	/**
	 * Only the presence of this argument key is checked; its value is never read.
	 */
	public static final String EXTRA_IS_ERROR = "com.allevan.android.goevent.extra.IS_ERROR";
	/**
	 * When true, the list fades in the first time this retained instance builds its view.
	 */
	public static final String EXTRA_ANIMATE_LIST = "com.allevan.android.goevent.extra.ANIMATE_LIST";
	
	private ResultsAdapter adapter;
	private ListView listView;
	private StatefulView statefulView;
	
	/**
	 * Set by countResults and read by the adapter for the group headers, so both counts must be
	 * filled in before swapCursor hands the adapter new rows.
	 */
	private int perfectMatchCount;
	private int nonPerfectCount;
	
	/**
	 * The instance is retained, so this flag survives view rebuilds and keeps the fade-in from
	 * playing again.
	 */
	private boolean listAnimated = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setRetainInstance(true);
		
		GOTextManager textManager = GOTextManager.from(getContext());
		
		View view = inflater.inflate(R.layout.music_recommender_results, container, false);
		new GCToolbar(getActivity(), this).inject(view);
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
		
		titleView.setText(textManager.getString(GOTextManager.StringKey.musicRecommenderResults_title));
		
		adapter = new ResultsAdapter(getActivity());
		
		listView = (ListView) view.findViewById(android.R.id.list);
		GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
		
		listView.setOnItemClickListener(this);
		
		if (adapter != null) {
			listView.setAdapter(adapter);
		}

		// The list stays hidden until onLoadFinished receives at least one row.
		listView.setVisibility(View.GONE);
		
		statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
		statefulView.setErrorTitle(textManager.getString(GOTextManager.StringKey.empty_no_internet_connection));
		statefulView.setErrorSubtitle(textManager.getString(GOTextManager.StringKey.musicRecommenderResults_no_connection));
		statefulView.setEmptyTitle(textManager.getString(GOTextManager.StringKey.empty_no_results));
		statefulView.setImageResources(null);
		
		if (getArguments() != null && getArguments().containsKey(EXTRA_IS_ERROR)) {
			statefulView.setState(StatefulView.STATE_ERROR);
			titleView.setVisibility(View.GONE);
		}
		else {
			// The flag is written true by MusicRecommenderService once a fetch has saved at least
			// one recommendation.
			SharedPreferences preferences = getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE);
			if (preferences.getBoolean(GOUtils.getMusicRecommenderHasResults(), false)) {
				// restartLoader runs a fresh query each time the view is built, instead of reusing
				// an earlier loader's cursor.
				getActivity().getLoaderManager().restartLoader(264, null, this);
			}
			else {
				// No stored results to load
				statefulView.setState(StatefulView.STATE_EMPTY);
				titleView.setVisibility(View.GONE);
			}
		}
		
		setRetainInstance(true);
		
		// The animation is applied only on the first build that asks for it; later builds clear it
		// in the else branch.
		if (getArguments() != null && getArguments().getBoolean(EXTRA_ANIMATE_LIST, false) && !listAnimated) {
			LayoutAnimationController animation = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
			listView.setLayoutAnimation(animation);
			listAnimated = true;
		}
		else
		{
			listView.setLayoutAnimation(null);
		}
		
		return view;
	}
	
	@Override
	public void createToolbarOptions(GCToolbar toolbar) {
		
		toolbar.addItem("ic_action_bar_restart", R.id.action_bar_refresh, GOTextManager.from(getContext()).getString(GOTextManager.StringKey.musicRecommenderResults_retry));
	}
	
	@Override
	public void onToolbarItemSelected(View view, int id) {
		
		Bundle bundle = new Bundle();
		switch (id) {
			
			case R.id.action_bar_refresh:
				
				// The host activity type depends on whether the fragment is shown in a modal, so
				// the cast and replaceFragment call are chosen to match.
				if (isFragmentInModal()) {
					((GCOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderWelcomeFragment.class, bundle);
				}
				else {
					((GOMainMobileActivity) getActivity()).replaceFragment(MusicRecommenderWelcomeFragment.class, bundle);
				}
				
				break;
		}
	}
	
	@Override
	public String getMetricsViewName() {
		
		return "/musicrecommender/results";
	}
	
	/*
	 * Callbacks
	 */
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Bundle arguments = new Bundle();
		
		// Move the cursor to the clicked row
		Cursor cursor = (Cursor) adapter.getItem(position);
		
		int type = GCCursor.getInt(cursor, "Type");
		
		arguments.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", GCCursor.getInt(cursor, "_id"));
		arguments.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);
		
		startFragment(this, DetailViewConfiguration.getDetailClassForType(type), arguments);
	}
	
	/*
	 * Loader methods
	 */
	
	@Override
	public Loader<Cursor> onCreateLoader(int identifier, Bundle arguments) {
		
		// The query passes no projection, selection or sort, so rows arrive in the provider's
		// order, and the group headers follow that order.
		Loader<Cursor> loader = new CursorLoader(getContext(), UserDataContract.Recommendations.CONTENT_URI, null, null, null, null);
		
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// A null or empty cursor falls back to the empty state and leaves the list hidden.
		if (data != null && data.getCount() != 0) {
			listView.setVisibility(View.VISIBLE);
			// The counts must be computed before swapCursor, because the swap can trigger
			// bindView, which reads them.
			countResults(data);
			adapter.swapCursor(data);
		}
		else {
			statefulView.setVisibility(View.VISIBLE);
			statefulView.setState(StatefulView.STATE_EMPTY);
		}
	}
	
	/**
	 * Walks every row, counting PerfectMatch == 0 as non-perfect and any other value as perfect;
	 * for example, values 1,1,0 give perfects 2 and nonPerfects 1. The do-while reads the first
	 * row unconditionally, so the cursor must be non-empty, which onLoadFinished checks.
	 */
	private void countResults(Cursor data) {
		
		int nonPerfects = 0;
		int perfects = 0;
		
		data.moveToFirst();
		do {
			if (GCCursor.getInt(data, "PerfectMatch") == 0) {
				nonPerfects++;
			}
			else {
				perfects++;
			}
		}
		while (data.moveToNext());
		
		// Rewinds the cursor so the adapter does not get it positioned past the last row.
		data.moveToFirst();
		
		perfectMatchCount = perfects;
		nonPerfectCount = nonPerfects;
		
		// Only the non-perfect count is reported as the metric value.
		GOMetricsManager.from(getContext()).sendEvent("feature_musicrecommender", "count", String.valueOf(nonPerfects), null);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		// Releases the adapter's reference to the cursor the loader is about to close.
		adapter.swapCursor(null);
	}
	
	/*
	 * Inner classes
	 */
	
	private class ResultsAdapter extends CursorAdapter {
		
		private String headerPrefix;
		
		public ResultsAdapter(Context context) {
			
			// Starts with no cursor and no auto-requery; rows arrive only through swapCursor from
			// the loader callbacks.
			super(context, null, false);
			
			headerPrefix = GOTextManager.from(context).getString(GOTextManager.StringKey.musicRecommenderResults_similar_to);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			GOListViewCell cell = (GOListViewCell) view;
			
			cell.setTitle(GCCursor.getString(cursor, "Title"));
			
			int perfectMatch = GCCursor.getInt(cursor, "PerfectMatch");
			
			// Only non-perfect rows with a referrer get a "similar to" subtitle; other rows clear
			// it because cells are reused.
			if (perfectMatch == 0) {
				String referencedBy = GCCursor.getString(cursor, "ReferencedBy");
				if (!TextUtils.isEmpty(referencedBy)) {
					cell.setSubtitle(headerPrefix + referencedBy);
				}
				else {
					cell.setSubtitle(null);
				}
			}
			else {
				cell.setSubtitle(null);
			}
			
			int type = GCCursor.getInt(cursor, "Type");
			int id = GCCursor.getInt(cursor, "_id");
			
			GOImageManager.from(context).setThumbnailImage(cell.getImageView(), type, id, GCCursor.getString(cursor, "PhotoSuffix"));
			
			// The first row of each group gets a header with that group's total, pluralised by the
			// count; for example, nonPerfectCount 4 uses the plural form for 4.
			if (isFirstInGroup(cursor)) {
				if (perfectMatch == 0) {
					cell.setHeader(GOTextManager.from(getContext()).getStringQuantity(GOTextManager.StringKey.plural_mr_recommendations, nonPerfectCount, nonPerfectCount));
				}
				else {
					cell.setHeader(GOTextManager.from(getContext()).getStringQuantity(GOTextManager.StringKey.plural_mr_matches, perfectMatchCount, perfectMatchCount));
				}
			}
			else {
				// The header is cleared on other rows because a reused cell may still show an old
				// header.
				cell.setHeader("");
			}
		}
		
		/**
		 * Row 0 always starts a group; any other row starts one when its PerfectMatch differs from
		 * the previous row's. For example, in values 1,1,0 the third row starts a group. The
		 * cursor is stepped back and then forward again so that bindView's position is restored.
		 */
		private boolean isFirstInGroup(Cursor cursor) {
			
			if (cursor.getPosition() == 0) {
				return true;
			}
			else {
				
				int perfectMatch = GCCursor.getInt(cursor, "PerfectMatch");
				cursor.moveToPrevious();
				boolean isFirstInGroup = (perfectMatch != GCCursor.getInt(cursor, "PerfectMatch"));
				cursor.moveToNext();
				
				return isFirstInGroup;
			}
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
			GOListViewCell cell = new GOListViewCell(context);
			
			// Every row uses the small cell size; content is filled in later by bindView.
			cell.setSize(GOListViewCell.CellSize.Small);
			
			return cell;
		}
	}
}
