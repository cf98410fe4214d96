package com.allevan.android.goevent.modules.ar;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Augmented reality: follows the location and the orientation of the device, places the POI views of the
 * points in sight on the ARView over the camera preview, selects the one at the centre (or the one tapped)
 * and tells its callbacks what happens.
 */
public class ARController implements OrientationChangeListener, LocationListener {

    /** Beyond this distance (metres) a POI is neither shown nor put on the radar. */
    private static final double MAX_DISTANCE = 50000;
    private static final long LOCATION_TIMEOUT = 30 * 1000;
    private static final long LOCATION_MIN_TIME = 1000;
    private static final float LOCATION_MIN_DISTANCE = 1;
    private static final String[] LOCATION_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public interface ARCallback {
        void onSensorAccuracyChanged(int accuracy);

        void onLocationChanged(float accuracy);

        void onLocationUnavailable();

        void onOrientationChange(ScreenOrientation orientation);

        void onSelectView(PoiView view);

        void onSelectedViewExitsScreen(PoiView view);

        void onNothingToDisplay();

        void onSomethingToDisplay();

        void onCompassUnavailable();

        void onLocationManagerDisabled();

        void onLocationTimeout();
    }

    private final ARView arView;
    private final SensorManager sensorManager;
    private final LocationManager locationManager;
    private final IOrientationSensorListener orientationSensor = new RotationVectorSensorListener();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ARCallback> callbacks = new ArrayList<ARCallback>();

    private List<PoiView> poiViews = new ArrayList<PoiView>();
    private double horizontalViewAngle = Math.toRadians(42.5);
    private double verticalViewAngle = Math.toRadians(54.8);
    private Location location;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private PoiView selectedPoiView;
    private Boolean somethingToDisplay;
    private boolean running;

    private final Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            if (location == null) {
                for (ARCallback callback : callbacks) {
                    callback.onLocationTimeout();
                }
            }
        }
    };

    public ARController(Activity activity, ARView arView) {
        this.arView = arView;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.orientationSensor.setOrientationChangeListener(this);
        arView.setController(this);
    }

    public void addCallbackListener(ARCallback callback) {
        callbacks.add(callback);
    }

    public void setPoiViews(List<PoiView> poiViews) {
        this.poiViews = poiViews != null ? poiViews : new ArrayList<PoiView>();
        if (location != null) {
            onLocationChanged(location);
        }
    }

    /** The angles of view of the camera, in degrees. */
    public void setViewAngles(float horizontal, float vertical) {
        horizontalViewAngle = Math.toRadians(horizontal);
        verticalViewAngle = Math.toRadians(vertical);
    }

    public PoiView getSelectedPoiView() {
        return selectedPoiView;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;

        if (!orientationSensor.registerListener(sensorManager)) {
            for (ARCallback callback : callbacks) {
                callback.onCompassUnavailable();
            }
        }

        Location lastKnown = null;
        boolean listening = false;
        try {
            for (String provider : LOCATION_PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this, Looper.getMainLooper());
                    listening = true;
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (lastKnown == null || known.getTime() > lastKnown.getTime())) {
                        lastKnown = known;
                    }
                }
            }
        } catch (SecurityException e) {
            listening = false;
        }

        if (!listening) {
            for (ARCallback callback : callbacks) {
                callback.onLocationManagerDisabled();
            }
        } else if (lastKnown != null) {
            onLocationChanged(lastKnown);
        } else {
            handler.postDelayed(locationTimeout, LOCATION_TIMEOUT);
        }
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        orientationSensor.unregisterListener(sensorManager);
        locationManager.removeUpdates(this);
        handler.removeCallbacks(locationTimeout);
    }

    // location

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        handler.removeCallbacks(locationTimeout);

        boolean inRange = false;
        for (PoiView poiView : poiViews) {
            poiView.setDistanceFrom(location);
            poiView.setBearing(Math.toRadians(poiView.getBearingFrom(location)));
            poiView.setInclinationFrom(location);
            poiView.setVisibleDistance(poiView.getDistance() <= MAX_DISTANCE);
            inRange |= poiView.isVisibleDistance();
        }

        for (ARCallback callback : callbacks) {
            callback.onLocationChanged(location.getAccuracy());
        }

        if (somethingToDisplay == null || somethingToDisplay != inRange) {
            somethingToDisplay = inRange;
            for (ARCallback callback : callbacks) {
                if (inRange) {
                    callback.onSomethingToDisplay();
                } else {
                    callback.onNothingToDisplay();
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        for (String candidate : LOCATION_PROVIDERS) {
            if (locationManager.isProviderEnabled(candidate)) {
                return;
            }
        }
        for (ARCallback callback : callbacks) {
            callback.onLocationUnavailable();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // orientation

    @Override
    public void onAccuraryChanged(int accuracy) {
        for (ARCallback callback : callbacks) {
            callback.onSensorAccuracyChanged(accuracy);
        }
    }

    /**
     * @param azimuth the direction the camera looks at, clockwise from the north, in radians
     * @param pitch   the elevation of the camera axis, in radians
     * @param roll    the rotation of the screen around the camera axis, in radians
     */
    @Override
    public void onSensorUpdate(float azimuth, float pitch, float roll) {
        ScreenOrientation newOrientation = orientation;
        for (ScreenOrientation candidate : ScreenOrientation.values()) {
            if (angleBetween(roll, candidate.getRollAngle()) < angleBetween(roll, newOrientation.getRollAngle())) {
                newOrientation = candidate;
            }
        }
        if (newOrientation != orientation) {
            orientation = newOrientation;
            for (ARCallback callback : callbacks) {
                callback.onOrientationChange(orientation);
            }
        }

        placePoiViews(azimuth, pitch);
    }

    /** Puts each POI in sight where the camera sees it, then selects the one at the centre. */
    private void placePoiViews(double azimuth, double pitch) {
        int width = arView.getWidth();
        int height = arView.getHeight();
        if (location == null || width == 0 || height == 0) {
            return;
        }

        boolean portrait = orientation == ScreenOrientation.PORTRAIT || orientation == ScreenOrientation.PORTRAIT_REVERSE;
        // the sides of the screen that are horizontal and vertical in the world
        int worldWidth = portrait ? width : height;
        int worldHeight = portrait ? height : width;
        double cos = Math.cos(orientation.getRollAngle());
        double sin = Math.sin(orientation.getRollAngle());

        List<PoiView> radarViews = new ArrayList<PoiView>();
        List<PoiView> displayed = new ArrayList<PoiView>();
        double radarDistance = 1;
        PoiView centred = null;
        double centredOffset = Double.MAX_VALUE;

        for (PoiView poiView : poiViews) {
            if (!poiView.isVisibleDistance() || !poiView.getPoi().isVisible()) {
                poiView.setVisible(false);
                continue;
            }
            radarViews.add(poiView);
            radarDistance = Math.max(radarDistance, poiView.getDistance());

            double x = angleBetweenSigned(poiView.getBearing(), azimuth) / (horizontalViewAngle / 2) * worldWidth / 2;
            double y = -(poiView.getInclination() - pitch) / (verticalViewAngle / 2) * worldHeight / 2;
            int screenX = (int) (width / 2 + x * cos - y * sin);
            int screenY = (int) (height / 2 + x * sin + y * cos);
            poiView.setCustomX(screenX);
            poiView.setCustomY(screenY);
            poiView.setOrientation(orientation);

            boolean onScreen = screenX >= 0 && screenX <= width && screenY >= 0 && screenY <= height;
            poiView.setVisible(onScreen);
            if (onScreen) {
                displayed.add(poiView);
                if (Math.abs(x) < centredOffset) {
                    centredOffset = Math.abs(x);
                    centred = poiView;
                }
            }
        }

        if (selectedPoiView != null && !selectedPoiView.isVisible()) {
            PoiView exiting = selectedPoiView;
            if (exiting.isSelectedByClick()) {
                exiting.setSelected(false);
                selectedPoiView = null;
            }
            for (ARCallback callback : callbacks) {
                callback.onSelectedViewExitsScreen(exiting);
            }
        }
        if ((selectedPoiView == null || !selectedPoiView.isSelectedByClick()) && centred != null) {
            select(centred, false);
        }

        // farthest first, so that the nearest are drawn on top
        Collections.sort(displayed, Collections.reverseOrder());
        arView.update(displayed, azimuth, radarDistance, radarViews, orientation);
    }

    void onPoiViewClicked(PoiView poiView) {
        select(poiView, true);
    }

    private void select(PoiView poiView, boolean byClick) {
        if (poiView == selectedPoiView) {
            poiView.setSelectedByClick(byClick);
            return;
        }
        if (selectedPoiView != null) {
            selectedPoiView.setSelected(false);
        }
        selectedPoiView = poiView;
        poiView.setSelected(true);
        poiView.setSelectedByClick(byClick);
        for (ARCallback callback : callbacks) {
            callback.onSelectView(poiView);
        }
    }

    private static double angleBetween(double a, double b) {
        return Math.abs(angleBetweenSigned(a, b));
    }

    /** a - b, brought into [-PI, PI]. */
    private static double angleBetweenSigned(double a, double b) {
        double delta = (a - b) % (2 * Math.PI);
        if (delta > Math.PI) {
            delta -= 2 * Math.PI;
        } else if (delta < -Math.PI) {
            delta += 2 * Math.PI;
        }
        return delta;
    }

    /** Orientation of the camera from the rotation vector sensor. */
    private static class RotationVectorSensorListener implements IOrientationSensorListener, SensorEventListener {

        private final float[] rotation = new float[9];
        private final float[] cameraRotation = new float[9];
        private final float[] angles = new float[3];
        private OrientationChangeListener listener;

        @Override
        public boolean registerListener(SensorManager sensorManager) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }

        @Override
        public void unregisterListener(SensorManager sensorManager) {
            sensorManager.unregisterListener(this);
        }

        @Override
        public void setOrientationChangeListener(OrientationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            // the camera looks along the device's -Z axis: make it the reference axis
            SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, cameraRotation);
            SensorManager.getOrientation(cameraRotation, angles);
            if (listener != null) {
                listener.onSensorUpdate(angles[0], -angles[1], angles[2]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (listener != null) {
                listener.onAccuraryChanged(accuracy);
            }
        }
    }
}
