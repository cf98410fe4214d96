package com.allevan.android.goevent.goframework.beacons;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.ixbetra.R;
import com.kontakt.sdk.android.ble.manager.ProximityManager;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Beacon actions at the festival: the home starts watching the beacons of the shipped "beacons_config" once the
 * onboarding is done, and a beacon of the Main Stage brings its welcome message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BeaconsAtTheFestivalTest {

	private static final UUID MAIN_STAGE = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

	@Before
	public void setUp() throws Exception {
		freshApp(true, true);
		// a phone with Bluetooth LE
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	@After
	public void tearDown() throws Exception {
		leave();
	}

	@Test
	public void mainStageBeaconBringsItsWelcome() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		launch();

		ProximityManager.onBeaconSighting(MAIN_STAGE, 1, 1, true);
		idleFor(200);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Main Stage", shadowOf(alert).getTitle());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent modal = shadowOf(app()).getNextStartedActivity();
		Activity page = open(modal).get();
		String content = shadowOf((WebView) page.findViewById(R.id.alert_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(content, content.contains("<h1>Main Stage</h1>"));
		assertTrue(content, content.contains("Welcome to the Main Stage!"));
		assertTrue(content, content.contains("href=\"internal://venue/1\""));
		assertEquals("Main Stage", GONotificationManager.from(app()).getNotificationsList().get(0).getTitle());
	}

	/** With Bluetooth off, the home asks once to turn it on; turned on, the beacons are watched. */
	@Test
	public void bluetoothOffIsAskedForOnce() throws Exception {
		Activity activity = launch().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bluetooth", shadowOf(ask).getTitle());
		assertEquals("Turn on Bluetooth to get news near the stages.", shadowOf(ask).getMessage());
		ProximityManager.onBeaconSighting(MAIN_STAGE, 1, 1, true);
		assertTrue("not watched yet", GONotificationManager.from(app()).getNotificationsList().isEmpty());

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		ProximityManager.onBeaconSighting(MAIN_STAGE, 1, 1, true);
		assertEquals("Main Stage", GONotificationManager.from(app()).getNotificationsList().get(0).getTitle());

		// the next start, with Bluetooth off again, does not ask
		GOBeaconManager.from(app()).stopMonitoring();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
