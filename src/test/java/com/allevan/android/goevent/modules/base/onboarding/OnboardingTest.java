package com.allevan.android.goevent.modules.base.onboarding;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.location;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.facebook.Session;
import com.ixbetra.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The onboarding of the first start (GOOnBoardingView over the home), step by step, up to the home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class OnboardingTest {

	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

	@After
	public void tearDown() throws Exception {
		leave();
		System.clearProperty("facebook.user.id");
	}

	private static boolean onboardingShown(Activity activity) {
		return activity.getWindow().getDecorView().findViewById(R.id.onboarding_container) != null;
	}

	/** The texts of the onboarding's current page. */
	private static String step(View window) {
		return texts(window.findViewById(R.id.onboarding_container));
	}

	private static boolean onboardingFinished() {
		return app().getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);
	}

	/** A user who says yes to each step: location allowed, Facebook login, wristband registration; then the home. */
	@Test
	public void firstStartGoesThroughTheStepsToTheHome() throws Exception {
		System.setProperty("facebook.user.id", "1001");
		freshApp(false, false);
		ActivityController<? extends Activity> controller = launch();
		Activity activity = controller.get();
		View window = activity.getWindow().getDecorView();

		assertTrue(onboardingShown(activity));
		assertEquals("Where are you?\nLet the app locate you to find the stages and your friends.\nAllow\nNot now\n•\n•\n•\n", step(window));
		shown(window, "Allow").performClick();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		location(true);
		activity.onRequestPermissionsResult(0, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});

		idleUntil("the Facebook step", () -> step(window).startsWith("Get more with Facebook"));
		assertEquals("Get more with Facebook\nSee your friends' favorites\nFind your friends on the map\n"
				+ "Sync your favorites with the website\nLog in with Facebook\nContinue\n•\n•\n•\n", step(window));
		shown(window, "Continue").performClick();
		idleUntil("the wristband step", () -> step(window).startsWith("Your wristband"));
		assertEquals("1001", GOFacebook.from(app()).getFacebookProperties(app()).getString("id"));
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(Boolean.TRUE, GOAccountManager.from(app()).isFavoriteSharingEnabled());

		shown(window, "Register").performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://storage.example/demoevent_0a1b2c3d/wristband.html", browser.getDataString());
		assertFalse(onboardingFinished());
		// back from the browser
		controller.pause().stop().restart().start().resume();
		idleUntil("the home", () -> !onboardingShown(activity));
		assertTrue(onboardingFinished());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DiscoverFragment);
		assertTrue(texts(window), texts(window).contains("Nova Kinetic"));

		// the next start goes to the home at once
		assertFalse(onboardingShown(launch().get()));
	}

	/**
	 * Steps whose permission the app holds are left out. A refused location lets the user go on; once Android stops
	 * asking, the location step sends the user to the app's settings instead.
	 */
	@Test
	public void stepsFollowWhatTheAppHoldsAndWhatTheUserRefused() throws Exception {
		freshApp(false, false);
		Activity activity = launch().get();
		View window = activity.getWindow().getDecorView();
		shown(window, "Allow").performClick();
		activity.onRequestPermissionsResult(0, LOCATION, new int[] {PackageManager.PERMISSION_DENIED});
		idleUntil("the Facebook step", () -> step(window).startsWith("Get more with Facebook"));
		assertTrue("refused for good", app().getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getLocationNeverAskAgain(), false));

		// the next first start, still without the location
		freshApp(false, false);
		Activity second = launch().get();
		View window2 = second.getWindow().getDecorView();
		assertTrue(step(window2), step(window2).startsWith("Location is off\nTurn on location in the settings to find the stages.\nSettings\nNot now\n"));
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// what the first start opened
		}
		shown(window2, "Settings").performClick();
		// Android answers at once, without asking
		second.onRequestPermissionsResult(0, LOCATION, new int[] {PackageManager.PERMISSION_DENIED});
		Intent settings = shadowOf(app()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.ixbetra", settings.getDataString());

		// with the location granted and a Facebook user known, only the wristband step is left
		app().getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE).edit().putString("id", "1001").commit();
		freshApp(false, true);
		Activity third = launch().get();
		View window3 = third.getWindow().getDecorView();
		assertEquals("Your wristband\nRegister your wristband before you come.\nRegister\nLater\n", step(window3));
		shown(window3, "Later").performClick();
		idleUntil("the home", () -> !onboardingShown(third));
		assertTrue(onboardingFinished());
	}

	/**
	 * The phone turned during the onboarding (its second step, Facebook) recreates the activity: the app goes on to
	 * the home, and the next start has the onboarding again.
	 */
	@Test
	public void turningThePhoneDuringTheOnboardingGoesOnToTheHome() throws Exception {
		freshApp(false, false);
		ActivityController<? extends Activity> controller = launch();
		View window = controller.get().getWindow().getDecorView();
		shown(window, "Not now").performClick();
		idleUntil("the Facebook step", () -> step(window).startsWith("Get more with Facebook"));

		Activity turned = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(texts(turned.getWindow().getDecorView()), texts(turned.getWindow().getDecorView()).contains("Nova Kinetic"));
		assertFalse(onboardingFinished());
		assertTrue(onboardingShown(launch().get()));
	}
}
