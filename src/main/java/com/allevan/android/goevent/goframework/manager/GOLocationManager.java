/*
 * Shares one platform location subscription among any number of listeners and keeps the best fix
 * seen so far. startTrackingPosition checks the fine-location permission and then registers the
 * listener. Only the first listener starts provider updates, and removing the last one stops them.
 * Each new fix or provider change is compared against the stored location by time and accuracy,
 * then broadcast to all listeners as a state code. Separately, a private listener samples the
 * position at most every 30 minutes, stops after a good fix or 30 seconds, and reports the nearest
 * venue to metrics.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GOLocationManager implements LocationListener, GOManager {

    private static final String TAG = GOLocationManager.class.getSimpleName();

    private static GOLocationManager instance;

    /**
     * Set by from whenever it receives an Activity. The permission checks read it, so from must
     * have been called with an Activity before tracking starts or stops, or before a provider is
     * enabled.
     */
    private WeakReference<Activity> activityRef;
    private Context context;
    private final LocationManager locationManager;
    /**
     * A value of -1 means the periodic metric sampling has never run.
     */
    private long lastTrackingTime = -1;
    private Handler handler = new Handler();

    private Runnable stopTrackingRunnable = new Runnable() {
        @Override
        public void run() {
            stopTrackingPosition(positionListener);
        }
    };

    /**
     * Stops sampling after the first fix with an accuracy of 130 m or better, or when no location
     * source exists; WAITING_FOR_LOCATION is ignored so sampling continues until the timeout.
     */
    private LocationSimpleListener positionListener = new LocationSimpleListener() {
        @Override
        public void update(int geolocState, Location location) {
            switch (geolocState) {
                case GeolocState.ACCURATE_COORDINATES:
                    if (location != null && location.getAccuracy() <= 130) {
                        stopTrackingPosition(this);
                        sendNearestVenueEvent(location);
                    }
                    break;
                case GeolocState.NO_LOCATION_AVAILABLE:
                    stopTrackingPosition(this);
            }
        }
    };

    /**
     * Registered listeners without duplicates; an empty list means platform updates are not
     * requested.
     */
    private ArrayList<LocationSimpleListener> listeners = new ArrayList<>();

    /**
     * Best fix accepted so far by isBetterLocation; it is cleared when its provider is disabled.
     */
    private Location lastLocation;

    private GOLocationManager(Context context) {
        this.context         = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void flush (Context context) {
    }

    public static GOLocationManager from (Context context) {
        if (instance == null) {
            instance = new GOLocationManager(context);
        }
        if (context instanceof Activity) {
            instance.activityRef = new WeakReference<Activity>((Activity) context);
        }
        return instance;
    }

    /*
        In order to save battery, track user's position each 30 min
     */
    public void updateUserMetricPosition() {
        updateUserMetricPosition(false);
    }

    public synchronized void updateUserMetricPosition(boolean force) {
        // Runs when forced, on the first call, or after more than 1,800,000 ms (30 minutes) since
        // the last run started.
        if (force || lastTrackingTime == -1 || lastTrackingTime + (1000 * 60 * 30) < System.currentTimeMillis()) {
            lastTrackingTime = System.currentTimeMillis();
            startTrackingPosition(positionListener);
            // The timeout always fires, but removing a listener that is already gone just leaves
            // the list unchanged.
            handler.postDelayed(stopTrackingRunnable, 30000); //Stop listening after 30 seconds
        }
    }

    /**
     * Reports the closest venue within 65 m of the fix. If none qualifies, the event is still sent
     * with identifier 0 and a null title.
     */
    private void sendNearestVenueEvent(Location location) {
        float[] distance = new float[2];
        String nearestVenueTitle = null;
        int nearestVenueIdentifier = 0;
        float minDistance = Float.MAX_VALUE;

        //Query the venues that have GPS coordinates
        Cursor venueCursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT Venues._id              AS Id, " +
                        "Venues.title            AS Title, " +
                        "Venues.gps_latitude     AS Latitude, " +
                        "Venues.gps_longitude    AS Longitude " +
                        "FROM Venues " +
                        "WHERE Venues.gps_latitude IS NOT NULL " +
                        "AND Venues.gps_longitude IS NOT NULL"
        );
        if (venueCursor != null) {

            while (venueCursor.moveToNext()) { //Retrieve nearest venue
                double venueLatitude = GCCursor.getDouble(venueCursor, "Latitude");
                double venueLongitude = GCCursor.getDouble(venueCursor, "Longitude");
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        venueLatitude, venueLongitude, distance);
                // The distance is truncated to whole meters, so 64.9 m counts as 64 and qualifies.
                int meterDistance = (int) distance[0];
                if (meterDistance < 65 && meterDistance < minDistance) {
                    minDistance = meterDistance;
                    nearestVenueIdentifier = GCCursor.getInt(venueCursor, "Id");
                    nearestVenueTitle = GCCursor.getString(venueCursor, "Title");
                }
            }
            venueCursor.close();
        }
        Bundle bundle = new Bundle();
        bundle.putString("event_gps_lat", Double.toString(location.getLatitude()));
        bundle.putString("event_gps_long", Double.toString(location.getLongitude()));
        bundle.putInt("event_identifier", nearestVenueIdentifier);
        bundle.putString("event_title", nearestVenueTitle);
        GOMetricsManager.from(context).sendUserEvent("geolocated", bundle);
    }

    private void addListenerAndRequest(LocationSimpleListener listener) {
        // Taken before the add so that only the first listener registers platform updates and
        // later listeners do not register them again.
        boolean startRequests = listeners.size() == 0;

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // Includes disabled providers; the passive provider is dropped because it only relays
        // other providers' fixes.
        List<String> providers = locationManager.getProviders(false);
        providers.remove(LocationManager.PASSIVE_PROVIDER);

        if (providers.size() == 0) {
            dispatchUpdate(GeolocState.NO_LOCATION_AVAILABLE, null);
        } else {

            boolean updateLastLocationFromProviders = false;
            boolean hasProviderEnabled = false;

            for (String provider : providers) {
                hasProviderEnabled = locationManager.isProviderEnabled(provider) || hasProviderEnabled;

                // Adopts the first provider's last known fix that beats the stored one, then skips
                // the rest.
                if (!updateLastLocationFromProviders) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        if (isBetterLocation(location, lastLocation)) {
                            lastLocation = location;
                            updateLastLocationFromProviders = true;
                        }
                    }
                }

                if (startRequests) {
                    // Asks for updates at most every 15 s or 10 m of movement.
                    locationManager.requestLocationUpdates(provider, 15000, 10, this);
                }
            }

            // A stored fix, even one from an earlier session, is reported right away as accurate;
            // otherwise listeners are told to wait.
            if (lastLocation != null) {
                dispatchUpdate(GeolocState.ACCURATE_COORDINATES, lastLocation);
            } else if (!updateLastLocationFromProviders) {
                dispatchUpdate(GeolocState.WAITING_FOR_LOCATION, null);
            } else if (hasProviderEnabled) {
                dispatchUpdate(GeolocState.WAITING_FOR_LOCATION, null);
            } else {
                dispatchUpdate(GeolocState.NO_LOCATION_AVAILABLE, null);
            }
        }
    }

    public synchronized void startTrackingPosition(final LocationSimpleListener listener) {
        PermissionHelper.with(activityRef.get()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionHelper.SimpleRequestPermissionListener() {
            @Override
            public void onRequestPermissions() {
                addListenerAndRequest(listener);
            }
        });
    }

    /**
     * Iterates a copy because listeners may remove themselves during update, as positionListener
     * does.
     */
    private void dispatchUpdate (int state, Location location) {
        for (LocationSimpleListener listener : new ArrayList<>(listeners)) {
            listener.update(state, location);
        }
    }

    public boolean isTrackingPosition (LocationSimpleListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Platform updates are removed only after the last listener leaves and the permission check is
     * granted.
     */
    public synchronized void stopTrackingPosition (LocationSimpleListener listener) {
        listeners.remove(listener);
        if (listeners.size() == 0) {
            PermissionHelper.with(activityRef.get()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionHelper.RequestPermissionListener() {
                @Override
                public void onRequestPermissionsGranted(int refRequest, String[] permissions, int[] grantResults) {
                    locationManager.removeUpdates(GOLocationManager.this);
                }

                @Override
                public void onRequestPermissionsRefused(int refRequest, String[] permissions, int[] grantResults) {

                }

                @Override
                public void moreExplanationsNeeded(String permissions, int refRequest) {

                }
            });
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public GpsStatus getGpsStatus() {
        return locationManager.getGpsStatus(null);
    }

    @Override
    public void onLocationChanged (Location location) {

        // Fixes that do not beat the stored one are dropped without notifying listeners.
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            dispatchUpdate(GeolocState.ACCURATE_COORDINATES, location);
        }

    }

    @Override
    public void onStatusChanged (String provider, int state, Bundle extras) {

    }

    /**
     * With no last known fix on the provider, listeners are told to wait only if nothing at all is
     * stored.
     */
    private void updateFromProvider(String provider) {
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            if (isBetterLocation(location, lastLocation)) {
                lastLocation = location;
                dispatchUpdate(GeolocState.ACCURATE_COORDINATES, location);
            }
        } else if (lastLocation == null) {
            dispatchUpdate(GeolocState.WAITING_FOR_LOCATION, null);
        }
    }

    @Override
    public void onProviderEnabled (final String provider) {
        PermissionHelper.with(activityRef.get()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionHelper.SimpleRequestPermissionListener() {
            @Override
            public void onRequestPermissions() {
                updateFromProvider(provider);
            }
        });
    }

    @Override
    public void onProviderDisabled (String provider) {
        // Clears the stored fix when the disabled provider is the one that produced it, or when
        // either value is null.
        if (provider == null || lastLocation == null) {
            lastLocation = null;
            dispatchUpdate(GeolocState.NO_LOCATION_AVAILABLE, null);
        } else {
            String lastProvider = lastLocation.getProvider();
            if (provider.equals(lastProvider)) {
                lastLocation = null;
                dispatchUpdate(GeolocState.NO_LOCATION_AVAILABLE, null);
            }
        }
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        // A fix more than 120,000 ms (2 minutes) newer always wins, and one more than 2 minutes
        // older always loses. Between those, a new fix 30 s newer whose accuracy is 80 m against
        // 40 m has a delta of 40: it wins only if it comes from the same provider, because it is
        // less accurate but not by more than 50 m.
        if (currentBestLocation == null) {

            return true;

        }
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
        boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
        boolean isNewer = timeDelta > 0;
        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {

            return true;

            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {

            return false;

        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 50;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = areProvidersEqual(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        boolean isBetterLocation = isMoreAccurate
                || (isNewer && !isLessAccurate)
                || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);

        return isBetterLocation;
    }

    /** Checks whether two providers are the same */
    private boolean areProvidersEqual(String provider1, String provider2) {
        if (provider1 == null) {

            return provider2 == null;

        }
        return provider1.equals(provider2);
    }

    /**
     * Distinct codes passed as the state argument of update.
     */
    public interface GeolocState {

        int NO_LOCATION_AVAILABLE = 0x401;
        int WAITING_FOR_LOCATION = 0x402;
        int ACCURATE_COORDINATES = 0x403;

    }

    public interface LocationSimpleListener {

        void update (int state, Location location);

    }
}
