package com.allevan.android.goevent.goframework.beacons;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.leave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.kontakt.sdk.android.ble.manager.ProximityManager;

import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Beacon actions: the config "beacons_config" of the schedule database becomes the regions that GOBeaconManager
 * watches, with their triggers and actions; a beacon sighting handed to the Kontakt stand-in fires them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconActionsTest {

	private static final UUID MAIN_STAGE = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
	private static final UUID BAR = UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe6d");

	@After
	public void tearDown() throws Exception {
		leave();
	}

	private List<AbsNotification> inbox() {
		return GONotificationManager.from(app()).getNotificationsList();
	}

	/** The Main Stage's welcome comes for its own beacon, and once within its range_time. */
	@Test
	public void mainStageWelcomesOnlyOnceWithinItsRangeTime() {
		GOBeaconManager.from(app()).startMonitoring();

		ProximityManager.onBeaconSighting(MAIN_STAGE, 1, 2, true);
		assertTrue("another beacon of the same uuid", inbox().isEmpty());
		ProximityManager.onBeaconSighting(MAIN_STAGE, 1, 1, true);
		assertEquals(1, inbox().size());

		// back within the hour of its range_time: no second welcome
		ProximityManager.onBeaconSighting(MAIN_STAGE, 1, 1, false);
		ProximityManager.onBeaconSighting(MAIN_STAGE, 1, 1, true);
		assertEquals(1, inbox().size());
	}

	/** Invalid parts of the config are dropped, the rest stays; a datetime trigger fires only between its dates. */
	@Test
	public void configBecomesRegionsTriggersAndActions() {
		String config = "["
				+ "{'id': 'gate', 'uuid': 'not-a-uuid', 'major': 1, 'minor': 1, 'triggers': [{'id': 'gate-in', 'type': 'always',"
				+ "  'mode': 'onEnter', 'range_time': 0, 'actions': [{'type': 'notify', 'title': 'Gate'}]}]},"
				+ "{'id': 'bar', 'uuid': 'b9407f30-f5f8-466e-aff9-25556b57fe6d', 'major': 2, 'minor': 5, 'triggers': ["
				+ "  {'id': 'happy-hour', 'type': 'datetime', 'mode': 'onEnter', 'range_time': 0, 'start_date': '2001-01-01 18:00:00',"
				+ "   'end_date': '2001-01-01 20:00:00', 'actions': [{'type': 'notify', 'title': 'Happy hour'}]},"
				+ "  {'id': 'open', 'type': 'datetime', 'mode': 'onEnter', 'range_time': 0, 'start_date': '2001-01-01 00:00:00',"
				+ "   'end_date': '2099-12-31 23:59:59', 'actions': [{'type': 'alert', 'title': 'The bar is open'}]},"
				+ "  {'id': 'lottery', 'type': 'lottery', 'mode': 'onEnter', 'range_time': 0, 'actions': [{'type': 'notify', 'title': 'You won'}]},"
				+ "  {'id': 'silent', 'type': 'always', 'mode': 'onEnter', 'range_time': 0, 'actions': [{'type': 'vibrate'}, {'type': 'notify'}]},"
				+ "  {'id': 'menu', 'type': 'always', 'mode': 'onExit', 'range_time': 'soon',"
				+ "   'actions': [{'type': 'open_url', 'url': 'https://storage.example/bar.html'}]},"
				+ "  {'id': 'bye', 'type': 'always', 'mode': 'onExit', 'range_time': 0,"
				+ "   'actions': [{'type': 'open_url', 'url': 'https://storage.example/bye.html'}]}]}"
				+ "]";
		GOSQLiteProvider.getInstance(app()).getDatabase().execSQL(
				"UPDATE AppConfiguration SET value = ? WHERE config_key = 'beacons_config'", new Object[] {config.replace('\'', '"')});

		GOBeaconManager.from(app()).startMonitoring();

		ProximityManager.onBeaconSighting(BAR, 2, 5, true);
		assertEquals(1, inbox().size());
		assertEquals("The bar is open", inbox().get(0).getTitle());

		ProximityManager.onBeaconSighting(BAR, 2, 5, false);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://storage.example/bye.html", opened.getDataString());
		assertNull("the trigger with no valid range_time is dropped", shadowOf(app()).getNextStartedActivity());
		assertEquals(1, inbox().size());
	}
}
