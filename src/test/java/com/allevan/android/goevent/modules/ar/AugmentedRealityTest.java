package com.allevan.android.goevent.modules.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.AppRun;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.FreshApplication;
import com.ixbetra.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Augmented reality (job 26), from its link: the venues around the user, placed by the location and the rotation of
 * the device (Robolectric's location and sensor shadows), with the show of the venue in sight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class, shadows = AugmentedRealityTest.CameraWithViewAngles.class)
public class AugmentedRealityTest {

	/** A device held upright, its camera looking north (rotation vector x, y, z, cos(angle/2)). */
	private static final float[] LOOKING_NORTH = {0.70710677f, 0, 0, 0.70710677f};

	/**
	 * The device's camera as Robolectric's shadow gives it, with the angles of view that a camera reports (the
	 * shadow's parameters have none, and the screen reads them when it opens the camera).
	 */
	@Implements(Camera.class)
	public static class CameraWithViewAngles extends ShadowCamera {
		@Implementation
		@Override
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			parameters.set("horizontal-view-angle", "54.8");
			parameters.set("vertical-view-angle", "42.5");
			return parameters;
		}
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
	}

	/**
	 * South of the Club Dome, looking north: the dome is in the middle of the screen; the footer shows it, its
	 * distance and tonight's show there, Sunset Cartel (23:30 to 02:00: a show of today that ends tomorrow), which
	 * opens the artist. Last night's show there, which ends at 01:00 today, is taken out, so that the run does not
	 * depend on the hour.
	 */
	@Test
	public void venueInSightIsShownWithTonightsLateShow() throws Exception {
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL("DELETE FROM Shows WHERE _id = 105");
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location southGate = new Location(LocationManager.GPS_PROVIDER);
		southGate.setLatitude(46.2000);
		southGate.setLongitude(6.1418);
		southGate.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, southGate);
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensorManager).addSensor(rotation);

		Activity activity = AppRun.open(GOInternalUrlHelper.getIntent(app, "internal://feature/augmentedreality")).get();
		assertSame(AugmentedRealityFragment.class, activity.getFragmentManager().findFragmentById(R.id.fragment).getClass());
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, LOOKING_NORTH).build());
		AppRun.idleFor(2000);

		View detail = activity.findViewById(R.id.ar_detail);
		assertEquals(View.VISIBLE, detail.getVisibility());
		List<String> texts = AppRun.textsOf(detail);
		assertEquals(List.of("Club Dome", "Sunset Cartel"), texts.subList(0, 2));
		float[] distance = new float[1];
		Location.distanceBetween(46.2000, 6.1418, 46.20290, 6.14180, distance);
		assertTrue(texts.toString(), texts.contains((int) Math.ceil(distance[0]) + " m"));

		detail.performClick();
		Intent artist = shadowOf(app).getNextStartedActivity();
		assertSame(DetailViewConfiguration.getDetailClassForType(2), artist.getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
		Bundle args = artist.getBundleExtra("com.allevan.android.goevent.activity.EXTRA_ARGS");
		assertEquals(10, args.getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
	}

	/** Without a compass the user is told so; without location the footer asks to turn it on. */
	@Test
	public void missingCompassAndLocationAreReported() throws Exception {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity activity = AppRun.open(GOInternalUrlHelper.getIntent(app, "internal://feature/augmentedreality")).get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("Your device has no compass."));
		assertEquals(List.of("Turn on location to see the venues"), AppRun.textsOf(activity.findViewById(R.id.ar_footer)));
	}
}
