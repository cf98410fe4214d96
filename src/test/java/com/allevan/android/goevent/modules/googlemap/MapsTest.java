package com.allevan.android.goevent.modules.googlemap;

import static com.allevan.android.goevent.AppRun.contentServer;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.listenersOf;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.textsOf;
import static com.allevan.android.goevent.AppRun.withTag;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.FreshApplication;
import com.allevan.android.goevent.modules.base.maplist.MapsListFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Maps (job 8): the festival map with its venue pins, their tag filter, the footer of a pin, a venue located from a
 * link, and the overlay tiles that the maps update brings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class MapsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The left menu's maps opens the friends finder's onboarding first (the shipped map has it); "not now" shows the
	 * map with a pin per venue of the map; a pin shows its venue in the footer, and the footer opens the venue.
	 */
	@Test
	public void leftMenuMapsShowsTheVenuesOfTheFestivalMap() throws Exception {
		Activity activity = launch().get();
		withTag(activity.findViewById(R.id.menu_frame), FeatureHelper.MAPS).performClick();
		idleFor(2000);
		assertSame(FriendsFinderOnboardingFragment.class, activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass());

		activity.findViewById(R.id.friend_finder_dismiss_button).performClick();
		idleFor(2000);
		Fragment content = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		assertSame(GoogleMapFragment.class, content.getClass());
		GoogleMap map = ((MapView) content.getView().findViewById(R.id.mapview)).getMap();
		assertEquals(venueLocations(""), positions(map.getMarkers()));

		Marker lakeStage = markerAt(map, venueLocation(2));
		map.clickMarker(lakeStage);
		idleFor(2000);
		View footer = content.getView().findViewById(R.id.map_footer);
		assertEquals(List.of("Lake Stage", "On the shore"), footer(footer));
		footer.performClick();
		Intent venue = shadowOf(app).getNextStartedActivity();
		assertSame(DetailViewConfiguration.getDetailClassForType(4), venue.getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
		Bundle args = venue.getBundleExtra("com.allevan.android.goevent.activity.EXTRA_ARGS");
		assertEquals(2, args.getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
	}

	/** The tag picker keeps the pins of the venues that have the tag chosen; "all" shows every venue again. */
	@Test
	public void venueTagFiltersThePins() throws Exception {
		FriendsFinderManager.OnBoardingManager.complete(app);
		Activity activity = open(GOInternalUrlHelper.getIntent(app, "internal://maps/1")).get();
		GOMapFilterBarView filterBar = activity.findViewById(R.id.filter_view);
		GoogleMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
		GOMapTagPickerView picker = filterBar.getTagPickerView();

		chooseTag(picker, "TENTS");
		assertEquals(venueLocations("Tents"), positions(map.getMarkers()));
		assertEquals(2, map.getMarkers().size());

		chooseTag(picker, "ALL");
		assertEquals(venueLocations(""), positions(map.getMarkers()));
	}

	/** With several maps, the maps feature lists them first; a map of the list opens on its venues. */
	@Test
	public void severalMapsAreListedFirst() throws Exception {
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO Maps (_id, name, show_google_map, center_latitude,"
				+ " center_longitude, center_radius, friends_finder_activated, sort_order, has_overlay)"
				+ " VALUES (2, 'Camping', 1, 46.2010, 6.1440, 200, 0, 2, 0)");
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO VenuesLocations (map_id, venue_id, latitude, longitude)"
				+ " VALUES (2, 4, 46.2012, 6.1441)");
		GOMapManager.from(app).flush(app);
		ActivityController<Activity> maps = open(GOInternalUrlHelper.getIntent(app, "internal://feature/maps"));
		Activity activity = maps.get();
		Fragment mapsList = activity.getFragmentManager().findFragmentById(R.id.fragment);
		assertSame(MapsListFragment.class, mapsList.getClass());
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(List.of("Festival map", "Camping"), textsOf(list));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity camping = open(lastStartedActivity()).get();
		GoogleMap map = ((MapView) camping.findViewById(R.id.mapview)).getMap();
		assertEquals(new TreeSet<>(List.of("46.2012,6.1441")), positions(map.getMarkers()));

		// closed, the list is no longer told of the maps' updates
		maps.pause().stop().destroy();
		assertFalse(listenersOf(GOMapManager.from(app), "listeners").contains(mapsList));
	}

	/** A link to a venue of the map (as a detail page's "locate") centres the map on it and shows it in the footer. */
	@Test
	public void linkToAVenueLocatesIt() throws Exception {
		FriendsFinderManager.OnBoardingManager.complete(app);
		Activity activity = open(GOInternalUrlHelper.getIntent(app, "internal://maps/1/venue/3")).get();
		GoogleMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();

		LatLng forestTent = venueLocation(3);
		assertEquals(forestTent.latitude, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(forestTent.longitude, map.getCameraPosition().target.longitude, 1e-6);
		assertEquals(List.of("Forest Tent", "Under the trees"), footer(activity.findViewById(R.id.map_footer)));
	}

	/** A venue whose tag column is empty gets its pin on the map, as the others do. */
	@Test
	public void venueWithoutTagsHasItsPin() throws Exception {
		FriendsFinderManager.OnBoardingManager.complete(app);
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL("UPDATE Venues SET tags = '' WHERE _id = 1");
		Activity activity = open(GOInternalUrlHelper.getIntent(app, "internal://maps/1")).get();
		GoogleMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
		assertEquals(venueLocations(""), positions(map.getMarkers()));
	}

	/**
	 * The map asks for the updates when it opens: the schedule's gives the map an overlay, and the notification of
	 * the newer maps downloads its tiles; the map then shows them, from the app's files, up to their largest zoom.
	 */
	@Test
	public void updatesBringTheOverlayTiles() throws Exception {
		ContentServer server = contentServer();
		try {
			FriendsFinderManager.OnBoardingManager.complete(app);
			Activity activity = open(GOInternalUrlHelper.getIntent(app, "internal://maps/1")).get();
			GoogleMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
			assertTrue(map.getTileOverlays().isEmpty());

			assertEquals(1, runStartedServices(GOUpdateService.class));
			assertEquals(1, runStartedServices(MapSyncingService.class));
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification offer = shadowOf(notifications).getNotification(R.id.notification_show_map_fetching);
			assertNotNull("a newer version is offered", offer);
			offer.contentIntent.send();
			assertEquals(1, runStartedServices(MapSyncingService.class));

			TileOverlay overlay = map.getTileOverlays().get(0);
			byte[] tile = Files.readAllBytes(new File("stubs/contentserver/zips/maps-v2/map_1/tiles/15/16943/11630.png").toPath());
			assertArrayEquals(tile, overlay.getTile(16943, 11630, 15).data);
			assertEquals("no tile there", 0, overlay.getTile(16942, 11630, 15).data.length);

			map.animateCamera(CameraUpdateFactory.zoomTo(19));
			idleFor(2000);
			assertEquals("zoomed back to the overlay's largest zoom", 16, map.getCameraPosition().zoom, 0.01);
		} finally {
			server.stop();
		}
	}

	/** Opens the picker's list and taps the tag of that title in it. */
	private void chooseTag(GOMapTagPickerView picker, String title) throws Exception {
		picker.performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (textsOf(list.getAdapter().getView(i, null, list)).contains(title)) {
				list.performItemClick(null, i, i);
				idleFor(2000);
				return;
			}
		}
		throw new AssertionError("no tag " + title);
	}

	/** The locations of the venues on the shipped map (of those with the venue tag of that title, unless it is empty). */
	private TreeSet<String> venueLocations(String tag) {
		TreeSet<String> positions = new TreeSet<>();
		try (Cursor c = GOSQLiteProvider.getInstance(app).getDatabase().rawQuery("SELECT latitude, longitude FROM VenuesLocations"
				+ " WHERE map_id = 1 AND (? = '' OR venue_id IN (SELECT object_id FROM VenuesTags, VenueTags"
				+ " WHERE VenueTags._id = tag_id AND VenueTags.title = ?))", new String[] {tag, tag})) {
			while (c.moveToNext()) {
				positions.add(c.getDouble(0) + "," + c.getDouble(1));
			}
		}
		return positions;
	}

	private LatLng venueLocation(int venueId) {
		try (Cursor c = GOSQLiteProvider.getInstance(app).getDatabase().rawQuery(
				"SELECT latitude, longitude FROM VenuesLocations WHERE map_id = 1 AND venue_id = " + venueId, null)) {
			assertTrue(c.moveToFirst());
			return new LatLng(c.getDouble(0), c.getDouble(1));
		}
	}

	private static TreeSet<String> positions(List<Marker> markers) {
		TreeSet<String> positions = new TreeSet<>();
		for (Marker marker : markers) {
			positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
		}
		return positions;
	}

	private static Marker markerAt(GoogleMap map, LatLng position) {
		for (Marker marker : map.getMarkers()) {
			if (marker.getPosition().latitude == position.latitude && marker.getPosition().longitude == position.longitude) {
				return marker;
			}
		}
		throw new AssertionError("no pin at " + position.latitude + "," + position.longitude);
	}

	/** The texts of the footer, which shows the selected pin. */
	private static List<String> footer(View footer) {
		assertEquals(View.VISIBLE, footer.getVisibility());
		return textsOf(footer);
	}
}
