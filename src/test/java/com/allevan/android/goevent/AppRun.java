package com.allevan.android.goevent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.facebook.Session;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.pelvevik.androidcolocator.CoLocator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app as a user starts it, with Robolectric as its host: fresh app state, the manifest's launcher activity, the
 * activities that the app's intents name, the host's part (the main thread's tasks, the started IntentServices, the
 * content server), and what the screen shows. The tests of every job take these; ContentRun holds the app's own
 * screens and data.
 */
public final class AppRun {

	/** The app's singletons: they outlive a test in Robolectric's sandbox, and hold the context of an older one. */
	private static final String[] SINGLETONS = {"goframework.facebook.GOFacebook", "goframework.manager.GOAccountManager",
			"goframework.manager.GOAlertManager", "goframework.manager.GOAudioManager", "goframework.manager.GOBeaconManager",
			"goframework.manager.GOColocatorManager", "goframework.manager.GOColorManager", "goframework.manager.GOConfigManager",
			"goframework.manager.GODateManager", "goframework.manager.GOFavoriteManager", "goframework.manager.GOImageManager",
			"goframework.manager.GOLocaleManager", "goframework.manager.GOLocationManager", "goframework.manager.GOMetricsManager",
			"goframework.manager.GOMobileHomeScreenManager", "goframework.manager.GONotificationManager",
			"goframework.manager.GOPubManager", "goframework.manager.GOResourceManager", "goframework.manager.GOTagManager",
			"goframework.manager.GOTextManager", "goframework.manager.GOTutorialManager", "goframework.manager.GOUpdateManager",
			"goframework.manager.map.GOMapManager", "goframework.sqlite.GOSQLiteProvider", "goframework.util.GOUserSession", "goframework.util.PermissionHelper",
			"modules.googlemap.friends.managers.FriendsFinderManager"};

	/** The activity launched last, whose window {@link #idleFor} and {@link #idleUntil} draw. */
	private static Activity launched;
	private static Bitmap frame;

	private AppRun() { }

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates the application again on fresh singletons, as a first run of the app on this device does.
	 * @param onboardingDone whether the first start's onboarding was already gone through
	 * @param locationGranted whether the app holds the location permission
	 */
	public static void freshApp(boolean onboardingDone, boolean locationGranted) throws Exception {
		leave();
		// a device has an id, and grants the normal permissions at install
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1d0c3b9f2468");
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK,
				Manifest.permission.VIBRATE, Manifest.permission.RECEIVE_BOOT_COMPLETED);
		// on Wi-Fi (Robolectric's networks have no type name)
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
		typeName.setAccessible(true);
		typeName.set(wifi, "WIFI");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// the colocator's server is a local one (none, unless a test starts it)
		if (System.getProperty(CoLocator.ENDPOINT_PROPERTY) == null) {
			System.setProperty(CoLocator.ENDPOINT_PROPERTY, "ws://127.0.0.1:9/socket");
		}
		location(locationGranted);
		app().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(GOUtils.getOnBoardingIsFinishedKey(), onboardingDone).commit();
		app().onCreate();
	}

	/**
	 * Stops what the app left running and drops its singletons, so that the next app (this test's, or the next
	 * test's, whose Application Robolectric creates anew) makes its own. Each test that runs the app calls it at its end.
	 */
	public static void leave() throws Exception {
		Field beacons = GOBeaconManager.class.getDeclaredField("instance");
		beacons.setAccessible(true);
		if (beacons.get(null) != null) {
			((GOBeaconManager) beacons.get(null)).stopMonitoring();
		}
		if (CoLocator.instance() != null) {
			CoLocator.instance().destroy();
		}
		for (String name : SINGLETONS) {
			Field instance = Class.forName("com.allevan.android.goevent." + name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Session.setActiveSession(null);
		Field locationState = GOAppInfo.class.getDeclaredField("locationPermissionState");
		locationState.setAccessible(true);
		locationState.set(null, Integer.MIN_VALUE);
		launched = null;
		frame = null;
	}

	/**
	 * Grants the app the location permission, or takes it back, as the user does in Android's settings. GOAppInfo
	 * keeps what the package manager answered first in a process; Robolectric's always answers "granted" for the app.
	 */
	public static void location(boolean granted) throws Exception {
		String permission = Manifest.permission.ACCESS_FINE_LOCATION;
		if (granted) {
			shadowOf(app()).grantPermissions(permission);
		} else {
			shadowOf(app()).denyPermissions(permission);
		}
		Field state = GOAppInfo.class.getDeclaredField("locationPermissionState");
		state.setAccessible(true);
		state.set(null, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
	}

	/** Launches the manifest's MAIN/LAUNCHER activity, and runs the main thread until its start is done. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		return open(main.setClassName(app(), app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name));
	}

	/**
	 * Starts the activity that the intent names, as Android does for startActivity, and runs the main thread until its
	 * start is done. The launcher's (MAIN) is the one whose window {@link #idleFor} and {@link #idleUntil} draw.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
		assertNotNull("an activity was started", intent);
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()),
				intent).setup().visible();
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			launched = controller.get();
			frame = null;
		}
		idleFor(1000);
		return controller;
	}

	/** The listeners that a manager of the app holds in that private list: a closed screen must not stay in it. */
	public static List<?> listenersOf(Object manager, String field) throws Exception {
		Field listeners = manager.getClass().getDeclaredField(field);
		listeners.setAccessible(true);
		return (List<?>) listeners.get(manager);
	}

	/** The activity that the app started last (null if none), the host's permission requests aside. */
	public static Intent lastStartedActivity() {
		Intent last = null;
		for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
			if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	/**
	 * Runs the main thread's tasks for that long, delayed ones too, while the loaders finish on their threads; and
	 * draws the window as the screen would, which moves the scrolls on.
	 */
	public static void idleFor(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			step();
		}
	}

	private static void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View window = launched == null ? null : launched.getWindow().getDecorView();
		if (window != null && window.getWidth() > 0) {
			if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
				frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// the frame's time, which the view animations run on
			Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			Object info = attachInfo.get(window);
			Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			drawingTime.setLong(info, SystemClock.uptimeMillis());
			window.draw(new Canvas(frame));
		}
		Thread.sleep(10);
	}

	/** Runs the main thread until the condition holds. */
	public static void idleUntil(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			step();
		}
		// and the layout passes that follow
		for (int i = 0; i < 4; i++) {
			step();
		}
		if (!condition.getAsBoolean() && launched != null) {
			dump(launched.getWindow().getDecorView(), "");
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/**
	 * Runs the IntentServices of these classes (or of their subclasses) that the app started, in their order, on this
	 * thread (a device runs each on its own); the other started services stay started. Returns how many ran.
	 */
	public static int runStartedServices(Class<?>... services) throws Exception {
		List<Intent> others = new ArrayList<>();
		int count = 0;
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
			Class<?> service = Class.forName(intent.getComponent().getClassName());
			if (Arrays.stream(services).anyMatch(type -> type.isAssignableFrom(service))) {
				Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
				count++;
			} else {
				others.add(intent);
			}
		}
		others.forEach(app()::startService);
		idleFor(300);
		return count;
	}

	/**
	 * The content server stand-in over the folder that the build puts together, on the port that this run reserved for
	 * it (system property goevent.server).
	 */
	public static contentserver.ContentServer contentServer() throws Exception {
		return contentServer(new File("target/contentserver"));
	}

	/** The content server stand-in over that data folder, on the port of goevent.server. */
	public static contentserver.ContentServer contentServer(File data) throws Exception {
		int port = URI.create(System.getProperty("goevent.server")).getPort();
		contentserver.ContentServer contentServer = new contentserver.ContentServer(data, port);
		contentServer.start();
		return contentServer;
	}

	/** The view of that tree that passes the test, the first in the order of the tree; null if none. */
	public static View find(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view of that tree with that tag (a left menu cell is tagged with its feature). */
	public static View withTag(View view, Object tag) {
		return find(view, v -> tag.equals(v.getTag()));
	}

	/** The view of that tree on the screen that passes the test (a pager also holds the pages beside its current one). */
	public static View shown(View view, Predicate<View> test) {
		return find(view, v -> v.isShown() && v.getGlobalVisibleRect(new Rect()) && test.test(v));
	}

	/** The view on the screen whose text or description is that. */
	public static View shown(View view, String text) {
		return shown(view, v -> text.equals(v.getContentDescription())
				|| (v instanceof TextView && text.contentEquals(((TextView) v).getText())));
	}

	/** The texts on the screen, one a line, in the order of the view tree; an image by its description, in brackets. */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
				texts.append(((TextView) view).getText()).append('\n');
			} else if (view instanceof ImageView && !TextUtils.isEmpty(view.getContentDescription())) {
				texts.append('[').append(view.getContentDescription()).append("]\n");
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/**
	 * The texts of the views of that tree that are not hidden, on the screen or not (such as a list's row), in the order
	 * of the tree; of a list, those of every row that its adapter makes.
	 */
	public static List<String> textsOf(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				texts.addAll(textsOf(list.getAdapter().getView(i, null, list)));
			}
		} else if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
				texts.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The texts of each row that the list's adapter makes, one string a row (its texts joined by " | "). */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(String.join(" | ", textsOf(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	/** Prints the view tree, to see what a test that timed out was looking at. */
	private static void dump(View view, String indent) {
		Rect rect = new Rect();
		System.out.println(indent + view.getClass().getSimpleName() + " " + (view.isShown() && view.getGlobalVisibleRect(rect) ? rect : "hidden")
				+ (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : ""));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			dump(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
