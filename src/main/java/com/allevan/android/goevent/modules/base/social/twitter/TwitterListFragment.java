/*
 * Lists stored tweets from the feed provider and offers a compose action. The stream-list base
 * class gets from this fragment the syncing intent for TwitterService, the views, the adapter, the
 * loader id and the status texts. onCreateLoader queries the tweets table newest first and records
 * the new-item count passed in its args. A toolbar compose item goes to GOTwitterSharing, which
 * onCreate builds with a configured hashtag. TweetAdapter builds GOListViewCell rows and binds
 * cursor columns by position.
 */
package com.allevan.android.goevent.modules.base.social.twitter;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOStreamListFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.FeedContract;
import com.allevan.android.goevent.goframework.provider.FeedProvider;
import com.allevan.android.goevent.goframework.util.GOTwitterSharing;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.ixbetra.R;

import java.util.Date;

public class TwitterListFragment extends GOStreamListFragment implements GCToolbar.OnToolbarItemSelectedListener {

	/**
	 * Views set in onCreateView and cleared in onDestroyView, so they are null whenever the
	 * fragment has no view; the getters below return the current value.
	 */
	private StatefulView statefulView;
	private ListView listView;
	private TweetAdapter adapter;

	/**
	 * Built in onCreate; the null checks in the toolbar callbacks skip the compose action while it
	 * is unset.
	 */
	private GOTwitterSharing sharing;

	/* *******************************************************************
	 * Life Cycle
	 * ****************************************************************** */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GOConfigManager configManager = GOConfigManager.from(getContext());
		// Needs an action bar, since a null getActionBar() would throw here. The themed context
		// makes the sharing UI follow the action bar's theme.
		this.sharing = new GOTwitterSharing(this.getActivity().getActionBar().getThemedContext(), configManager.getString("twitter_hashtag_added"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = this.inflate(inflater, R.layout.go_list_with_refresh, container);

		// Set up toolbar.
		new GCToolbar(this.getActivity(), this).inject(result);

		GOTextManager textManager = GOTextManager.from(this.getContext());

		// The adapter starts without a cursor, so rows appear only once a cursor is supplied.
		this.adapter = new TweetAdapter(this.getActivity());

		this.listView = (ListView) result.findViewById(android.R.id.list);

		GOColorManager.from(this.getContext()).removeDefaultListSeparatorColor(this.listView);

		this.listView.setAdapter(this.adapter);
		// Lets views inside rows take focus, such as the links in the subtitle.
		this.listView.setItemsCanFocus(true);
		this.listView.setFastScrollEnabled(true);

		this.statefulView = (StatefulView) result.findViewById(R.id.stateful_view);
		this.statefulView.setLoadingText(textManager.getString(GOTextManager.StringKey.generic_loading));
		this.statefulView.setErrorTitle(textManager.getString(GOTextManager.StringKey.generic_error_title));
		this.statefulView.setErrorSubtitle(textManager.getString(GOTextManager.StringKey.empty_unable_to_load));
		this.statefulView.setEmptyTitle(textManager.getString(GOTextManager.StringKey.twitter_empty));

		this.statefulView.setImageResources("design_general_empty");
		// Starts in the loading state until the list reports a result.
		this.statefulView.setState(StatefulView.STATE_LOADING);

		return result;
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Drops references to the destroyed view hierarchy so the fragment does not hold old
	    // views.
	    this.listView = null;
	    this.statefulView = null;
	}

	/* *******************************************************************
	 * GOStreamListFragment
	 * ****************************************************************** */

	@Override
	protected Intent getSyncingIntent() {
		// Explicit intent for TwitterService, which downloads and stores the feed.
		Intent result = new Intent(this.getContext(), TwitterService.class);
		return result;
	}

	@Override
	protected boolean isOutdated() {
		// Always true, so the cached tweets count as stale every time the base class asks.
		return true;
	}

	/* *******************************************************************
	 * GCToolbar.OnToolbarItemSelectedListener
	 * ****************************************************************** */

	@Override
	public void createToolbarOptions(GCToolbar toolbar) {

		// The compose item is only added when sharing exists, which matches the guard in
		// onToolbarItemSelected.
		if (this.sharing != null) {
			GOTextManager manager = GOTextManager.from(this.getContext());
			toolbar.addItem("gd_action_bar_compose", R.id.action_bar_compose, manager.getString(GOTextManager.StringKey.twitter_newtweet));
		}
	}

	@Override
	public void onToolbarItemSelected(View actionView, int itemId) {

		// Only the compose item acts; any other id is ignored.
		switch (itemId) {
			case R.id.action_bar_compose:
				if (this.sharing != null) {
					this.sharing.processOptionPressed(this.getActivity());
				}
				break;

			default:
				break;
		}
	}

	/* ******************************************************************* */
	/* GOStreamListFragment                                                */
	/* ******************************************************************* */

	@Override
	protected StatefulView getStatefulView() {
		return this.statefulView;
	}

	@Override
	protected ListView getListView() {
		return this.listView;
	}

	@Override
    protected CursorAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    protected String getErrorText() {
        return GOTextManager.from(this.getContext()).getString(GOTextManager.StringKey.empty_unable_to_load);
    }

    @Override
    protected String getSuccessText(int nbNewTweets) {
        // The count serves both to pick the plural form and as the format argument, so 3 picks the
        // plural text filled with "3".
        return GOTextManager.from(this.getContext()).getStringQuantity(GOTextManager.StringKey.plural_relative_tweets,
                               nbNewTweets,
                               nbNewTweets);
    }

    /* ******************************************************************* */
    /* LoaderCallbacks<Cursor>                                             */
    /* ******************************************************************* */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Queries every row with no selection, ordered by created_at descending.
        CursorLoader loader = new CursorLoader(this.getActivity(),
                                               FeedContract.Tweets.CONTENT_URI,
                                               FeedProvider.TwitterQuery.PROJECTION,
                                               null,
                                               null,
                                               "created_at DESC");

        // args must not be null. getInt returns 0 when the key is missing. The key matches the
        // bundle TwitterService sends on finish.
        int totalLoadedItems = args.getInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS");
        this.setCount(totalLoadedItems);

        return loader;

    }

    @Override
    protected int getLoaderId() {
        // Fixed loader id; it must differ from any other loader in the same LoaderManager.
        return 20;
    }

	/* ******************************************************************* */
	/* Handling Views                                                      */
	/* ******************************************************************* */

	private class TweetAdapter extends CursorAdapter {

		/* ******************************************************************* */
		/* Life Cycle                                                          */
		/* ******************************************************************* */

		public TweetAdapter(Context context) {
			// Starts with a null cursor and no auto-requery flag.
			super(context, null, false);
		}

		/* ******************************************************************* */
		/* CursorAdapter                                                       */
		/* ******************************************************************* */

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			GOListViewCell cellView = (GOListViewCell) view;

			// Header.
			View header = cellView.getHeader();
			// A value of 1 in column 6 shows the header strip; any other value hides it.
			int visibility = (cursor.getInt(6) == 1) ? View.VISIBLE : View.GONE;
			header.setVisibility(visibility);

			// Body.
			cellView.setTitle(cursor.getString(1));
			cellView.setSubtitle(cursor.getString(3));
			// Column 4 holds the stored date string. If it does not parse, the date line is set to
			// null.
			Date tweetDate = GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(4));
			String twitterDate = null;
			if (tweetDate != null) {
				twitterDate = GCDateUtils.twitterTime(context, tweetDate);
			}
			cellView.setSubtitle2(twitterDate);

			// Images.
			cellView.getImageView().setUrl(cursor.getString(5));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			GOListViewCell cellView = new GOListViewCell(context);
			// The row itself takes no clicks; links in the subtitle handle touches through
			// auto-link.
			cellView.setClickable(false);
			cellView.setSize(GOListViewCell.CellSize.Adaptative);

			// Set up the Header.
			GOImageManager imageManager = GOImageManager.from(context);
			// The cast requires the design drawable to be a BitmapDrawable. Mirrored tiling
			// repeats it across the header, and the header height is set to the bitmap's intrinsic
			// height so that one row of tiles shows.
			BitmapDrawable streamBroken = (BitmapDrawable) imageManager.getDesignDrawable("stream_broken");
			streamBroken.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
			View header = cellView.getHeader();
			header.setBackgroundDrawable(streamBroken);
			header.getLayoutParams().height = streamBroken.getIntrinsicHeight();

			// Set up subtitle.
			cellView.setSubtitleLineCount(5);
			cellView.getSubtitle().setLinkTextColor(GOColorManager.from(TwitterListFragment.this.getContext()).getColor("list_cell_text"));
			cellView.getSubtitle().setHighlightColor(GOColorManager.from(TwitterListFragment.this.getContext()).getColor("text_pressed"));
			// Linkify.ALL turns web URLs, email addresses, phone numbers and map addresses into
			// links.
			cellView.getSubtitle().setAutoLinkMask(Linkify.ALL);

			return cellView;
		}

	}

	@Override
	public String getMetricsViewName() {
		// Fixed screen name under which metrics record this list.
		return "/social/twitter/list";
	}
}
