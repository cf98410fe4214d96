/*
 * Lists synced videos and opens the tapped one in an external viewer. The base GOSyncingFragment
 * runs VideosService and reports progress through onShowLoading, onShowData and onShowError. When
 * data arrives, the fragment restarts a CursorLoader over the videos table, and onLoadFinished
 * switches the StatefulView between the empty and list states and hands the cursor to the adapter.
 * The loaded flag links these callbacks: once data has been shown, later loading signals leave the
 * list visible, while an error clears the flag. Views are dropped in onDestroyView while the
 * fragment itself is retained, so callbacks check them for null.
 */
package com.allevan.android.goevent.modules.videos;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSyncingFragment;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.ixbetra.R;

import java.util.Date;
import java.util.Locale;

public class VideosListFragment extends GOSyncingFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {


    /**
     * The column order in COLUMNS must match the index constants below, which the adapter and
     * click handler use with the cursor's positional getters.
     */
    private interface VideoProjection {
        String[] COLUMNS = new String[]{
                "_id",
                "goevent_id",
                "title",
                "copyright",
                "video_url",
                "datetime",
                "thumbnail_url",
                "hosted_by",
        };

        int _ID = 0;
        int ID = 1;
        int TITLE = 2;
        int COPYRIGHT = 3;
        int VIDEO_URL = 4;
        int DATA_TIME = 5;
        int THUMBNAIL = 6;
        int HOST_TYPE = 7;
    }

    /**
     * Set once a data signal has triggered a load; it stops a refresh from replacing an already
     * populated list with the loading screen.
     */
    private boolean loaded = false;

    private VideosCursorAdapter adapter;
    private ListView listView;
    private StatefulView statefulView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final GOTextManager textManager = GOTextManager.from(getContext());

        final View view = inflate(inflater, R.layout.go_list_with_refresh, container);

        adapter = new VideosCursorAdapter(getActivity());

        listView = (ListView) view.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        statefulView = (StatefulView)view.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(textManager.getString(GOTextManager.StringKey.generic_loading));
        statefulView.setErrorTitle(textManager.getString(GOTextManager.StringKey.generic_error_title));
        statefulView.setErrorSubtitle(textManager.getString(GOTextManager.StringKey.empty_unable_to_load));
        statefulView.setEmptyTitle(textManager.getString(GOTextManager.StringKey.videos_empty));
        statefulView.setImageResources("design_general_empty");
        // loading state
        statefulView.setState(StatefulView.STATE_LOADING);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        statefulView = null;
    }

    /**
     * Returns true unconditionally, so the stored videos are never treated as fresh.
     */
    @Override
    protected boolean isOutdated() {
        return true;
    }

    @Override
    protected void onShowLoading(boolean animated, Bundle args) {
        super.onShowLoading(animated, args);

        // Only an animated signal before any data has loaded switches to the loading screen; the
        // null checks cover calls that arrive while no view exists.
        if (!loaded && animated && (statefulView != null) && (listView != null)) {
            // loading state
            statefulView.setState(StatefulView.STATE_LOADING);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShowData(boolean animated, Bundle args) {
        super.onShowData(animated, args);

        if (animated && (getActivity() != null)){
            loaded = true;
            // restartLoader discards any previous loader with id 260 and queries again, so the
            // rows just written by the sync are read; the activity's LoaderManager is used, not
            // the fragment's.
            getActivity().getLoaderManager().restartLoader(
                    260,
                    Bundle.EMPTY,
                    this);
        }
    }

    @Override
    protected void onShowError(boolean animated, Bundle args) {
        super.onShowError(animated, args);

        if (animated && (statefulView != null) && (listView != null)) {
            // Clearing loaded lets the next loading signal show the loading screen again.
            loaded = false;
            // error state
            statefulView.setState(StatefulView.STATE_ERROR);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Intent getSyncingIntent() {
        return new Intent(getContext(), VideosService.class);
    }

    @Override
    protected boolean isFragmentRetained() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // There is no selection, so every stored row is returned, ordered by the feed position
        // saved in sort_order.
        return new CursorLoader(
                getActivity(),
                MultimediaContract.Videos.CONTENT_URI,
                VideoProjection.COLUMNS,
                null, null,
                "sort_order ASC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if ((statefulView != null) && (listView != null)) {
            // A null cursor is treated like an empty one and shows the videos_empty message.
            if ((data == null) || (data.getCount() == 0)) {
                // empty state
                statefulView.setState(StatefulView.STATE_EMPTY);
                listView.setVisibility(View.GONE);
            } else {
                // data state
                statefulView.setState(StatefulView.STATE_NONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        // swapCursor, unlike changeCursor, does not close the old cursor, which leaves that to the
        // loader that owns it.
        if (adapter != null) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // The click position is used directly as the cursor row.
        cursor.moveToPosition(position);

        // Any audio playing through GOAudioManager is stopped before leaving for the video.
        GOAudioManager.from(getContext()).stop();

        GOMetricsManager.from(getContext()).sendView(
                String.format(Locale.US, "/media/video/%d", cursor.getInt(VideoProjection.ID)));

        // An implicit ACTION_VIEW Intent hands the URL to whatever app the system resolves, not to
        // VideoPlayerActivity.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(cursor.getString(VideoProjection.VIDEO_URL)));

        startActivity(intent);
    }

    @Override
    public String getMetricsViewName() {
        return "/media/videos";
    }

    private class VideosCursorAdapter extends CursorAdapter {

        public VideosCursorAdapter(Context context) {
            // Starts with no cursor and no auto-requery; the loader supplies cursors through
            // swapCursor.
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            final GOListViewCell cell = new GOListViewCell(context);
            cell.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

            return cell;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final GOListViewCell cell = (GOListViewCell) view;

            cell.setTitle(cursor.getString(VideoProjection.TITLE));
            cell.setSubtitle(cursor.getString(VideoProjection.COPYRIGHT));

            Date date = GCSQLiteUtils.dateFromSQLiteDate(cursor.getString(VideoProjection.DATA_TIME));
            // A datetime that does not parse to a Date leaves the second subtitle empty rather
            // than failing.
            cell.setSubtitle2((date == null) ? null : GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.dMMMMyyyy, date));

            cell.setImageViewOverlayName(getOverlayName(cursor.getInt(VideoProjection.HOST_TYPE)));
            String imageUrl = cursor.getString(VideoProjection.THUMBNAIL);
            cell.getImageView().setUrl(imageUrl);
        }

        /**
         * Returns "alw_video_overlay" for ARTE_LIVE_WEB and null for every other code, including
         * GOMANAGER.
         */
        private String getOverlayName(int hostType) {
            String overlayName = null;
            switch (hostType) {
                case VideosHandler.HostType.ARTE_LIVE_WEB:
                    overlayName = "alw_video_overlay";
                    break;
            }

            return overlayName;
        }
    }
}
