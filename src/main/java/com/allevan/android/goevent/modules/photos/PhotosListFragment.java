/*
 * Shows the photos of one album as a grid of thumbnails and opens a full-screen viewer when a
 * thumbnail is tapped. The GOSyncingFragment base class uses getSyncingIntent to start
 * PhotosService for this album and reports progress through onShowLoading, onShowData and
 * onShowError. onShowData restarts a CursorLoader on the album's photos URI, and onLoadFinished
 * switches the StatefulView between empty and content and swaps the rows into PhotoAdapter, which
 * loads each thumbnail URL with Picasso. An optional upload path lets a toolbar item open the
 * camera. The camera writes to pendingPhotoPath, which is saved across recreation, and its result
 * opens PhotoSendActivity.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSyncingFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.photobooth.ImageManager;
import com.squareup.picasso.Picasso;
import com.ixbetra.R;

import java.io.File;
import java.util.Locale;

public class PhotosListFragment extends GOSyncingFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        GCDetachableResultReceiver.Receiver, GCToolbar.OnToolbarItemSelectedListener {

    // ARGUMENTS

    /**
     * The id of the album to show photos from
     */
    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.ALBUM_ID";

    /**
     * The goevent id of the album to show photos from
     */
    public static final String EXTRA_ALBUM_GOEVENT_ID = "com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID";

    /**
     * Whether photos can be uploaded to the album
     */
    public static final String EXTRA_ALBUM_CAN_UPLOAD = "com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD";

    /**
     * Title of the album, passed on to the PhotoSendActivity
     */
    public static final String EXTRA_ALBUM_TITLE = "com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE";

    // RESULTS

    public static final int REQUEST_TAKE_PICTURE = 0xFEFE;

    /**
     * Bundle key used only by onSaveInstanceState and onCreate, so the camera output path survives
     * if the fragment is recreated while the camera app is in front.
     */
    public static final String EXTRA_PENDING_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PENDING_PHOTO_PATH";

    /**
     * Local album id used to build the photos content URI; -1 when the argument is missing, in
     * which case onShowData never starts the loader.
     */
    private int albumId;
    /**
     * String album id sent to PhotosService to build the request URL, and passed to metrics,
     * PhotoSendActivity and the photo viewer.
     */
    private String albumGoeventId;
    private String albumTitle;

    //temporary variable to hold the photo path that needs to be resent in the PhotoSendActivity
    //it needs to be saved because it is computed after a call to startActivityForResult
    private String pendingPhotoPath;

    /**
     * Both views are nulled in onDestroyView, so every sync and loader callback checks them for
     * null before touching them.
     */
    private StatefulView statefulView;
    private GridView gridView;

    /**
     * Created in onCreateView with no cursor; rows arrive only through swapCursor in
     * onLoadFinished.
     */
    private PhotoAdapter photoAdapter;

    // Broadcast receiver
    private BroadcastReceiver photoSentReceiver;

    // Whether data has been shown
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate and are assumed present; a missing album id
        // falls back to -1.
        albumId = getArguments().getInt(EXTRA_ALBUM_ID, -1);
        albumGoeventId = getArguments().getString(EXTRA_ALBUM_GOEVENT_ID);
        albumTitle = getArguments().getString(EXTRA_ALBUM_TITLE);

        // savedInstanceState is non-null only when the fragment is being recreated, which is when
        // a pending camera path may need restoring.
        if (savedInstanceState != null) {
            pendingPhotoPath = savedInstanceState.getString(EXTRA_PENDING_PHOTO_PATH);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflate(inflater, R.layout.photos_list, container);

        this.photoAdapter = new PhotoAdapter(getActivity());

        this.gridView = (GridView) root.findViewById(R.id.photos_gridview);
        // The grid shows the android.R.id.empty view whenever the adapter has no rows.
        gridView.setEmptyView(root.findViewById(android.R.id.empty));
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(this);
        final GOTextManager textManager = GOTextManager.from(getContext());
        this.statefulView = (StatefulView) root.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(textManager.getString(GOTextManager.StringKey.generic_loading));
        statefulView.setErrorTitle(textManager.getString(GOTextManager.StringKey.generic_error_title));
        statefulView.setErrorSubtitle(textManager.getString(GOTextManager.StringKey.empty_unable_to_load));
        statefulView.setEmptyTitle(textManager.getString(GOTextManager.StringKey.empty_picture));
        statefulView.setImageResources("design_general_empty");
        // The screen starts in the loading state and stays there until a sync or loader callback
        // changes it.
        statefulView.setState(StatefulView.STATE_LOADING);

        // The toolbar, the broadcast receiver and its later unregistering in onDestroy all depend
        // on the same flag, so registration and unregistration stay paired.
        if (isPhotoUploadEnabled()) {
            new GCToolbar(getActivity(), this).inject(root);
        }

        if (isPhotoUploadEnabled()) {
            photoSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // The toast text comes from the broadcast intent itself, so whoever sends
                    // ACTION_PHOTO_SEND decides the feedback wording.
                    GCToastUtils.showShortToast(getActivity(), intent.getStringExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT"), "DEFAULT_BACKGROUND");
                }
            };
            getActivity().registerReceiver(photoSentReceiver, new IntentFilter("com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND"));
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PENDING_PHOTO_PATH, pendingPhotoPath);
    }

    // Photo upload actions are turned off
    private boolean isPhotoUploadEnabled() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        gridView = null;
        statefulView = null;
    }

    @Override
    protected void onShowLoading(boolean useFromCache, Bundle recentlyUpdatedFeatures) {
        super.onShowLoading(useFromCache, recentlyUpdatedFeatures);

        // Once data has been shown, a later resync does not cover the grid with the loading state
        // again; onShowError clears this flag.
        if (!dataLoaded) {
            if (useFromCache && statefulView != null && gridView != null) {
                statefulView.setState(StatefulView.STATE_LOADING);
                gridView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onShowData(boolean useFromCache, Bundle recentlyUpdatedFeatures) {
        super.onShowData(useFromCache, recentlyUpdatedFeatures);

        // getActivity is null when the fragment is detached, and albumId -1 means there is no
        // album to query.
        if (useFromCache && albumId != -1 && getActivity() != null) {
            dataLoaded = true;
            if (useFromCache && gridView != null) {
                gridView.setVisibility(View.VISIBLE);

                // restartLoader, not initLoader, forces a fresh query so rows just written by the
                // sync appear; the Bundle.EMPTY arguments are ignored by onCreateLoader.
                getActivity().getLoaderManager().restartLoader(PhotosQuery.TOKEN, Bundle.EMPTY, this);
            }
        }
    }

    @Override
    protected void onShowError(boolean useFromCache, Bundle recentlyUpdatedFeatures) {
        super.onShowError(useFromCache, recentlyUpdatedFeatures);

        if (useFromCache && statefulView != null && gridView != null) {
            // Clearing dataLoaded lets the next onShowLoading show the loading state again instead
            // of a stale grid.
            dataLoaded = false;
            gridView.setVisibility(View.GONE);
            statefulView.setState(StatefulView.STATE_ERROR);
        }
    }

    @Override
    public void createToolbarOptions(final GCToolbar toolbar) {
        if (isPhotoUploadEnabled()) {
            // The item id R.id.action_bar_export is the id that onToolbarItemSelected switches on.
            toolbar.addItem("gd_action_bar_take_photo", R.id.action_bar_export,
                    GOTextManager.from(getContext()).getString(GOTextManager.StringKey.albumphotos_take_a_picture));
        }
    }

    @Override
    public void onToolbarItemSelected(final View sourceView, final int id) {
        switch (id) {
            case R.id.action_bar_export:
                PermissionHelper.with(getActivity()).checkCameraPermission(new PermissionHelper.SimpleRequestPermissionListener() {
                    @Override
                    public void onRequestPermissions()
                    {
                        // The file name comes from the current time in milliseconds. The path is
                        // stored in a field before the camera starts because the result only
                        // arrives later in onActivityResult.
                        long photoTimeStamp = System.currentTimeMillis();
                        pendingPhotoPath = ImageManager.getImagePath(getContext(), photoTimeStamp);
                        File newImageFile = new File(pendingPhotoPath);
                        try {
                            // Creates the parent folders and an empty file. Any exception,
                            // including an IOException or a missing parent, ends up in the catch
                            // block and shows the camera error toast.
                            if(!newImageFile.exists()) {
                                newImageFile.getParentFile();
                                newImageFile.getParentFile().mkdirs();
                                newImageFile.createNewFile();
                            }

                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera app write the full image to this file,
                            // so onActivityResult reads the photo from pendingPhotoPath and
                            // ignores the returned intent data.
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newImageFile));
                            startActivityForResult(captureIntent, REQUEST_TAKE_PICTURE);
                        } catch (Exception e) {
                            GCToastUtils.showShortToast(
                                    getContext(),
                                    GOTextManager.from(getContext()).getString(
                                            GOTextManager.StringKey.photobooth_cant_connect_camera_android),
                                    "ERROR_DEFAULT");
                        }
                    }
                }
                );
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request is handled; any other request code falls through with no action.
        switch (requestCode) {
            case REQUEST_TAKE_PICTURE:
                switch (resultCode) {
                    //A picture was taken by user
                    case Activity.RESULT_OK:

                        //Tag an event for metrics
                        GOMetricsManager.from(getContext()).sendEvent("user_photo", "take", albumGoeventId, null);

                        //Send context based analytics
                        Bundle eventData = new Bundle();
                        // Context-based analytics event, sent separately from the
                        // "user_photo"/"take" metric above.
                        eventData.putString("event_type", "photo");
                        GOMetricsManager.from(getContext()).sendUserEvent("photo_taken",eventData);

                        //Open PhotoSendActivity with the album and the path of the photo taken
                        final GOTextManager textManager = GOTextManager.from(getContext());
                        Intent sendPhotoIntent = new Intent(getContext(), PhotoSendActivity.class);
                        sendPhotoIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", albumTitle);
                        // Under this key the send activity gets the string album id
                        // (albumGoeventId), unlike onItemClick, which puts the int albumId under
                        // the same key.
                        sendPhotoIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", albumGoeventId);
                        sendPhotoIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH", pendingPhotoPath);
                        // The send activity is asked not to show its own toast; this fragment's
                        // receiver shows the feedback from the ACTION_PHOTO_SEND broadcast
                        // instead.
                        sendPhotoIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", false);
                        try {
                            startActivity(sendPhotoIntent);
                        } catch (ActivityNotFoundException e) {
                            GCToastUtils.showShortToast(
                                    getContext(),
                                    textManager.getString(GOTextManager.StringKey.share_error),
                                    "ERROR_DEFAULT");
                        }
                        break;
                    //User closed camera or back button was pressed
                    case Activity.RESULT_CANCELED:
                        // A cancelled capture does nothing; pendingPhotoPath keeps its value until
                        // the next capture overwrites it.
                        break;
                }
                break;
        }
    }

    @Override
    protected Intent getSyncingIntent() {
        // PhotosService reads both extras: the string id to build the URL and the int id to attach
        // the parsed rows to the local album.
        final Intent intent = new Intent(getContext(), PhotosService.class);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_ALBUM_GOEVENT_ID, albumGoeventId);
        return intent;
    }

    @Override
    protected boolean isOutdated() {
        // Returns true unconditionally, so whatever decision the base class bases on staleness
        // always treats this album's data as outdated.
        return true;
    }

    @Override
    protected boolean isFragmentRetained() {
        return true;
    }

    /**
     * Binds one photo row to one thumbnail ImageView. It is built with a null cursor and
     * autoRequery off, because the loader supplies and refreshes cursors.
     */
    private class PhotoAdapter extends CursorAdapter {

        private LayoutInflater inflater;

        public PhotoAdapter(Context context) {
            super(context, null, false);

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView imageView = (ImageView) view;
            // The disabled-button color fills the cell as a placeholder until Picasso finishes
            // loading the image.
            imageView.setBackgroundColor(GOColorManager.from(context).getColor("button_background_disabled"));
            // Column 2 of PhotosQuery.projection is "thumbnail_url", so changing the projection
            // order means updating THUMBNAIL_URL too.
            Picasso.with(getContext()).load(cursor.getString(PhotosQuery.THUMBNAIL_URL)).into(imageView);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The photos_thumbnail layout's root must be an ImageView, because bindView casts the
            // view to one.
            return inflater.inflate(R.layout.photos_thumbnail, parent, false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection is passed because the URI already limits rows to albumId; rows come back
        // ordered by sort_order.
        return new CursorLoader(getActivity(), MultimediaContract.Photos.buildPhotosForAlbumUri(albumId),
                PhotosQuery.projection, null, null, PhotosQuery.DEFAULT_SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (statefulView != null && gridView != null) {
            // A null cursor and a zero-row cursor both show the empty state and hide the grid.
            if (data == null || data.getCount() == 0) {
                statefulView.setState(StatefulView.STATE_EMPTY);
                gridView.setVisibility(View.GONE);
            } else {
                statefulView.setState(StatefulView.STATE_NONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }

        // swapCursor leaves closing the old cursor to the loader, which owns it; changeCursor
        // would close it behind the loader's back.
        photoAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor before the loader releases it.
        photoAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor cursor = photoAdapter.getCursor();
        // A tap is ignored while no rows are loaded.
        if (cursor != null && cursor.getCount() != 0) {
            Bundle args = new Bundle();
            args.putString(EXTRA_ALBUM_GOEVENT_ID, albumGoeventId);
            // The grid position equals the cursor row index under DEFAULT_SORT, so the viewer can
            // open on the tapped photo.
            args.putInt("com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION", position);
            args.putInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", albumId);

            Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(),
                    PhotoSwitcherFragment.class, args);
            startActivity(intent);
        }

    }

    /**
     * Loader token and column layout shared by onCreateLoader and PhotoAdapter; the index
     * constants must match positions in projection.
     */
    private interface PhotosQuery {
        public static final int TOKEN = 0x102;

        public static final int THUMBNAIL_URL = 2;

        public static final String[] projection = new String[]{"_id", "goevent_id",
                "thumbnail_url", "image_url", "title", "datetime", "author"};

        public static final String DEFAULT_SORT = "sort_order ASC";
    }

    @Override
    public String getMetricsViewName() {
        // Builds the analytics path from the string album id; for example, id "abc" gives
        // "/media/album/abc", and a fragment with no arguments reports "NO_ANALYTICS".
        return getArguments() == null ? "NO_ANALYTICS" : String.format(Locale.US, "/media/album/%s", getArguments().getString(EXTRA_ALBUM_GOEVENT_ID));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isPhotoUploadEnabled()) {
            // Guarded by the same flag as the registration in onCreateView, so it only unregisters
            // a receiver that was registered.
            getActivity().unregisterReceiver(photoSentReceiver);
        }
    }
}
