package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.textsOf;
import static com.allevan.android.goevent.AppRun.withTag;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.FreshApplication;
import com.ixbetra.R;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class GOMainMobileActivityTest {

	/**
	 * The manifest's launcher opens on Discover with the shipped database's discoverable artists and events, and a
	 * feature of its left menu opens that feature's screen.
	 */
	@Test
	public void launcherShowsDiscoverableItemsAndLeftMenuOpensFeature() throws Exception {
		Activity activity = launch().get();

		TreeSet<String> discoverable = new TreeSet<>();
		try (Cursor c = GOSQLiteProvider.getInstance(app()).getDatabase().rawQuery(
				"SELECT title FROM Artists WHERE discoverable = 1 UNION SELECT title FROM Events WHERE discoverable = 1", null)) {
			while (c.moveToNext()) {
				discoverable.add(c.getString(0));
			}
		}
		assertTrue("the shipped database has discoverable items", discoverable.size() > 0);
		Fragment home = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		String homeFeature = GOMobileHomeScreenManager.from(app()).getCurrentHomeFeature(new Date());
		assertTrue(home + " is " + homeFeature, FeatureHelper.getFragmentIntentForFeature(app(), homeFeature).getFragmentClass().isInstance(home));
		AdapterView<?> grid = home.getView().findViewById(R.id.grid);
		idleUntil("Discover", () -> !textsOf(grid).isEmpty());
		assertTrue(textsOf(grid).toString(), textsOf(grid).containsAll(discoverable));
		try (Cursor c = GOSQLiteProvider.getInstance(app()).getDatabase().rawQuery("SELECT title FROM Artists WHERE discoverable = 0", null)) {
			while (c.moveToNext()) {
				assertFalse(c.getString(0) + " is not discoverable", textsOf(grid).contains(c.getString(0)));
			}
		}

		View infos = withTag(activity.findViewById(R.id.menu_frame), FeatureHelper.INFOS);
		assertNotNull("the left menu has the infos feature", infos);
		infos.performClick();
		idleUntil("Infos", () -> FeatureHelper.getFragmentIntentForFeature(app(), FeatureHelper.INFOS).getFragmentClass()
				.isInstance(activity.getFragmentManager().findFragmentById(R.id.content_frame)));
		AdapterView<?> list = activity.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(android.R.id.list);
		idleUntil("the pages", () -> !textsOf(list).isEmpty());
		List<String> pages = textsOf(list);
		try (Cursor c = GOSQLiteProvider.getInstance(app()).getDatabase().rawQuery("SELECT value FROM Texts WHERE type = 5", null)) {
			assertTrue(c.moveToFirst());
			assertTrue(pages + " shows " + c.getString(0), pages.contains(c.getString(0)));
		}
	}

	/** A home feature that opens a screen of its own (the playlist) leaves the home empty: the left menu still opens a feature there. */
	@Test
	public void leftMenuOpensFeatureOnAnEmptyHome() throws Exception {
		GOSQLiteProvider.getInstance(app()).getDatabase().execSQL("UPDATE MobileHomeScreen SET feature_url = 'playlist'");
		GOMobileHomeScreenManager.from(app()).flush(app());
		Activity activity = launch().get();
		assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));

		withTag(activity.findViewById(R.id.menu_frame), FeatureHelper.INFOS).performClick();
		idleUntil("Infos", () -> FeatureHelper.getFragmentIntentForFeature(app(), FeatureHelper.INFOS).getFragmentClass()
				.isInstance(activity.getFragmentManager().findFragmentById(R.id.content_frame)));
	}
}
