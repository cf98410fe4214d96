package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.ContentRun.withTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.ixbetra.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GOMainMobileActivityTest {

	/**
	 * The manifest's launcher opens on Discover with the shipped database's discoverable artists and events, and a
	 * feature of its left menu opens that feature's screen.
	 */
	@Test
	public void launcherShowsDiscoverableItemsAndLeftMenuOpensFeature() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
		String launcher = application.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
				main.setClassName(application, launcher)).setup().visible().get();

		TreeSet<String> discoverable = new TreeSet<>();
		try (Cursor c = GOSQLiteProvider.getInstance(application).getDatabase().rawQuery(
				"SELECT title FROM Artists WHERE discoverable = 1 UNION SELECT title FROM Events WHERE discoverable = 1", null)) {
			while (c.moveToNext()) {
				discoverable.add(c.getString(0));
			}
		}
		assertTrue("the shipped database has discoverable items", discoverable.size() > 0);
		Fragment home = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		String homeFeature = GOMobileHomeScreenManager.from(application).getCurrentHomeFeature(new Date());
		assertTrue(home + " is " + homeFeature, FeatureHelper.getFragmentIntentForFeature(application, homeFeature).getFragmentClass().isInstance(home));
		AdapterView<?> grid = home.getView().findViewById(R.id.grid);
		idleUntil(() -> !texts(grid, R.id.title).isEmpty());
		assertEquals(discoverable, new TreeSet<>(texts(grid, R.id.title)));

		View infos = withTag(activity.findViewById(R.id.menu_frame), FeatureHelper.INFOS);
		assertNotNull("the left menu has the infos feature", infos);
		infos.performClick();
		idleUntil(() -> FeatureHelper.getFragmentIntentForFeature(application, FeatureHelper.INFOS).getFragmentClass()
				.isInstance(activity.getFragmentManager().findFragmentById(R.id.content_frame)));
		AdapterView<?> list = activity.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(android.R.id.list);
		idleUntil(() -> !texts(list, 0).isEmpty());
		List<String> pages = texts(list, 0);
		try (Cursor c = GOSQLiteProvider.getInstance(application).getDatabase().rawQuery("SELECT value FROM Texts WHERE type = 5", null)) {
			assertTrue(c.moveToFirst());
			assertTrue(pages + " shows " + c.getString(0), pages.contains(c.getString(0)));
		}
	}

	/** The texts of every row that the list's adapter makes (on the screen or not): of its views of that id, or of all. */
	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), id, texts);
		}
		return texts;
	}

	private static void collect(View view, int id, List<String> texts) {
		if (view instanceof TextView && (id == 0 || view.getId() == id) && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, texts);
		}
	}

	/** Runs the main thread until the condition holds; the loaders work on their own threads meanwhile. */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
