/*
 * Shows a camera preview with venue markers drawn over it, and a footer that describes the
 * selected venue and its current show. fetchData loads venues from the local database into one
 * PoiView per venue, and those views are handed to an ARController. The controller reports
 * location, compass and selection events back through the callback methods, which change the
 * footer through setState. Camera and controller follow the fragment lifecycle: resumeAr opens the
 * camera and then starts or initializes the controller, while pauseAr and onDestroy stop the
 * preview, release the camera and stop the controller. Because the camera is opened first, the
 * view angles it reports are in place when the controller is first initialized.
 */
package com.allevan.android.goevent.modules.ar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOTutorialManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.photobooth.CameraHardwareException;
import com.ixbetra.R;

import greendroid.widget.AsyncImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AugmentedRealityFragment extends GOFragment implements TextureView.SurfaceTextureListener, View.OnClickListener, ARController.ARCallback {

    /**
     * Public keys for result extras that carry an object's id and type.
     */
    public static final String RESULT_OBJECT_ID   = "com.allevan.android.goevent.result.OBJECT_ID";
    public static final String RESULT_OBJECT_TYPE = "com.allevan.android.goevent.result.OBJECT_TYPE";

    /**
     * Created in onCreateView; the start, stop and view-angle helpers do nothing while it is null,
     * so lifecycle calls made before the view exists leave it untouched.
     */
    private ARController controller;

    private final CameraErrorCallback errorCallback = new CameraErrorCallback();

    /**
     * Last state passed to setState; onLocationChanged reads it so that the footer leaves
     * POSITIONING only once.
     */
    private ArState state;

    private ARView arView;
    private TextureView cameraPreview;
    private FrameLayout footer;
    private FrameLayout detailContainer;
    private TextView emptyText;
    private TextView errorText;

    private ViewGroup detailContent;
    private TextView detailEmptyText;

    /**
     * Shared marker background given to every PoiView; clearBitmaps skips it when recycling, so
     * this one bitmap is not recycled through any view.
     */
    private Bitmap poiBackground;

    /**
     * Open camera, or null; releaseCamera sets it back to null, so openCamera opens it again on
     * the next start.
     */
    private Camera camera;

    /**
     * Set to true once startCamera has tried to start the preview; stopPreview and releaseCamera
     * clear it.
     */
    private boolean previewing;
    /**
     * Set by pauseAr and cleared by resumeAr; startCamera and onSurfaceTextureAvailable do nothing
     * while it is set.
     */
    private boolean paused;
    /**
     * Follows whether the controller was last started or stopped.
     */
    private boolean running;
    /**
     * Becomes true after the first initialize; after that, resumes only restart the controller.
     */
    private boolean initialized;
    /**
     * When set, resumeAr skips opening the camera and goes straight to starting the controller.
     */
    private boolean cameraFailed;

    // camera parameters
    private float horizontalViewAngle = 42.5f;
    /**
     * Defaults used until readViewAngles replaces them with the open camera's angles; initialize
     * passes whichever values are current to the controller.
     */
    private float verticalViewAngle   = 54.8f;

    /**
     * Filled by fetchData on the loader thread and left null if the query returned no cursor;
     * onDestroy locks on it while recycling bitmaps.
     */
    private List<PoiView> poiViews = null;

    private DetailViews detailViews = null;

    /**
     * Reopens the AR tutorial on request; unlike the automatic display in onCreateView, this call
     * passes true as a fifth argument.
     */
    private View.OnClickListener tutorialClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GOTutorialManager.from(getActivity()).displayTutorial(getActivity().getLayoutInflater(),
                                                                  GOTutorialManager.Type.AR,
                                                                  getActivity().getWindow().getDecorView(),
                                                                  getResources().getConfiguration().orientation,
                                                                  true);
        }
    };

    /**
     * The first call applies the view angles and starts the controller; later calls only restart
     * it.
     */
    private void startOrInitialize() {
        if (!initialized)
            initialize();
        else
            startTracking();
    }

    private void initialize() {
        // Repeats the caller's check, so a direct call also runs only once; the angles are set
        // before start so the controller begins with them.
        if (!initialized) {
            applyViewAngles();
            startController();
            initialized = true;
        }
    }

    private void startTracking() {
        startController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the footer views with themed colors, shows the tutorial, loads venue data and
        // then creates the controller with the loaded views, in that order.
        View view = inflater.inflate(R.layout.ar_layout, container, false);

        // camera and overlay views
        cameraPreview = (TextureView) view.findViewById(R.id.camera_preview);
        // Lets this fragment receive texture callbacks, which start the preview once the surface
        // exists after the camera has been opened.
        cameraPreview.setSurfaceTextureListener(this);

        footer = (FrameLayout) view.findViewById(R.id.ar_footer);
        footer.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));

        detailContainer = (FrameLayout) footer.findViewById(R.id.ar_detail);
        GCViewUtils.setBackground(detailContainer,
                                  GOColorManager.from(getContext())
                                                .getStateListColorDrawable("application_general_background", "list_cell_pressed"));

        detailContent = (ViewGroup) detailContainer.findViewById(R.id.ar_detail_content);

        detailEmptyText = (TextView) detailContainer.findViewById(R.id.ar_detail_empty);
        detailEmptyText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

        emptyText = (TextView) footer.findViewById(android.R.id.empty);
        emptyText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
        Drawable emptyMask = GOImageManager.from(getContext()).getDesignDrawable("ar_footer_empty_mask");
        emptyMask.setColorFilter(GOColorManager.from(getContext()).getColor("list_cell_title"), PorterDuff.Mode.MULTIPLY);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(emptyMask, null, null, null);

        errorText = (TextView) footer.findViewById(R.id.error);
        errorText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
        Drawable errorMask = GOImageManager.from(getContext()).getDesignDrawable("ar_footer_error_mask");
        errorMask.setColorFilter(GOColorManager.from(getContext()).getColor("list_cell_title"), PorterDuff.Mode.MULTIPLY);
        errorText.setCompoundDrawablesWithIntrinsicBounds(errorMask, null, null, null);

        poiBackground = GOImageManager.from(getContext()).getDesignBitmap("ar_poi_background");

        View tutorialButton = view.findViewById(R.id.ar_tutorial_button);
        tutorialButton.setBackgroundDrawable(GOImageManager.from(getContext()).getDesignAutocoloredDrawable("ar_tutorial_button"));
        tutorialButton.setOnClickListener(tutorialClickListener);

        GOTutorialManager.from(getActivity())
                         .displayTutorial(inflater,
                                          GOTutorialManager.Type.AR,
                                          getActivity().getWindow().getDecorView(),
                                          getResources().getConfiguration().orientation);

        // The footer stays in POSITIONING until the controller reports a location or a location
        // failure.
        setState(ArState.POSITIONING);

        // Load the data on a background thread
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                fetchData();
            }
        });
        t.start();

        arView = (ARView) view.findViewById(R.id.camera_overlay);

        try {
            // Blocks until fetchData ends, so poiViews is set, or left null, before setPoiViews
            // receives it. If the wait is interrupted, the null check is skipped and setPoiViews
            // may run before the thread has assigned the list.
            t.join();

            // Null here means the database query returned no cursor.
            if (poiViews == null)
                Log.e("AugmentedReality", "Error while fetching data");
        } catch (InterruptedException ignore) {
        }

        detailViews = new DetailViews();
        detailViews.mainTitle = (TextView) detailContainer.findViewById(R.id.ar_main_title);
        detailViews.mainTitle.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));

        detailViews.distance = (TextView) detailContainer.findViewById(R.id.ar_distance);
        detailViews.distance.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
        Drawable distanceIconMask = GOImageManager.from(getContext()).getDesignDrawable("whats_on_distance_icon_mask");
        distanceIconMask.setColorFilter(GOColorManager.from(getContext()).getColor("list_cell_text"), PorterDuff.Mode.MULTIPLY);
        detailViews.distance.setCompoundDrawablesWithIntrinsicBounds(distanceIconMask, null, null, null);

        detailViews.title = (TextView) detailContainer.findViewById(R.id.ar_title);
        detailViews.title.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));

        detailViews.subtitle = (TextView) detailContainer.findViewById(R.id.ar_subtitle);
        detailViews.subtitle.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

        detailViews.image = (AsyncImageView) detailContainer.findViewById(R.id.ar_image);
        detailViews.image.setInDensity(getResources().getInteger(R.integer.image_density));

        // Created after the data has loaded; through addCallbackListener it calls back into this
        // fragment for location, compass and selection events.
        controller = new ARController(getActivity(), arView);
        controller.addCallbackListener(this);
        controller.setPoiViews(poiViews);

        return view;
    }

    /** Loads the venues with their current shows and builds one POI view per venue. */
    protected void fetchData() {
        // A single instant supplies both the date and the time filter, so every show is matched
        // against the same moment.
        Date now = new Date();
        
        // The left join keeps venues without a matching show, with null show columns. A show
        // matches if it ends today at or after the current time, or has no end time, or if its
        // ref_date is today and it ends tomorrow or has no end date. For example, a show ending
        // today at 23:00 matches at 22:00 but not at 23:30. Only venues with coordinates are
        // returned. VenueDistance is the constant 0, so rows sort by venue id and then by show
        // start, which keeps each venue's rows together.
        String query = String.format(Locale.US, ""
                                                + "SELECT Venues._id                                                      AS VenueId, "
                                                + "       Venues.title                                                    AS VenueTitle, "
                                                + "       Venues.gps_latitude                                             AS Latitude, "
                                                + "       Venues.gps_longitude                                            AS Longitude, "
                                                + "       0                                                               AS VenueDistance, "
                                                + "       ShowsExtended.date_start                                        AS DateStart, "
                                                + "       ShowsExtended.time_start                                        AS TimeStart, "
                                                + "       ShowsExtended.date_end                                          AS DateEnd, "
                                                + "       ShowsExtended.time_end                                          AS TimeEnd, "
                                                + "       ShowsExtended.object_id                                         AS ObjectId, "
                                                + "       ShowsExtended.object_title                                      AS Title, "
                                                + "       ShowsExtended.object_type                                       AS ObjectType, "
                                                + "       ShowsExtended.object_photo_suffix AS PhotoSuffix "
                                                + "FROM Venues "
                                                + "LEFT OUTER JOIN ShowsExtended "
                                                + "  ON ShowsExtended.venue_id = Venues._id "
                                                + "  AND ( (ShowsExtended.date_end = '%1$s' AND (ShowsExtended.time_end >= '%2$s' OR ShowsExtended.time_end IS NULL)) "
                                                + "     OR (ShowsExtended.ref_date = '%1$s' AND (ShowsExtended.date_end = date('%1$s', '+1 day') OR ShowsExtended.date_end IS NULL)) "
                                                + "      ) "
                                                + "WHERE Venues.gps_latitude IS NOT NULL "
                                                + "AND Venues.gps_longitude IS NOT NULL "
                                                + "ORDER BY VenueDistance, "
                                                + "VenueId, "
                                                + "DateStart, "
                                                + "TimeStart",
                                                GCSQLiteUtils.sqliteDateString(now),
                                                GCSQLiteUtils.sqliteTimeString(now));

        // The result may be null; in that case poiViews stays null.
        Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), query);

        if (c != null)
        {
            List<PoiView> poilist = new LinkedList<PoiView>();

            // i numbers the markers 1, 2, 3 in query order; venueId starts at -1 so that the first
            // row starts a new venue.
            int  i       = 1;
            int  venueId = -1;
            while (c.moveToNext()) {
                int vId = GCCursor.getInt(c, "VenueId");
                
                // Rows of one venue are adjacent because of the ORDER BY, so only the first row,
                // holding the earliest matching show, creates a marker. For example, a venue with
                // shows at 18:00 and 20:00 gives one marker that carries the 18:00 show.
                if (vId != venueId) {
                    venueId = vId;
                    PoiItem poi = new PoiItem(vId,
                                              Integer.toString(i++),
                                              GCCursor.getDouble(c, "Latitude"),
                                              GCCursor.getDouble(c, "Longitude"));
                    poi.venueName = GCCursor.getString(c, "VenueTitle");
                    // onSelectView shows show details only when identifier is above 0.
                    poi.identifier = GCCursor.getInt(c, "ObjectId");
                    poi.type = GCCursor.getInt(c, "ObjectType");
                    poi.name = GCCursor.getString(c, "Title");
                    poi.photoSuffix = GCCursor.getString(c, "PhotoSuffix");
                    poi.dateStart = GCCursor.getDate(c, "DateStart");
                    poi.timeStart = GCCursor.getTime(c, "TimeStart");
                    poi.dateEnd = GCCursor.getDate(c, "DateEnd");
                    poi.timeEnd = GCCursor.getTime(c, "TimeEnd");
                    
                    PoiView pv = new PoiView(getActivity(), poi, poiBackground);
                    poilist.add(pv);
                }
            }

            c.close();

            // Assigned only after the cursor is fully read, so readers see either null or the
            // complete list.
            poiViews = new ArrayList<PoiView>(poilist);
        }
    }

    @Override
    public void onDestroy()
    {
        // Same teardown as pauseAr, except that paused is not set.
        stopPreview();
        releaseCamera();
        stopController();

        // Locks the list while recycling and emptying it; clearBitmaps must run before clear
        // because it iterates over the views.
        if (poiViews != null)
            synchronized (poiViews)
            {
                clearBitmaps();
                poiViews.clear();
            }

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        pauseAr();

        super.onPause();
    }

    @Override
    public void onFragmentInactive()
    {
        super.onFragmentInactive();

        pauseAr();
    }

    private void pauseAr()
    {
        // paused is set before teardown, so camera starts triggered meanwhile, for example by
        // surface callbacks, are refused.
        paused = true;

        // The preview is stopped before the camera is released, and the controller is stopped
        // last.
        stopPreview();
        releaseCamera();
        stopController();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // resumeAr runs from the listener's onRequestPermissions callback, not directly after
        // super.onResume.
        PermissionHelper.with(getActivity())
                .checkCameraPermission(new PermissionHelper.SimpleRequestPermissionListener() {

                    @Override
                    public void onRequestPermissions() {
                        resumeAr();
                    }
                }, true);
    }

    @Override
    public void onFragmentActive()
    {
        super.onFragmentActive();

        resumeAr();
    }

    private void resumeAr()
    {
        paused = false;

        // Opens the camera unless a preview is already running or the camera is flagged as failed;
        // if the start throws, a blocking dialog appears and the controller is not started.
        if (!previewing && !cameraFailed) {
            try {
                startCamera();
            } catch (Exception ignore) {
                showCameraErrorDialog();
                return;
            }
        }

        // Also runs when the camera was not opened here, for example when a preview is already
        // running.
        startOrInitialize();
    }

    private void showCameraErrorDialog()
    {
        final DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getActivity().finish();
            }
        };

        GOTextManager textManager = GOTextManager.from(getActivity());

        // The dialog cannot be cancelled, so its only exit is OK, which finishes the host
        // activity.
        new AlertDialog.Builder(getActivity()).setCancelable(false)
                                              .setIcon(android.R.drawable.ic_dialog_alert)
                                              .setTitle(textManager.getString(GOTextManager.StringKey.generic_error_title))
                                              .setMessage(textManager.getString(GOTextManager.StringKey.photobooth_cant_connect_camera_android))
                                              .setNeutralButton(textManager.getString(GOTextManager.StringKey.generic_ok), finishListener)
                                              .show();
    }

    private void showCompassUnavailableDialog()
    {
        final DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getActivity().finish();
            }
        };

        GOTextManager textManager = GOTextManager.from(getActivity());

        new AlertDialog.Builder(getActivity()).setCancelable(false)
                                              .setIcon(android.R.drawable.ic_dialog_alert)
                                              .setTitle(textManager.getString(GOTextManager.StringKey.generic_error_title))
                                              .setMessage(textManager.getString(GOTextManager.StringKey.generic_alert_error_compass))
                                              .setNeutralButton(textManager.getString(GOTextManager.StringKey.generic_ok), finishListener)
                                              .show();
    }

    private void resizePreview()
    {
        // Sets the display rotation first, then gives the preview the full screen width and a
        // height derived from the preview's width-to-height ratio.
        setCameraOrientation();

        Camera.Size previewSize = camera.getParameters().getPreviewSize();

        // For example, a 640x480 preview gives a scaling of 1.333, so a 720-pixel-wide screen gets
        // nh = 960.
        double scaling = (double) previewSize.width / previewSize.height;
        int ch = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int cw = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int nw = cw;
        int nh = (int) Math.floor(scaling * nw);

        cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(cw, nh));

        // getHeight still reports the last laid-out size, because the new layout params only take
        // effect on the next layout pass. When the preview is shorter than the overlay, the frame
        // takes the preview size and the footer gets the remaining height, ch - nh; a 1280-pixel
        // screen with nh 960 leaves 320 pixels for the footer.
        if (cameraPreview.getHeight() < arView.getHeight())
        {
            getView().findViewById(R.id.ar_camera_frame_layout)
                     .setLayoutParams(new LinearLayout.LayoutParams(nw, nh));

            footer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ch - nh));
        }
    }

    @SuppressLint("NewApi")
    private void setCameraOrientation()
    {
        // Reads the info for camera id 0 and subtracts the display rotation from the sensor
        // orientation, wrapping the result into 0 to 359. For example, sensor 90 with display
        // rotation 90 gives 0, and sensor 90 with rotation 270 gives -180 + 360 = 180.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = info.orientation;

        int degrees = 0;

        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        
        int result = rotation - degrees;
        if (result < 0)
            result += 360;

        result %= 360;

        camera.setDisplayOrientation(result);
    }

    /**
     * Wraps startCamera for callers that cannot pass its exceptions on, and turns any failure into
     * the blocking error dialog.
     */
    private void startCameraSafely()
    {
        try {
            startCamera();
        } catch (Exception e) {
            showCameraErrorDialog();
        }
    }

    private void startCamera() throws CameraHardwareException, IOException {
        // Does nothing while paused or while the fragment has no activity.
        if (!paused && getActivity() != null) {
                openCamera();
    
                // The angles are read as soon as the camera is open, so they are current when
                // initialize applies them.
                if (camera != null) {
                    readViewAngles();
                }
    
                // The preview starts only once the TextureView surface exists; otherwise
                // onSurfaceTextureAvailable calls back later to start it.
                if (cameraPreview.isAvailable() && camera != null) {
                    // A running preview is stopped before the view is resized and the texture is
                    // bound again.
                    if (previewing) {
                        stopPreview();
                    }
    
                    resizePreview();
    
                    camera.setPreviewTexture(cameraPreview.getSurfaceTexture());
                    camera.setErrorCallback(errorCallback);
    
                    // A failure to start the preview releases the camera instead of throwing to
                    // the caller.
                    try {
                        camera.startPreview();
                    } catch (Throwable e) {
                        releaseCamera();
                    }
    
                    previewing = true;
                }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Acts only while a camera is open and the fragment is not paused. The usual order on
        // resume is that resumeAr opens the camera before the surface is ready, and this callback
        // then starts the preview. A running preview is instead bound again to the new surface.
        if (camera != null && !paused) {
            if (previewing) {
                try {
                    camera.setPreviewTexture(surface);
                } catch (IOException ignore) {
                    showCameraErrorDialog();
                }
            } else {
                startCameraSafely();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The preview is stopped because its target is going away; returning true lets the
        // TextureView release the SurfaceTexture itself.
        stopPreview();

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void stopPreview()
    {
        // previewing is cleared even when there is no camera, so a later start does not try to
        // stop a preview.
        if (camera != null && previewing)
            camera.stopPreview();

        previewing = false;
    }

    // sensor handling

    @Override
    public void onSensorAccuracyChanged(int accuracy) { /* do nothing */ }

    // location

    @Override
    public void onLocationChanged(float accuracy) {
        // Only the first fix after POSITIONING switches the footer to EMPTY; later fixes leave the
        // current state, such as a selection, unchanged.
        if (state == ArState.POSITIONING)
            setState(ArState.EMPTY);
    }

    @Override
    public void onLocationUnavailable() {
        setState(ArState.POSITION_UNAVAILABLE);
    }

    // orientation

    @Override
    public void onOrientationChange(ScreenOrientation orientation) { }

    private void applyViewAngles() {
        // Skipped while the controller has not been created yet.
        if (controller != null)
            controller.setViewAngles(horizontalViewAngle, verticalViewAngle);
    }

    private void startController() {
        if (controller != null) {
            controller.start();
            running = true;
        }
    }

    private void stopController() {
        if (controller != null) {
            controller.stop();
            running = false;
        }
    }

    @Override
    public void onSelectView(PoiView view) {
        // Fills the footer for the selected marker: the venue name and distance always, and the
        // show details only when identifier is above 0.
        if (getActivity() != null) {
            GOTextManager textManager = GOTextManager.from(getActivity());
            PoiItem poi = (PoiItem) view.getPoi();

            detailViews.mainTitle.setText(poi.venueName);
            detailViews.distance.setText(mOrKm(poi.getDistance()));
            if (poi.identifier > 0) {
                // Item Title
                detailViews.title.setText(poi.name);
                
                // Item Subtitle
                String timeString = null;
                
                // The subtitle joins a relative interval from now to the start with either "at
                // start time", if the show has not begun, or "until end time", if it has begun and
                // has an end time. If dateStart or timeStart is null, the subtitle is set to null.
                if (poi.dateStart != null && poi.timeStart != null) {
                    Date now = new Date();
                    Date datetime = GCDateUtils.datetimeWithDateAndTime(poi.dateStart, poi.timeStart);
                    if (datetime.after(now)) {
                        timeString = String.format(textManager.getString(GOTextManager.StringKey.whatsonPopup_item_at_format), 
                                GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.HHmm, poi.timeStart));
                    } else if (poi.timeEnd != null) {
                        timeString = String.format(textManager.getString(GOTextManager.StringKey.whatsonPopup_item_until_format), 
                                GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.HHmm, poi.timeEnd));
                    }
                    
                    String durationString = GCDateUtils.whatsonRelativeIntervalFromNow(getActivity(), datetime);
                    
                    // When neither format applies, only the interval is shown.
                    if (TextUtils.isEmpty(timeString)) {
                        timeString = durationString;
                    } else {
                        timeString = String.format("%s, %s", durationString, timeString);
                    }
                }
                
                detailViews.subtitle.setText(timeString);
                
                // Item Image
                GOImageManager.from(getActivity()).setThumbnailImage(detailViews.image, poi.type, poi.identifier, poi.photoSuffix);
                
                // Listener
                detailContainer.setOnClickListener(this);
                detailContainer.setClickable(true);
                
                setState(ArState.ITEM_SELECTED);
            } else {
                // Without a show, the listener is removed so taps do nothing, and the footer shows
                // the no-show message.
                detailContainer.setOnClickListener(null);
                detailContainer.setClickable(false);
                
                setState(ArState.NO_ITEM_SELECTED);
            }
        }
    }

    @Override
    public void onSelectedViewExitsScreen(PoiView view) {
    }

    @Override
    public void onNothingToDisplay() {
        setState(ArState.EMPTY);
    }

    @Override
    public void onSomethingToDisplay() {
    }

    private void setState(ArState state) {
        // Ignored while the fragment has no activity; in that case even the state field is not
        // updated.
        if (getActivity() != null) {
            GOTextManager textManager = GOTextManager.from(getActivity());
            
            this.state = state;
    
            // The first switch sets the message text and the second sets visibility. A state
            // missing from a switch leaves that part unchanged: ERROR keeps the current error
            // text, ITEM_SELECTED keeps the texts set by onSelectView, and CAMERA_UNAVAILABLE
            // changes nothing.
            switch (state) {
                case POSITION_DISABLED:
                case POSITION_UNAVAILABLE:
                    errorText.setText(textManager.getString(GOTextManager.StringKey.augmentedReality_footer_nogeoloc_enabled));
                    break;
                case POSITIONING:
                    emptyText.setText(textManager.getString(GOTextManager.StringKey.augmentedReality_footer_geolocalizing));
                    break;
                case EMPTY:
                    emptyText.setText(textManager.getString(GOTextManager.StringKey.augmentedReality_footer_no_venue));
                    break;
                case NO_ITEM_SELECTED:
                    detailEmptyText.setText(textManager.getString(GOTextManager.StringKey.augmentedReality_footer_venue_no_show));
                    break;
            }
    
            switch (state) {
                case POSITION_UNAVAILABLE:
                case POSITION_DISABLED:
                case ERROR:
                    detailContainer.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    break;
                case POSITIONING:
                case EMPTY:
                    detailContainer.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    break;
                case NO_ITEM_SELECTED:
                    detailContainer.setVisibility(View.VISIBLE);
                    detailEmptyText.setVisibility(View.VISIBLE);
                    detailContent.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    break;
                case ITEM_SELECTED:
                    detailContainer.setVisibility(View.VISIBLE);
                    detailEmptyText.setVisibility(View.GONE);
                    detailContent.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public String mOrKm(double value) {
        // Treats value as metres: above 50000 it returns the "far" text, above 1000 it formats
        // value/1000 with the medium format, and otherwise it rounds up to a whole number. For
        // example, 1500 gives 1.5, 12.2 gives 13, and exactly 1000 falls into the near branch as
        // 1000.
        GOTextManager textManager = GOTextManager.from(getActivity());
        
        if (value > 50000)
            return textManager.getString(GOTextManager.StringKey.location_distance_far);
        else if (value > 1000)
            return String.format(textManager.getString(GOTextManager.StringKey.location_distance_medium_format), value /1000d);
        else
            return String.format(textManager.getString(GOTextManager.StringKey.location_distance_near_format), (int) Math.ceil(value));
    }

    public void clearBitmaps() {
        // Recycles each marker's scaled image except the shared background; poiViews must not be
        // null, which onDestroy checks before calling.
        for (PoiView view : poiViews)
            if (view.getScaledImage() != null && view.getScaledImage() != poiBackground)
                view.getScaledImage().recycle();
    }

    @Override
    public void onClick(final View v)
    {
        // Only the detail container opens anything, and only while a marker is selected. The
        // show's id and type go into the extras, the type picks the detail screen class, and that
        // screen is presented as a modal.
        if (v == detailContainer && controller.getSelectedPoiView() != null)
        {
            PoiItem poi = (PoiItem) controller.getSelectedPoiView().getPoi();

            Bundle extra = new Bundle();
            extra.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", poi.identifier);
            extra.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", poi.type);

            Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(),
                                                                      DetailViewConfiguration.getDetailClassForType(poi.type),
                                                                      extra);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
            startActivity(intent);
        }
    }

    private void openCamera() throws CameraHardwareException {
        // Opens the default camera only if none is open; an exception or a null result from
        // Camera.open becomes a CameraHardwareException.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                throw new CameraHardwareException(e);
            }

            if (camera == null)
                throw new CameraHardwareException(null);
        }
    }

    private void readViewAngles() {
        // Called on every startCamera with an open camera, but the controller receives these
        // angles only through the first initialize.
        Camera.Parameters parameters = camera.getParameters();
        horizontalViewAngle = parameters.getHorizontalViewAngle();
        verticalViewAngle = parameters.getVerticalViewAngle();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Also clears previewing, because a released camera has no preview.
            previewing = false;
        }
    }

    @Override
    public void onCompassUnavailable() {
        // Shows a dialog that cannot be cancelled; its OK button finishes the activity.
        this.showCompassUnavailableDialog();
    }

    @Override
    public void onLocationManagerDisabled() {
        setState(ArState.POSITION_DISABLED);
    }

    @Override
    public void onLocationTimeout() {
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

    @Override
    public String getMetricsViewName() {
        // Fixed name under which this screen is reported.
        return "/schedule/ar";
    }

    /**
     * Footer views for the selected venue, looked up once in onCreateView and filled by
     * onSelectView.
     */
    private static class DetailViews {
        public TextView mainTitle;  // Venue title

        public TextView title;      // Item Title
        public TextView subtitle;   // Item Date
        public TextView distance;   // Distance
        public AsyncImageView image;

    }

    /**
     * Only logs the error code; the camera and preview state are left unchanged.
     */
    private final class CameraErrorCallback implements Camera.ErrorCallback {

        @Override
        public void onError(int error, Camera camera) {
            Log.e("AugmentedReality", "A camera error occured: " + error);
        }
    }

    /**
     * Footer modes handled by setState, which chooses whether the error text, the empty text or
     * the detail area is visible.
     */
    private enum ArState {
        POSITIONING,
        POSITION_DISABLED,
        POSITION_UNAVAILABLE,
        ERROR,
        NO_ITEM_SELECTED,
        ITEM_SELECTED,
        EMPTY,
        CAMERA_UNAVAILABLE
    }
}
