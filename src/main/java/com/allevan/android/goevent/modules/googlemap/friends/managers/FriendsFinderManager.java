/*
 * Keeps the user's position in sync with a server-side friend finder while an event is in
 * progress, and keeps the friends list that comes back. A lazily created singleton connects to the
 * Google location API, listens for Facebook session changes and for location provider broadcasts,
 * and fans every change out to the registered listeners. Location tracking moves between three
 * modes: a fine cycle that, five minutes after each request, takes five high-accuracy fixes; a
 * low-power coarse mode used outside the tracked map regions; and off. Server work (posting or
 * deleting the position, fetching friends) goes through intents to FriendsFinderService, whose
 * results come back through onFriendListRecieved and onFriendListUpdateError.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.services.FriendsFinderService;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFinderManager implements GoogleApiClient.ConnectionCallbacks, GOFacebook.FacebookUserListener, GOManager
{
	private static final String TAG = FriendsFinderManager.class.getSimpleName();
	/**
	 * The Facebook read permission name, used both to ask for it and to test whether the session
	 * holds it.
	 */
	private static String friendsPermission = "user_friends";

	private static FriendsFinderManager instance;

	/**
	 * Lazy singleton: the first caller's context is kept for the life of the instance, and
	 * contexts passed on later calls are ignored.
	 */
	public static FriendsFinderManager from(Context context)
	{
		if (null == instance)
		{
			instance = new FriendsFinderManager(context);
		}

		return instance;
	}	

	private Context context;

	// Regions of the maps with the friend finder activated
	private List<CircularRegion> trackedRegions;

	private LocationManager locationManager;
	private GoogleApiClient googleApiClient;
	private LocationProvidersReceiver providersReceiver;

	private FacebookFriendsFinderStatus facebookStatus;

	/**
	 * High-water mark of friends shown at once, loaded from preferences at startup (0 when never
	 * stored) and raised only by updateMaxFriendOnMap.
	 */
	private int maxFriendsOnMap;


	/**
	 * Starts OFF; the fine and coarse handlers drop any fix that arrives while the mode is not
	 * their own, so setting this is what cancels a cycle in effect.
	 */
	private TrackingMode trackingMode = TrackingMode.OFF;
	private List<Friend> friends;

	private CoarseLocationListener coarseListener;
	private FineLocationListener fineListener;
	/**
	 * Fixes collected during one fine cycle; it is cleared on each new request and evaluated when
	 * it reaches five entries.
	 */
	private List<Location> recentLocations;
	/**
	 * Replaced on each start of fine monitoring so at most one delayed fine request is pending
	 * from this field.
	 */
	private ScheduledExecutorService scheduler;

	private Handler handler;

	private List<FriendFinderManagerListener> listeners;


	private FriendsFinderManager(Context context)
	{
		initialize(context);
	}

	public void addListener(FriendFinderManagerListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(FriendFinderManagerListener listener)
	{
		listeners.remove(listener);
	}

	private void initialize(Context context)
	{
		// Bound to the looper of the thread that builds the manager, so scheduler callbacks are
		// posted back onto that thread before touching location requests.
		handler = new Handler(Looper.myLooper());
		recentLocations = new ArrayList<>(5);
		listeners = new ArrayList<>();
		coarseListener = new CoarseLocationListener();
		fineListener = new FineLocationListener();

		friends = new ArrayList<>();

		// Connection is asynchronous; monitoring is only started from onConnected once the client
		// is usable.
		connectGoogleApi(context);

		this.context = context;

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		providersReceiver = new LocationProvidersReceiver();
		// Provider on/off changes reach the listeners through LocationProvidersReceiver; this
		// registration is never undone here because the singleton lives as long as the process.
		context.registerReceiver(providersReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

		GOFacebook.from(context).registerUserListener(context, this);

		SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		maxFriendsOnMap = prefs.getInt(GOUtils.getFriendsFinderMaxFiendsOnMapKey(), 0);

	}

	/**
	 * Built on first use from every map that has the friend finder switched on; flush sets it back
	 * to null so the next call rebuilds it from the current maps list.
	 */
	public List<CircularRegion> getTrackedRegions()
	{
		if (null == trackedRegions)
		{
			trackedRegions = new ArrayList<>();
			for (Map map : GOMapManager.from(context).getMapsList())
			{
				if (map.isFriendFinderActivated())
				{
					trackedRegions.add(new CircularRegion(map.getCenterLatitude(), map.getCenterLongitude(), map.getCenterRadius()));
				}
			}
		}
		return trackedRegions;
	}



	/**
	 * True only when Facebook is open with the friends permission, both GPS and network providers
	 * are on with fine location permission, and the user has turned sharing on; a status still
	 * null before any Facebook callback fails the first test.
	 */
	public boolean hasUsagePrerequisites()
	{
		return facebookStatus == FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION &&
				isLocationProvidersEnabledAndPermissionGranted() &&
				isFriendSharingActivated();
	}

	/**
	 * Called when the API client connects and when sharing is switched on; it does nothing unless
	 * some map uses the friend finder, the event period is active and the prerequisites hold.
	 */
	public void startMonitoringLocationIfNeeded() {
		if (GOMapManager.from(context).hasMapWithFriendFinder() &&
				isFriendFinderInActivePeriod() &&
				hasUsagePrerequisites())
			startFineMonitoring();
	}

	private void startFineMonitoring()
	{
		trackingMode = TrackingMode.FINE;
		Log.d(TAG, "startMonitorFineLocation");
		// shutdownNow drops any fine request still waiting on the old scheduler, so starting twice
		// does not run two overlapping fine cycles.
		if (scheduler != null)
			scheduler.shutdownNow();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduleFineUpdate();
	}

	private void scheduleFineUpdate()
	{
		// The delay is 5*60*1000 ms, that is five minutes, between the end of one fine cycle and
		// the next request.
		scheduler.schedule(new Runnable()
		{
			public void run()
			{
				// The scheduler thread only hands off; the request itself runs on the handler's
				// looper.
				handler.post(new Runnable()
				{
					@Override
					public void run() {
						requestFineLocationUpdates();
					}
				});
			}
		}, 5*60*1000, TimeUnit.MILLISECONDS);
	}

	private void requestFineLocationUpdates()
	{
		Log.d(TAG, "updateFineLocations");
		recentLocations.clear();
		LocationRequest request = new LocationRequest();
		// With an interval of 0 and five updates requested, the fused provider delivers up to five
		// fixes as fast as it can and then stops by itself, matching the five-entry check in
		// onFineLocation.
		request.setNumUpdates(5);
		request.setInterval(0);
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, fineListener);
	}

	private void onFineLocation(Location location)
	{
		// Make sure we are in fine tracking mode
		if (trackingMode != TrackingMode.FINE) return;

		recentLocations.add(location);

		// If all locations have been found, select the one with highest accuracy.
		if (recentLocations.size() == 5)
		{
			// Orders the fixes so index 0 is the best one: smaller accuracy radius first, and on
			// equal accuracy the newer fix first.
			Collections.sort(recentLocations, new Comparator() {

				public int compare(Object o1, Object o2)
				{
					return compareLocations((Location) o1, (Location) o2);
				}

				public int compareLocations(Location lhs, Location rhs)
				{
					// Accuracy is a radius in meters, so a fix of 8 m sorts before one of 20 m (8
					// - 20 < 0 gives -1).
					float deltaF = lhs.getAccuracy() - rhs.getAccuracy();
					int result = 0;
					if (deltaF > 0)
						result = 1;
					else
						if (deltaF < 0)
							result = -1;
						else
						{
							// Tie-break on time: if lhs is newer its delta is positive and it
							// sorts first, for example times 2000 and 1000 give -1.
							long deltaA = lhs.getTime() - rhs.getTime();
							if (deltaA > 0)
								result = -1;
							else
								if (deltaA >= 0)
									result = 0;
								else
									result = 1;
						}
					return result;
				}
			});
			Location bestLocation = recentLocations.get(0);

			// Outside the event period the fine updates are removed; no further fine request is
			// scheduled from this branch.
			if (!isFriendFinderInActivePeriod())
			{
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, fineListener);
				Log.d(TAG, "outside dates, stop monitoring fine location");
			}
			else if (isInsideTrackedRegion(bestLocation))
			{
				Log.d(TAG, "inside region, posting location");
				// Inside a region: the best fix is posted and another fine cycle is queued five
				// minutes out, which keeps the loop going.
				postUserLocation(bestLocation);
				scheduleFineUpdate();
			}
			else
			{
				Log.d(TAG, "outside region, switching to coarse location");
				// Leaving every region stops fine updates, falls back to coarse tracking and
				// removes the posted position from the server.
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, fineListener);
				startCoarseMonitoring();
				deleteUserLocation();
			}
		}
	}

	/**
	 * Returns true as soon as any tracked region contains the location; with no tracked regions it
	 * returns false.
	 */
	private boolean isInsideTrackedRegion(Location location)
	{
		boolean isInsideTrackedRegion = false;
		for (CircularRegion trackedRegion : getTrackedRegions())
		{
			if (trackedRegion.containsLocation(location))
			{
				isInsideTrackedRegion = true;
				break;
			}
		}
		return isInsideTrackedRegion;
	}

	private void startCoarseMonitoring()
	{
		trackingMode = TrackingMode.COARSE;
		LocationRequest request = new LocationRequest();
		// Coarse mode asks for balanced power fixes about every 40 minutes, no more often than
		// every 20, and only after 50 meters of movement.
		request.setInterval(40*60*1000);
		request.setFastestInterval(20*60*1000);
		request.setSmallestDisplacement(50); // meters
		request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, coarseListener);
	}

	/**
	 * Coarse fixes decide whether to wake up fine tracking; outside the period they end tracking
	 * altogether.
	 */
	private void onCoarseLocation(Location location)
	{
		// Ignore coarse location if coarse location tracking mode is off.
		if (trackingMode != TrackingMode.COARSE) return;

		// Check that we are still within friendfinder active period
		if (!isFriendFinderInActivePeriod())
		{
			Log.d(TAG, "outside dates, stop monitoring coarse location");
			stopCoarseMonitoring();
			trackingMode = TrackingMode.OFF;
		}
		else
		{
			// Test if coarse location is in any of the tracked regions
			if (isInsideTrackedRegion(location))
			{
				Log.d(TAG, "coarse location arrived in a tracked region");
				stopCoarseMonitoring();
				// Fine monitoring only requests fixes after its five-minute delay, so the coarse
				// fix that triggered it is posted right away to avoid a gap.
				startFineMonitoring();
				postUserLocation(location);
			}
			else
			{
				// While still outside every region the friends list is refreshed on each coarse
				// fix, so friends stay visible without posting the user's own position.
				getFriendsList();
				Log.d(TAG, "coarse location still outside tracked regions");
			}
		}
	}

	/**
	 * Setting OFF first makes any coarse fix already in flight be ignored by onCoarseLocation.
	 */
	private void stopCoarseMonitoring()
	{
		trackingMode = TrackingMode.OFF;

		LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, coarseListener);
	}

	private synchronized void connectGoogleApi(Context context)
	{
		googleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addApi(LocationServices.API).build();
		// The client reports back through onConnected; fused location requests made before that
		// point are not expected to work.
		googleApiClient.connect();
	}

	/*
	 * LOCATION PROVIDERS AND PERMISSION
	 */
	public Boolean isLocationProvidersEnabledAndPermissionGranted()
	{
		// Both GPS and network providers must be enabled; either one off makes the whole check
		// false.
		Boolean providersEnabled =
				locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Boolean permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED;

		return providersEnabled && permissionGranted;
	}

	public Boolean isLocationPermissionGranted()
	{
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED;
	}

	public Boolean isLocationProvidersEnabled()
	{
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public FacebookFriendsFinderStatus getFacebookFriendsFinderStatus()
	{
		return facebookStatus;
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		// Each connection, including reconnection, re-evaluates whether fine monitoring should
		// start.
		startMonitoringLocationIfNeeded();
	}

	@Override
	public void onConnectionSuspended(int i)
	{
		Log.d(TAG, "Connection to google api suspended");
	}

	/*
	 * FACEBOOK
	 */


	public void loginFacebook(Activity activity)
	{
		// A session that is open but lacks the friends permission only needs that permission
		// added; any other status runs the full login task.
		if (facebookStatus == FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION)
		{
			requestFriendsPermission(activity);
		}
		else
		{
			GOFacebook facebookManager = GOFacebook.from(context);
			// Each callback of the session task sets facebookStatus and then tells the listeners,
			// so listeners always read the new status.
			facebookManager.execute(activity, new GOFacebook.FacebookSessionTask(facebookManager) {

				// Use a weak ref for the activity
				final WeakReference<Activity> act = new WeakReference<Activity>(activity);

				@Override
				public void permissionsDenied(Context context)
				{
					FriendsFinderManager.this.facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
					notifyFacebookStatusChanged();
				}

				@Override
				public void permissionsEnsured(Context context)
				{
					// Query the active session in a later pass of the message loop
					Handler handler = new Handler();
					// The active session is read in a later pass of the message loop, after the
					// permission change has been applied to it.
					handler.post(new Runnable(){
						@Override
						public void run() {
							onSessionReady(Session.getActiveSession());
						}
					});
				}

				@Override
				public void sessionOpened(Context context, Session session)
				{
					// The status depends on whether the friends permission can be ensured on the
					// opened session.
					if (ensureReadPermissions(act.get(), session, Arrays.asList(friendsPermission)))
					{
						FriendsFinderManager.this.facebookStatus = FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION;
					} else {
						FriendsFinderManager.this.facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
					}
					notifyFacebookStatusChanged();
				}

				@Override
				public void sessionClosed(Context context)
				{
					FriendsFinderManager.this.facebookStatus = FacebookFriendsFinderStatus.NOT_YET_CONNECTED;
					notifyFacebookStatusChanged();
				}
			});
		}
	}

	private void requestFriendsPermission(Activity activity)
	{
		Session session = Session.getActiveSession();
		Session.NewPermissionsRequest permissionRequest = new Session.NewPermissionsRequest(activity, Arrays.asList(friendsPermission));

		try
		{
			// Any failure in the permission request is only logged; the status then changes only
			// when a later session callback arrives.
			session.requestNewReadPermissions(permissionRequest);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	private void onSessionReady(Session session)
	{
		// A null session or a session without the friends permission both count as open without
		// the permission.
		if(session!=null && session.isPermissionGranted(friendsPermission))
			facebookStatus = FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION;
		else
			facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;

		notifyFacebookStatusChanged();
	}

	@Override
	public void onUserConnected(Context context, Bundle state)
	{
		// Ignore the bundle, get the active session.
		Session session = Session.getActiveSession();
		// With no active session a new one is built, so onSessionReady gets a non-null session,
		// which still lacks the friends permission until granted.
		if (session == null)
		{
			// No active session, create a new one.
			Session.Builder builder = new Session.Builder(context);
			builder.setApplicationId("YOUR_FACEBOOK_APP_ID");
			session = builder.build();
		}

		onSessionReady(session);
	}


	@Override
	public void onUserDisconnected(Context context)
	{
		facebookStatus = FacebookFriendsFinderStatus.USER_DISCONNECTED;
		notifyFacebookStatusChanged();
	}

	@Override
	public void onUserNotConnected(Context context)
	{
		facebookStatus = FacebookFriendsFinderStatus.NOT_YET_CONNECTED;
		notifyFacebookStatusChanged();
	}

	private void notifyFacebookStatusChanged()
	{
		// Listeners are iterated over a copy, so a listener may add or remove itself during the
		// callback without a ConcurrentModificationException.
		for (FriendFinderManagerListener listener : new ArrayList<>(listeners))
		{
			listener.onFacebookUserFriendPermissionChanged(facebookStatus);
		}
	}

	/**
	 * Public method used in module to get the friends list.
	 */
	public List<Friend> getFriends()
	{
		return friends;
	}

	private void notifyFriendsListUpdated()
	{
		for (FriendFinderManagerListener listener : new ArrayList<>(listeners))
			listener.onFriendsListUpdated(friends);
	}

	private void notifyFriendsListUpdateError(int errorCode)
	{
		for (FriendFinderManagerListener listener : new ArrayList<>(listeners))
			listener.onFriendsListUpdateError(errorCode);
	}


	/*
	 * GENERAL
	 */

	public Boolean isFriendFinderInActivePeriod()
	{
		GOConfigManager configManager = GOConfigManager.from(context);
		// The period is computed from the friend finder's own start and end dates held in the
		// config.
		Constants.GOSchedulePeriod friendFinderSchedulePeriod = configManager.getGenericCurrentPeriod(
				GCSQLiteUtils.dateFromSQLiteDate(configManager.getString("friendfinder_date_start")),
				GCSQLiteUtils.dateFromSQLiteDate(configManager.getString("friendfinder_date_end")),
				0,
				0);

		// When those dates give no known period, the event's general schedule decides instead.
		if (friendFinderSchedulePeriod != Constants.GOSchedulePeriod.Unknown)
			return friendFinderSchedulePeriod == Constants.GOSchedulePeriod.During;
		else
			return configManager.getCurrentPeriod() == Constants.GOSchedulePeriod.During;
	}

	public Boolean isFriendSharingActivated()
	{
		SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		// Defaults to false, so sharing stays off until setPositionSharing(true) has been stored.
		return prefs.getBoolean(GOUtils.getFriendsFinderSharingActivated(), false);
	}

	public void setPositionSharing(Boolean activated)
	{
		SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		// The choice is written before acting on it, so hasUsagePrerequisites sees the new value
		// when monitoring is started below.
		prefs.edit().putBoolean(GOUtils.getFriendsFinderSharingActivated(), activated).commit();

		if (!activated)
		{
			Log.d(TAG, "position sharing disabled");
			// Turning sharing off removes the server copy of the position and sets the mode to OFF
			// so later fixes are dropped.
			deleteUserLocation();
			if (trackingMode == TrackingMode.COARSE)
				stopCoarseMonitoring();
			trackingMode = TrackingMode.OFF;
		}
		else
		{
			// Get friends list now.
			getFriendsList();
			startMonitoringLocationIfNeeded();
		}
	}

	public void getFriendsList()
	{
		// Outside the active period no request is sent and listeners get no update or error.
		if (isFriendFinderInActivePeriod())
		{
			Intent intent = new Intent(context, FriendsFinderService.class);
			intent.putExtra("ff_request_type", FriendsFinderService.EXTRA_FF_REQUEST_FRIENDS_LIST);
			context.startService(intent);
		}
	}

	public void postUserLocation(Location location)
	{
		Intent intent = new Intent(context, FriendsFinderService.class);
		intent.putExtra("ff_request_user_latitude", location.getLatitude());
		intent.putExtra("ff_request_user_longitude", location.getLongitude());
		// The service reads the request type to choose the action; latitude and longitude travel
		// as doubles in their own extras.
		intent.putExtra("ff_request_type", FriendsFinderService.EXTRA_FF_REQUEST_POST_LOCATION);
		context.startService(intent);
	}

	public void deleteUserLocation()
	{
		Intent intent = new Intent(context, FriendsFinderService.class);
		intent.putExtra("ff_request_type", FriendsFinderService.EXTRA_FF_REQUEST_DELETE_LOCATION);
		context.startService(intent);
		Log.d(TAG, "deleting user location");
	}

	/**
	 * Rebuilds the friends list from a JSON object whose keys are friend ids and whose values hold
	 * position, name, picture and last update time.
	 */
	public void onFriendListRecieved(JSONObject friendList) throws JSONException
	{
		// The old list is cleared first; a JSONException from a missing field leaves it partly
		// filled and no listener is notified.
		friends.clear();
		Iterator<String> jsonFriendsIt = friendList.keys();
		GOMetricsManager.from(context).sendEvent("feature_friends_finder", "update_friends_infos", String.valueOf(friendList.length()), null);

		// The break happens once index exceeds 150, so at most 152 keys are read, counting those
		// whose date fails to parse.
		final int MAX_FRIEND = 150;
		int index = 0;
		while (jsonFriendsIt.hasNext())
		{
			String friendId = jsonFriendsIt.next();
			JSONObject friendData = friendList.getJSONObject(friendId);

			LatLng coordinates = new LatLng(
					friendData.getDouble(Friend.JSON_KEY_LATITUDE),
					friendData.getDouble(Friend.JSON_KEY_LONGITUDE));

			SimpleDateFormat dateFormat = new SimpleDateFormat(Friend.LAST_LOC_UPDATE_DATE_FORMAT, new Locale("en_US_POSIX"));
			// Last update times are parsed as GMT, so the stored Date does not depend on the
			// device time zone.
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

			try
			{
				Date date = dateFormat.parse(friendData.getString(Friend.JSON_KEY_LAST_LOC_UPDATE));
				Friend friend = new Friend(friendId, friendData.getString(Friend.JSON_KEY_NAME), coordinates, friendData.getString(Friend.JSON_KEY_PICTURE), date);
				friends.add(friend);
			}
			catch (ParseException e)
			{
				// A friend whose date cannot be parsed is skipped and the loop goes on with the
				// next key.
				e.printStackTrace();
			}

			// Stop once the friend limit has been passed.
			if (index > MAX_FRIEND)
				break;

			index++;

		}

		notifyFriendsListUpdated();
	}

	public  void updateMaxFriendOnMap(int count)
	{
		// Only a new maximum is stored and reported: with 12 stored, a count of 15 saves and sends
		// 15, while a count of 10 changes nothing.
		if(count > maxFriendsOnMap)
		{
			maxFriendsOnMap = count;
			SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
			prefs.edit().putInt(GOUtils.getFriendsFinderMaxFiendsOnMapKey(), count).commit();
			GOMetricsManager.from(context).setUserProperty("max_friends_visible", String.valueOf(count));
		}
	}

	public void onFriendListUpdateError(int errorCode)
	{
		notifyFriendsListUpdateError(errorCode);
	}

	/**
	 * Routes fixes through the singleton, so they reach the same instance whose trackingMode
	 * decides whether they are used.
	 */
	public class FineLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			FriendsFinderManager.from(context).onFineLocation(location);
		}
	}

	public class CoarseLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			FriendsFinderManager.from(context).onCoarseLocation(location);
		}
	}

	/**
	 * Any provider change, on or off, is forwarded; listeners decide what to show by calling the
	 * provider and permission checks.
	 */
	private class LocationProvidersReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action is tested as a regular expression, and its dots match any character.
			if (intent.getAction().matches("android.location.PROVIDERS_CHANGED"))
			{
				for (FriendFinderManagerListener listener : new ArrayList<>(listeners))
					listener.onLocationProviderChanged();
			}
		}
	}

	/**
	 * Callbacks are made on whatever thread delivered the underlying event.
	 */
	public static interface FriendFinderManagerListener
	{
		public void onLocationProviderChanged();
		public void onFacebookUserFriendPermissionChanged(FacebookFriendsFinderStatus status);
		public void onFriendsListUpdated(List<Friend> friends);
		public void onFriendsListUpdateError(int errorCode);
	}

	public static class CircularRegion
	{
		public LatLng center;
		public float radiusMeters;
		
		public CircularRegion(double latitude, double longitude, float radius)
		{
			center = new LatLng(latitude, longitude);
			radiusMeters = radius;
		}
		
		public boolean containsLocation(Location location)
		{
			float[] result = new float[1];
			Location.distanceBetween(center.latitude, center.longitude, location.getLatitude(), location.getLongitude(), result);
			
			// The distance is strictly less than the radius, so with a 500 m radius a point
			// exactly 500 m from the center is outside.
			return result[0] < radiusMeters;
		}
	}

	/**
	 * OFF means no fix is used, COARSE waits for entry into a region, FINE posts positions inside
	 * regions.
	 */
	private  enum TrackingMode
	{
		OFF, COARSE, FINE
	}

	/**
	 * Onboarding progress is stored as the stage id in the shared preferences file used by the
	 * rest of this class.
	 */
	public static class OnBoardingManager
	{
		public static enum Stage
		{
			COMPLETED(1),
			LOCATION_ACTIVATION(2),
			FACEBOOK_LOGIN(3),
			SHARING_ACTIVATION(4);
			
			/**
			 * Get the onboarding stage for an id, or null if the id is unknown.
			 */
			public static Stage stageForId(int stageId)
			{
				// Any id outside 1 to 4, including the default 0 for a first run, gives null.
				switch (stageId)
				{
				case 1:
					return COMPLETED;
				case 2:
					return LOCATION_ACTIVATION;
				case 3:
					return FACEBOOK_LOGIN;
				case 4:
					return SHARING_ACTIVATION;
				default:
					break;
				}
				
				return null;
			}
			
			public final int id;
			
			private Stage(int id){
				this.id = id;
			}
			
		}
		
		/*
		 * LOGIC
		 */
		
		// Get current onboarding stage
		public static Stage currentStage(Context context)
		{
			SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
			// A missing key reads as 0, which maps to no stage and triggers the derivation below.
			int stageId = prefs.getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0);
			Stage stage = Stage.stageForId(stageId);
			FriendsFinderManager manager = FriendsFinderManager.from(context);
			// With no stored stage the first unmet step is picked and saved: location access, then
			// Facebook with friends permission, then sharing.
			if (null == stage)
			{
				if (!manager.isLocationProvidersEnabledAndPermissionGranted())
				{
					prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.LOCATION_ACTIVATION.id).commit();
					stage = Stage.LOCATION_ACTIVATION;
				}
				else if (manager.getFacebookFriendsFinderStatus() != FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION)
				{
					prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.FACEBOOK_LOGIN.id).commit();
					stage = Stage.FACEBOOK_LOGIN;
				}
				else
				{
					prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.SHARING_ACTIVATION.id).commit();
					stage = Stage.SHARING_ACTIVATION;
				}
			}

			return stage;
		}
		
		public static Stage nextOnBoardingStage(Context context)
		{
			SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
			int stageId = prefs.getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0);
			
			// Advance to the next stage, and save it.
			Stage stage = advanceStage(Stage.stageForId(stageId), context);
			// The returned stage's id is what ends up stored once this method returns.
			prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), stage.id).commit();
			
			return stage;
		}
		

		/**
		 * After this, currentStage returns COMPLETED without re-checking location or Facebook.
		 */
		public static void complete(Context context)
		{
			SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
			prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.COMPLETED.id).commit();
		}


		/**
		 * LOCATION_ACTIVATION leads to FACEBOOK_LOGIN, FACEBOOK_LOGIN leads to SHARING_ACTIVATION,
		 * and SHARING_ACTIVATION or COMPLETED lead to COMPLETED.
		 */
		private static Stage advanceStage(Stage currentStage, Context context)
		{
			Stage newStage = null;
			switch (currentStage)
			{
			case LOCATION_ACTIVATION:
				// Save state, then move to the Facebook login
				context
					.getSharedPreferences("goevent", Context.MODE_PRIVATE)
					.edit()
					.putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.FACEBOOK_LOGIN.id)
					.commit();
				newStage = Stage.FACEBOOK_LOGIN;
				break;
			case FACEBOOK_LOGIN:
				// Save state, then move to the sharing activation
				context
					.getSharedPreferences("goevent", Context.MODE_PRIVATE)
					.edit()
					.putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.LOCATION_ACTIVATION.id)
					.commit();
				newStage = Stage.SHARING_ACTIVATION;
				break;
			default:
				context
					.getSharedPreferences("goevent", Context.MODE_PRIVATE)
					.edit()
					.putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.COMPLETED.id)
					.commit();
				newStage = Stage.COMPLETED;
				break;
			}

			return newStage;
		}

	}

	/**
	 * Only OPENED_WITH_FRIENDS_PERMISSION satisfies hasUsagePrerequisites and lets onboarding move
	 * past the Facebook stage.
	 */
	public enum FacebookFriendsFinderStatus
	{
		NOT_YET_CONNECTED,
		USER_DISCONNECTED,
		OPENED_WITHOUT_FRIENDS_PERMISSION,
		OPENED_WITH_FRIENDS_PERMISSION
	}


	/**
	 * Only the cached regions are dropped; tracking mode, friends and listeners are kept.
	 */
	@Override
	public void flush(Context context)
	{
		// Reset tracked regions
		trackedRegions = null;
	}
}
