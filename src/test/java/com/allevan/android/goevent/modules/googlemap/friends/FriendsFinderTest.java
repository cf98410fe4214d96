package com.allevan.android.goevent.modules.googlemap.friends;

import static com.allevan.android.goevent.AppRun.contentServer;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.texts;
import static com.allevan.android.goevent.AppRun.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.FreshApplication;
import com.allevan.android.goevent.modules.googlemap.GOMapFilterBarView;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.services.FriendsFinderService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Friends finder (job 9), inside the map that has it: its onboarding (location, Facebook sign-in, sharing), then the
 * friends that the friend finder server gives, on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class FriendsFinderTest {

	private static final File FRIENDS = new File("stubs/contentserver/data/api3/friendfinder/demoevent_0a1b2c3d/user/42/friends");

	private Application app;
	private ContentServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		System.setProperty("facebook.user.id", "1001");
		System.setProperty("facebook.user.name", "Alex Sample");
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.name");
	}

	/** With location on, the onboarding asks for Facebook, then for sharing; the map then shows the friends. */
	@Test
	public void friendsAreOnTheMapAfterTheOnboarding() throws Exception {
		server = contentServer();
		Activity activity = signInAndShare();

		assertEquals("the friends' list was asked for", 1, runStartedServices(FriendsFinderService.class));
		GoogleMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
		TreeMap<String, String> friends = new TreeMap<>();
		JSONObject served = new JSONObject(new String(Files.readAllBytes(FRIENDS.toPath()), "UTF-8"));
		for (Iterator<String> ids = served.keys(); ids.hasNext(); ) {
			JSONObject friend = served.getJSONObject(ids.next());
			friends.put(friend.getDouble("latitude") + "," + friend.getDouble("longitude"), friend.getString("name"));
		}
		TreeMap<String, Marker> friendMarkers = new TreeMap<>();
		for (Marker marker : map.getMarkers()) {
			String position = marker.getPosition().latitude + "," + marker.getPosition().longitude;
			if (friends.containsKey(position)) {
				friendMarkers.put(position, marker);
			}
		}
		assertEquals(friends.keySet(), friendMarkers.keySet());

		map.clickMarker(friendMarkers.firstEntry().getValue());
		idleFor(2000);
		View footer = activity.findViewById(R.id.map_footer);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(friends.firstEntry().getValue(), textsOf(footer).get(0));
	}

	/**
	 * The onboarding starts where the user stands: location off, it asks for location and moves on to Facebook once
	 * location is on; a failed sign-in keeps it there; "not now" ends it, and the map then opens at once.
	 */
	@Test
	public void onboardingFollowsLocationAndSignIn() throws Exception {
		System.clearProperty("facebook.user.id");
		Activity activity = open(GOInternalUrlHelper.getIntent(app, "internal://maps/1")).get();
		String location = texts(activity.getWindow().getDecorView());
		assertTrue(location, location.contains("Find your friends\n") && location.contains("Location is off.\n")
				&& location.contains("Turn on location\n"));

		turnLocationOn();
		idleFor(2000);
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Facebook login needed"));

		activity.findViewById(R.id.friend_finder_onboarding_cta_button).performClick();
		idleFor(2000);
		assertTrue("the sign-in failed", texts(activity.getWindow().getDecorView()).contains("Facebook login needed"));

		activity.findViewById(R.id.friend_finder_dismiss_button).performClick();
		idleFor(2000);
		assertSame(GoogleMapFragment.class, open(lastStartedActivity()).get().getFragmentManager().findFragmentById(R.id.fragment).getClass());
		Intent again = GOInternalUrlHelper.getIntent(app, "internal://maps/1");
		assertSame(GoogleMapFragment.class, again.getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
	}

	/** When the friends can't be had, the open list of friends says so and no friend is on the map. */
	@Test
	public void friendsThatCantBeHadAreReported() throws Exception {
		File data = Files.createTempDirectory("friendfinder").toFile();
		File login = new File(data, "api3/account/demoevent_0a1b2c3d/user");
		login.getParentFile().mkdirs();
		Files.copy(new File("stubs/contentserver/data/api3/account/demoevent_0a1b2c3d/user").toPath(), login.toPath());
		server = contentServer(data);
		Activity activity = signInAndShare();
		int venues = ((MapView) activity.findViewById(R.id.mapview)).getMap().getMarkers().size();
		GOMapFilterBarView filterBar = activity.findViewById(R.id.filter_view);
		filterBar.getFriendsPickerView().performClick();
		idleFor(2000);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();

		assertEquals(1, runStartedServices(FriendsFinderService.class));
		assertEquals("venues only", venues, ((MapView) activity.findViewById(R.id.mapview)).getMap().getMarkers().size());
		assertTrue(texts(popup).contains("Unable to load"));
	}

	/** Location on, the user goes through the onboarding's Facebook sign-in and sharing; the map opens. */
	private Activity signInAndShare() throws Exception {
		turnLocationOn();
		Activity onboarding = open(GOInternalUrlHelper.getIntent(app, "internal://maps/1")).get();
		assertTrue(texts(onboarding.getWindow().getDecorView()).contains("Facebook login needed"));
		onboarding.findViewById(R.id.friend_finder_onboarding_cta_button).performClick();
		idleFor(2000);
		assertTrue(texts(onboarding.getWindow().getDecorView()).contains("Share your location?"));
		onboarding.findViewById(R.id.friend_finder_onboarding_cta_button).performClick();
		idleFor(2000);
		return open(lastStartedActivity()).get();
	}

	private void turnLocationOn() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}
}
