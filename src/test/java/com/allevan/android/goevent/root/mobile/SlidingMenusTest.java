package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.ixbetra.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The menus of the main screen: the menubar's buttons open the left menu and the right menu; the left menu closes
 * once a feature is picked; Back goes where GOMainMobileActivity's handler says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SlidingMenusTest {

	private GOMainMobileActivity activity;
	private SlidingMenu menu;

	@Before
	public void startAtHome() {
		Application application = RuntimeEnvironment.getApplication();
		application.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
				.putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).commit();
		activity = Robolectric.buildActivity(GOMainMobileActivity.class).setup().visible().get();
		settle();
		menu = activity.getSlidingMenu();
	}

	@Test
	public void theLeftMenuClosesOnAFeatureAndBackShowsItAgainThenLeaves() {
		assertFalse(menu.isMenuShowing());

		activity.findViewById(R.id.leftmenu_button).performClick();
		settle();
		assertTrue(menu.isMenuShowing());
		assertFalse(menu.isSecondaryMenuShowing());
		assertTrue(menu.getMenu().isShown());

		menu.getMenu().findViewWithTag(FeatureHelper.INFOS).performClick();
		settle();
		assertFalse(menu.isMenuShowing());
		assertFalse(menu.getMenu().isShown());

		activity.onBackPressed();
		assertTrue(menu.getMenu().isShown());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theRightMenuOpensFromTheMenubarAndBackClosesIt() {
		activity.findViewById(R.id.rightmenu_button).performClick();
		settle();
		assertTrue(menu.isSecondaryMenuShowing());
		assertFalse(menu.getMenu().isShown());

		activity.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertFalse(activity.isFinishing());
	}

	private static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
