package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.launch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.ixbetra.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
	public void startAtHome() throws Exception {
		freshApp(true, false);
		activity = (GOMainMobileActivity) launch().get();
		menu = activity.getSlidingMenu();
	}

	@Test
	public void theLeftMenuClosesOnAFeatureAndBackShowsItAgainThenLeaves() throws Exception {
		assertFalse(menu.isMenuShowing());

		activity.findViewById(R.id.leftmenu_button).performClick();
		idleFor(1000);
		assertTrue(menu.isMenuShowing());
		assertFalse(menu.isSecondaryMenuShowing());
		assertTrue(menu.getMenu().isShown());

		menu.getMenu().findViewWithTag(FeatureHelper.INFOS).performClick();
		idleFor(1000);
		assertFalse(menu.isMenuShowing());
		assertFalse(menu.getMenu().isShown());

		activity.onBackPressed();
		assertTrue(menu.getMenu().isShown());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theRightMenuOpensFromTheMenubarAndBackClosesIt() throws Exception {
		activity.findViewById(R.id.rightmenu_button).performClick();
		idleFor(1000);
		assertTrue(menu.isSecondaryMenuShowing());
		assertFalse(menu.getMenu().isShown());

		activity.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertFalse(activity.isFinishing());
	}
}
