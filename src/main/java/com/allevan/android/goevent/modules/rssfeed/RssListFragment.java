package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOStreamListFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.FeedContract;
import com.allevan.android.goevent.goframework.provider.FeedProvider;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.ixbetra.R;

import java.util.Date;
import java.util.Locale;

/**
 * This fragment consists in displaying all the RSS item in a list.
 * The data is retrieved directly from the provider.
 * The list will refresh itself every time the loader used to access the data will detect a change. This implies that the content provider has been modified in a way that is linked to the Uri used to check new value by the content observer of the loader.
 * Items will show their entire content when clicked.
 */
public class RssListFragment extends GOStreamListFragment implements AdapterView.OnItemClickListener {

    /**
     * A parameter used to pass the Feed Type.
     */
    public final static String EXTRA_FEED_TYPE = "com.allevan.android.goevent.extra.FEED_TYPE";

    // Adapter & widgets
    private RssListAdapter adapter;
    private ListView listView;
    private StatefulView statefulView;

    private FeedType feedType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a ListView with id android.R.id.list and a StatefulView with id
        // stateful_view; both are looked up below.
        View root = inflate(inflater, R.layout.go_list_with_refresh, container);

        GOTextManager textManager = GOTextManager.from(getContext());

        // Setup the adapter
        adapter = new RssListAdapter(getContext());

        // Setup the List View
        listView = (ListView) root.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Setup the stateful view
        statefulView = (StatefulView) root.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(textManager.getString(GOTextManager.StringKey.generic_loading));
        statefulView.setErrorTitle(textManager.getString(GOTextManager.StringKey.generic_error_title));
        statefulView.setErrorSubtitle(textManager.getString(GOTextManager.StringKey.empty_unable_to_load));
        statefulView.setEmptyTitle(textManager.getString(GOTextManager.StringKey.rss_empty));
        statefulView.setImageResources("design_general_empty");
        // Starts in the loading state; the state changes only when the list data or a sync result
        // arrives.
        statefulView.setState(StatefulView.STATE_LOADING);

        // Return the layout
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped with the view hierarchy, so getListView() and getStatefulView() return
        // null until onCreateView runs again.
        listView = null;
        statefulView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // CursorAdapter.getItem moves the shared cursor to this position. The column indices used
        // here (1 title, 4 image, 5 content, 6 link, 8 date) follow the order of
        // FeedProvider.RssQuery.PROJECTION, and both must be changed together.
        Cursor cursor = (Cursor) adapter.getItem(position);

        /**
         *  If the item has no content, then display the webview for those items without content, except if it's GO manager news.
         */
        if (!TextUtils.isEmpty(cursor.getString(5)) || getFeedType().equals(FeedType.GO_MANAGER_NEWS)) {
            // Items with content open in RssFragment. GO_MANAGER_NEWS items always open there,
            // even when their content is empty.
            Bundle bundle = new Bundle();

            String title = cursor.getString(1);
            // Locale.US keeps the path the same on every device, e.g. "/social/rss/<metric
            // type>/item/<encoded title>".
            bundle.putString("com.allevan.android.goevent.extra.METRIC_VIEW", String.format(Locale.US, "/social/rss/%s/item/%s",
                getFeedType().getMetricType(),
                GOMetricsManager.encodeUrlTheMetricsWay(title))
            );
            bundle.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_TITLE", title);

            Date date = GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(8));
            // When the date cannot be parsed, an empty string is passed so the extra is still
            // present.
            if (date == null) {
                bundle.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_DATE", "");
            } else {
                bundle.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_DATE", GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEEdMMMMyyyyHHmm, date));
            }

            bundle.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_CONTENT", cursor.getString(5));
            bundle.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE", cursor.getString(4));
            startFragment(this, RssFragment.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            // This is the same metric path as the in-app branch, so both kinds of item are counted
            // the same way.
            bundle.putString("com.allevan.android.goevent.extra.METRIC_VIEW", String.format(Locale.US, "/social/rss/%s/item/%s",
                getFeedType().getMetricType(),
                GOMetricsManager.encodeUrlTheMetricsWay(cursor.getString(1)))
            );
            // Items without content show their link (column 6) in a web view instead.
            bundle.putString("com.allevan.android.goevent.extra.URL", cursor.getString(6));
            startFragment(this, WebContentFragment.class, bundle);
        }
    }

    /**
     * The feed type is resolved once and cached. It falls back to RSS_2 when the extra is absent.
     * getArguments() must be non-null, so the fragment has to be created with an arguments bundle.
     */
    private FeedType getFeedType() {
        // Check if we defined the feedType
        if (feedType == null) {
            // If not, we define it
            feedType = (FeedType) (getArguments().getSerializable(EXTRA_FEED_TYPE) == null ? FeedType.RSS_2
                : getArguments().getSerializable(EXTRA_FEED_TYPE));
            if (feedType == null) {
                feedType = FeedType.RSS_2;
            }
        }

        // Return the Feed Type
        return feedType;
    }

    @Override
    protected Intent getSyncingIntent() {
        // Create the intent
        Intent intent = new Intent(getContext(), RssService.class);
        // RssService reads this value under the same key string.
        intent.putExtra(EXTRA_FEED_TYPE, getFeedType());

        // Return the intent
        return intent;
    }

    @Override
    protected boolean isOutdated() {
        // Always reports outdated, so this check never treats the feed as fresh.
        return true;
    }

    @Override
    protected StatefulView getStatefulView() {
        return statefulView;
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    protected CursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected String getErrorText() {
        return GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_unable_to_load);
    }

    @Override
    protected String getSuccessText(int nbNewItems) {
        // nbNewItems is passed twice: once to choose the plural form and once as the format
        // argument.
        return GOTextManager.from(getContext()).getStringQuantity(GOTextManager.StringKey.plural_relative_news, nbNewItems, nbNewItems);
    }

    /**
     * Rows are filtered by the absolute hash of the feed URL (a hash of -5 gives "rss_type=5"), so
     * only items stored under that key are listed, newest first. args must be non-null; a missing
     * count reads as 0.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Query the RSS items of this feed, newest first
        CursorLoader cursorLoader = new CursorLoader(getActivity(), FeedContract.Rss.CONTENT_URI, FeedProvider.RssQuery.PROJECTION, "rss_type=" + String.valueOf(Math.abs(getFeedType().getUrl(getContext()).hashCode())), null, "date DESC");

        // Store the amount of new items (for displaying the bubble)
        setCount(args.getInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS"));

        // Return the cursorLoader
        return cursorLoader;
    }

    @Override
    protected int getLoaderId() {
        // The loader id must stay distinct from other loaders in the same loader manager.
        return 21;
    }

    @Override
    public String getMetricsViewName() {
        return String.format(Locale.US, "/social/rss/%s", getFeedType().getMetricType());
    }

    private class RssListAdapter extends CursorAdapter {

        /**
         * Both colours are resolved once per adapter, not once per row.
         */
        private int importantColor = GOColorManager.from(getContext()).getColor("news_important");
        private int transparentColor = GOColorManager.from(getContext()).getColor("transparent");

        public RssListAdapter(Context context) {
            // Created without a cursor and without auto-requery; the loader supplies and swaps the
            // cursor.
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Create the cell from the view
            GOListViewCell cell = (GOListViewCell) view;

            // Set the metadata
            cell.setTitle(cursor.getString(1));
            // Columns used: 1 title, 2 subtitle, 3 thumbnail URL, 8 date, 9 importance flag.
            cell.setSubtitle(cursor.getString(2));

            Date date = GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(8));
            // An unparsable date leaves the second subtitle empty.
            cell.setSubtitle2(date == null ? null : GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.dMMM, date));

            // Set the image
            cell.getImageView().setUrl(cursor.getString(3));

            // Choose the color of the tag bar
            cell.setTagBarColor(cursor.getInt(9) == 0 ? transparentColor : importantColor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Create the cell
            GOListViewCell cell = new GOListViewCell(context);

            // Setup the look of the cell
            cell.setSize(GOListViewCell.CellSize.Adaptative);
            // Any non-zero value in column 9 colours the tag bar; 0 leaves it transparent.
            cell.setDefaultImage("default_th");
            cell.setSubtitleLineCount(5);
            cell.setTagBarEnabled(true);

            // Return the cell
            return cell;
        }
    }
}
