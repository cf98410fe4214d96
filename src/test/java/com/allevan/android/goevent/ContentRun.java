package com.allevan.android.goevent;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.find;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.rows;
import static com.allevan.android.goevent.AppRun.textsOf;
import static com.allevan.android.goevent.AppRun.withTag;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.editorial.HtmlListFragment;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own screens and data, for the tests of its jobs (AppRun runs the app): its festival database, the
 * fragment that a screen shows, the left menu and the Infos pages, the rows of its lists, the pages of its web views.
 */
public final class ContentRun {

	private ContentRun() { }

	/**
	 * Sets a value of the festival's config (AppConfiguration) in the app's database, null removing it, as an update
	 * of the data would; returns the value it had. The singletons outlive the test: set it back after.
	 */
	public static String config(String key, String value) {
		SQLiteDatabase database = GOSQLiteProvider.getInstance(app()).getDatabase();
		String old = GOConfigManager.from(app()).getString(key);
		database.delete("AppConfiguration", "config_key = ?", new String[] {key});
		if (value != null) {
			ContentValues row = new ContentValues();
			row.put("config_key", key);
			row.put("value", value);
			database.insert("AppConfiguration", null, row);
		}
		GOConfigManager.from(app()).flush(app());
		return old;
	}

	/** Sets a text (Texts, type 0) in the app's database, as config() does a config value; returns the text it had. */
	public static String text(int id, String value) {
		String old = GOTextManager.from(app()).getString(id);
		ContentValues row = new ContentValues();
		row.put("value", value);
		GOSQLiteProvider.getInstance(app()).getDatabase().update("Texts", row, "foreign_id = ? AND type = 0", new String[] {String.valueOf(id)});
		GOTextManager.from(app()).flush(app());
		return old;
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

	/** The fragment on the screen of an activity: the content of the home, or the one fragment of a modal screen. */
	public static Fragment screen(Activity activity) {
		Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		return fragment != null ? fragment : activity.getFragmentManager().findFragmentById(R.id.fragment);
	}

	/** Waits for the screen of that activity to be a fragment of that class, and returns it. */
	public static <T extends Fragment> T screen(Activity activity, Class<T> type) throws Exception {
		idleUntil(type.getSimpleName(), () -> type.isInstance(screen(activity)) && screen(activity).getView() != null);
		return type.cast(screen(activity));
	}

	/** Taps the feature's cell in the left menu of the home; returns the fragment that then fills the content frame. */
	public static <T extends Fragment> T openFromLeftMenu(Activity home, String feature, Class<T> expected) throws Exception {
		View cell = withTag(home.findViewById(R.id.menu_frame), feature);
		assertNotNull("the left menu offers " + feature, cell);
		cell.performClick();
		return screen(home, expected);
	}

	/** Opens the page of Infos (left menu) with that title, on the home; returns the page's fragment. */
	public static HtmlFragment infosPage(Activity home, String title) throws Exception {
		tapRow(openFromLeftMenu(home, FeatureHelper.INFOS, HtmlListFragment.class).getView().findViewById(android.R.id.list), title);
		return screen(home, HtmlFragment.class);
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

	/** The position of the first row of the list that shows that text. */
	public static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (textsOf(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows(list));
	}

	/** Taps the list's row at that position, and runs what the tap started. */
	public static void tapRow(AdapterView<?> list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idleFor(250);
	}

	/** Taps the first row of the list that shows that text. */
	public static void tapRow(AdapterView<?> list, String text) throws Exception {
		tapRow(list, rowOf(list, text));
	}

	/** Taps what shows the text in the list: the button that bears it, or else its row. */
	public static void tapText(AdapterView<?> list, String text) throws Exception {
		int position = rowOf(list, text);
		View button = find(list.getAdapter().getView(position, null, list), v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
		if (button == null) {
			tapRow(list, position);
		} else {
			button.performClick();
			idleFor(250);
		}
	}

	/** The HTML that the web view of that fragment was given, once it was given some. */
	public static String webContent(Fragment fragment) throws Exception {
		WebView webView = fragment.getView().findViewById(R.id.web_view);
		idleUntil("the page's content", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** Follows a link of the page in that fragment's web view, as a tap on it does; false: the web view loads it. */
	public static boolean tapLink(Fragment fragment, String url) {
		WebView webView = fragment.getView().findViewById(R.id.web_view);
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}
}
