package com.allevan.android.goevent.modules.base.schedule;

import static com.allevan.android.goevent.ContentRun.screen;
import static com.allevan.android.goevent.ContentRun.withTag;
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
import android.widget.Button;
import android.widget.TextView;

import com.allevan.android.goevent.ContentRun;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as a user does, for the tests of the schedule jobs: the manifest's launcher and its left menu, the
 * activities that the app's intents name, and the main thread while the loaders work on their own threads.
 */
public final class AppRun {

	private AppRun() { }

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's MAIN/LAUNCHER activity. */
	public static GOMainMobileActivity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		String launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		return (GOMainMobileActivity) Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
				main.setClassName(app(), launcher)).setup().visible().get();
	}

	/** Taps the feature's cell in the left menu; returns the fragment that then fills the content frame. */
	public static <T extends Fragment> T openFromLeftMenu(Activity home, String feature, Class<T> expected) throws Exception {
		View cell = withTag(home.findViewById(R.id.menu_frame), feature);
		assertNotNull("the left menu offers " + feature, cell);
		cell.performClick();
		idleUntil(() -> expected.isInstance(screen(home)));
		return expected.cast(screen(home));
	}

	/** Starts the activity that the intent names, as Android does for startActivity. */
	public static Activity follow(Intent intent) throws Exception {
		assertNotNull("an intent was started", intent);
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().visible().get();
		idle();
		return activity;
	}

	public static void idle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Runs the main thread until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The titles of the list's cells, as its adapter makes them (on the screen or not). */
	public static List<String> titles(AdapterView<?> list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View cell = list.getAdapter().getView(i, null, list);
			if (cell instanceof GOListViewCell) {
				titles.add(((GOListViewCell) cell).getTitleView().getText().toString());
			}
		}
		return titles;
	}

	/** Every text of every row of the list, as its adapter makes them. */
	public static List<String> texts(AdapterView<?> list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ContentRun.texts(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	/** Taps what shows the text in the list: the button that bears it, or else its row. */
	public static void tapText(AdapterView<?> list, String text) throws InterruptedException {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<>();
			ContentRun.texts(row, texts);
			if (texts.contains(text)) {
				View button = withText(row, text);
				if (button instanceof Button) {
					button.performClick();
				} else {
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
				}
				idle();
				return;
			}
		}
		throw new AssertionError(text + " is not in " + texts(list));
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The position in the list of the cell with that title. */
	public static int position(AdapterView<?> list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View cell = list.getAdapter().getView(i, null, list);
			if (cell instanceof GOListViewCell && title.equals(((GOListViewCell) cell).getTitleView().getText().toString())) {
				return i;
			}
		}
		throw new AssertionError(title + " is not in the list");
	}

	/** Taps the list's row at that position. */
	public static void tap(AdapterView<?> list, int position) throws InterruptedException {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The first column of the rows of a query on the app's schedule database. */
	public static List<String> query(String sql, String... args) {
		List<String> values = new ArrayList<>();
		try (Cursor c = GOSQLiteProvider.getInstance(app()).getDatabase().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}
}
