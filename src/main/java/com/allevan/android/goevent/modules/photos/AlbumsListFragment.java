/*
 * Shows the synced album list and moves a state view through loading, error, empty and content
 * states. A sync runs through AlbumsService via getSyncingIntent, and the parent GOSyncingFragment
 * reports its progress through the onShow callbacks. Once data is available, a CursorLoader
 * queries the albums table ordered by sort_order and feeds the CursorAdapter. The hasData flag
 * stops a later sync from hiding a list already on screen. Tapping a row opens PhotosListFragment
 * with the album's ids, title and upload permission read from the cursor.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.LoaderManager;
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
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSyncingFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.ixbetra.R;

/**
 * Album list screen
 */
public class AlbumsListFragment extends GOSyncingFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private ListView listView;
    private AlbumsAdapter adapter;
    private StatefulView stateView;
    /**
     * Becomes true once a sync reports data and false after an error; while true, a new loading
     * phase leaves the current list visible.
     */
    private boolean hasData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final GOTextManager textManager = GOTextManager.from(getContext());
        final View layout = inflate(inflater, R.layout.go_list_with_refresh, container);

        // init adapter
        adapter = new AlbumsAdapter(getActivity());

        // setup list
        listView = (ListView) layout.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // setup state view
        stateView = (StatefulView) layout.findViewById(R.id.stateful_view);
        stateView.setLoadingText(textManager.getString(GOTextManager.StringKey.generic_loading));
        stateView.setErrorTitle(textManager.getString(GOTextManager.StringKey.generic_error_title));
        stateView.setErrorSubtitle(textManager.getString(GOTextManager.StringKey.empty_unable_to_load));
        stateView.setEmptyTitle(textManager.getString(GOTextManager.StringKey.empty_picture));
        stateView.setImageResources("design_general_empty");
        // The screen starts in the loading state; onLoadFinished or onShowError replaces it later.
        stateView.setState(StatefulView.STATE_LOADING);

        // When no sync is running, reloadData is called at once; otherwise the screen stays in
        // loading until a sync callback arrives.
        if (!isSynchronising) {
            reloadData();
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The fragment is retained (see isFragmentRetained) and outlives its layout, so the views
        // are dropped here, and each callback below checks them for null before touching them.
        listView = null;
        stateView = null;
    }

    @Override
    protected void onShowLoading(boolean isLoading, Bundle metadata) {
        super.onShowLoading(isLoading, metadata);
        // Only the first load swaps the list for the spinner; once hasData is set, refreshes keep
        // the list on screen.
        if (!hasData && isLoading && stateView != null && listView != null) {
            stateView.setState(StatefulView.STATE_LOADING);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShowData(boolean isAvailable, Bundle metadata) {
        super.onShowData(isAvailable, metadata);
        if (isAvailable && getActivity() != null) {
            hasData = true;
            // restartLoader re-runs the query even when the loader already exists, so rows written
            // by the latest sync are read. It uses the activity's loader manager with a fixed id.
            getActivity().getLoaderManager().restartLoader(257, Bundle.EMPTY, this);
        }
    }

    @Override
    protected void onShowError(boolean isError, Bundle metadata) {
        super.onShowError(isError, metadata);
        if (isError && stateView != null && listView != null) {
            // Clearing hasData makes the next loading phase show the spinner again.
            hasData = false;
            listView.setVisibility(View.GONE);
            stateView.setState(StatefulView.STATE_ERROR);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is its cursor moved to the tapped row; indices follow
        // AlbumColumns.PROJECTION: 0 _id, 1 goevent_id, 2 title, 7 can_upload.
        final Cursor cursor = (Cursor) adapter.getItem(position);
        final String title = cursor.getString(2);
        final Bundle photosExtras = new Bundle();
        photosExtras.putString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", title);
        photosExtras.putInt("com.allevan.android.goevent.extra.ALBUM_ID", cursor.getInt(0));
        photosExtras.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", cursor.getString(1));
        // can_upload is read as an integer, so any nonzero value means uploads are allowed.
        photosExtras.putBoolean("com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD", cursor.getInt(7) != 0);
        startFragment(this, PhotosListFragment.class, photosExtras);
    }

    @Override
    protected Intent getSyncingIntent() {
        return new Intent(getContext(), AlbumsService.class);
    }

    @Override
    protected boolean isOutdated() {
        // Reports outdated only while no fragment tagged with PhotosListFragment's class name is
        // in the fragment manager.
        return getFragmentManager().findFragmentByTag(PhotosListFragment.class.getName()) == null;
    }

    @Override
    protected boolean isFragmentRetained() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle itemInfos) {
        // There is no selection, so every album row is returned, in the order AlbumsHandler wrote.
        return new CursorLoader(getActivity(), MultimediaContract.Albums.CONTENT_URI, AlbumColumns.PROJECTION, null, null, "sort_order ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (stateView != null && listView != null) {
            // A null or zero-row cursor shows the empty state instead of the list.
            if (data == null || data.getCount() == 0) {
                stateView.setState(StatefulView.STATE_EMPTY);
                listView.setVisibility(View.GONE);
            } else {
                stateView.setState(StatefulView.STATE_NONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
        // swapCursor, unlike changeCursor, does not close the old cursor; the loader owns and
        // closes it.
        if (adapter != null) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Releasing the cursor here keeps the adapter from reading one the loader is about to
            // close.
            adapter.swapCursor(null);
        }
    }

    @Override
    public String getMetricsViewName() {
        return "/media/albums";
    }

    /**
     * Items adapter
     */
    private class AlbumsAdapter extends CursorAdapter {

        public AlbumsAdapter(Context context) {
            // Starts with no cursor and no auto-requery; rows arrive through swapCursor from the
            // loader.
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final GOListViewCell cellView = (GOListViewCell) view;
            final ViewHolder viewHolder = (ViewHolder) cellView.getTag();

            cellView.setTitle(cursor.getString(2));
            // The holder's StringBuilder is reused across binds, so it is emptied first. The
            // subtitle and the photo count are joined by a newline only when the subtitle is
            // non-empty: "Day 1" with 12 photos gives "Day 1", a newline, then the plural text for
            // 12.
            viewHolder.text.setLength(0);
            viewHolder.text.append(cursor.getString(3));
            if (!TextUtils.isEmpty(viewHolder.text)) {
                viewHolder.text.append("\n");
            }
            final int photoCount = cursor.getInt(5);
            viewHolder.text.append(GOTextManager.from(AlbumsListFragment.this.getContext()).getStringQuantity(GOTextManager.StringKey.plural_photo, photoCount, photoCount));
            cellView.setSubtitle(viewHolder.text);
            cellView.getImageView().setUrl(cursor.getString(4));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final GOListViewCell cellView = new GOListViewCell(context);
            cellView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            cellView.setSize(GOListViewCell.CellSize.Large);

            final ViewHolder viewHolder = new ViewHolder();
            cellView.setTag(viewHolder);

            return cellView;
        }
    }

    private static class ViewHolder {
        StringBuilder text = new StringBuilder();
    }

    private interface AlbumColumns {
        /**
         * bindView and onItemClick read columns by index, so reordering this array changes what
         * they read.
         */
        String[] PROJECTION = new String[]{
                "_id",
                "goevent_id",
                "title",
                "subtitle",
                "image_url",
                "nb_photos",
                "can_comment",
                "can_upload"
        };
    }
}
