package com.allevan.android.goevent.modules.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import greendroid.app.GDApplication;

/**
 * Augmented reality: from the device's location and the rotation of its camera, ARController puts the POIs in sight
 * on the screen and selects the one at the centre. (GreenDroid's application holds the image cache of the radar.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GDApplication.class)
public class ARControllerTest {

	/** Rotation vectors (x, y, z, cos(angle/2)) of a device held upright, its camera looking north, then east. */
	private static final float[] LOOKING_NORTH = {0.70710677f, 0, 0, 0.70710677f};
	private static final float[] LOOKING_EAST = {0.5f, -0.5f, -0.5f, 0.5f};

	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		for (Class<?> manager : new Class<?>[] {GOSQLiteProvider.class, GOUpdateManager.class, GOLocaleManager.class,
				GOColorManager.class, GOImageManager.class}) {
			Field instance = manager.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private PoiView poi(Context context, int id, double latitude, double longitude) {
		return new PoiView(context, new PoiItem(id, Integer.toString(id), latitude, longitude), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void poiInSightIsPlacedAtTheCentreAndSelected() {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.0);
		here.setLongitude(2.0);
		here.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensorManager).addSensor(rotation);

		ARView arView = new ARView(activity);
		arView.layout(0, 0, 480, 800);
		PoiView north = poi(activity, 1, 48.01, 2.0);   // 1.1 km north
		PoiView east = poi(activity, 2, 48.0, 2.015);   // 1.1 km east
		PoiView far = poi(activity, 3, 49.0, 2.0);      // 111 km north, too far
		ARController controller = new ARController(activity, arView);
		controller.addCallbackListener(new RecordingCallback());
		controller.setPoiViews(Arrays.asList(north, east, far));
		controller.start();
		assertEquals(Arrays.asList("location", "something"), events);

		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, LOOKING_NORTH).build());
		assertSame(north, controller.getSelectedPoiView());
		assertEquals(240, north.getCustomX(), 2);
		assertTrue(north.isVisible());
		assertFalse("out of the camera's angle", east.isVisible());
		assertFalse(far.isVisibleDistance());
		assertFalse(far.isVisible());

		events.clear();
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, LOOKING_EAST).build());
		assertSame(east, controller.getSelectedPoiView());
		assertEquals(240, east.getCustomX(), 2);
		assertEquals(Arrays.asList("exits 1", "select 2"), events);

		controller.stop();
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	private class RecordingCallback implements ARController.ARCallback {
		@Override public void onSensorAccuracyChanged(int accuracy) { }
		@Override public void onLocationChanged(float accuracy) { events.add("location"); }
		@Override public void onLocationUnavailable() { events.add("unavailable"); }
		@Override public void onOrientationChange(ScreenOrientation orientation) { events.add("orientation " + orientation); }
		@Override public void onSelectView(PoiView view) { events.add("select " + view.getPoi().getId()); }
		@Override public void onSelectedViewExitsScreen(PoiView view) { events.add("exits " + view.getPoi().getId()); }
		@Override public void onNothingToDisplay() { events.add("nothing"); }
		@Override public void onSomethingToDisplay() { events.add("something"); }
		@Override public void onCompassUnavailable() { events.add("no compass"); }
		@Override public void onLocationManagerDisabled() { events.add("location disabled"); }
		@Override public void onLocationTimeout() { events.add("timeout"); }
	}
}
