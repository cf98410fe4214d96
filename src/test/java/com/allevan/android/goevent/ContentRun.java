package com.allevan.android.goevent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.editorial.HtmlListFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app run as a user runs it, for the tests of the content jobs: the manifest's launcher started on fresh app
 * singletons with the onboarding gone through, the IntentServices that the screens start run as the device would,
 * the content server on the port that the run reserved, and what the screens show.
 */
public final class ContentRun {

	private ContentRun() { }

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the app again on fresh singletons, its onboarding already gone through, as on a later start. */
	public static void freshApp() throws Exception {
		AppRun.leave();
		app().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).commit();
		app().onCreate();
	}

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

	/** Starts the app and its launcher activity, and runs the main thread until the start is done. */
	public static GOMainMobileActivity launch() throws Exception {
		freshApp();
		return startLauncher();
	}

	/** Starts the launcher activity of the app already created, and runs the main thread until the start is done. */
	public static GOMainMobileActivity startLauncher() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		String launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
				main.setClassName(app(), launcher)).setup().visible().get();
		idle(1000);
		return (GOMainMobileActivity) activity;
	}

	/** Starts the activity of an intent that the app started (a modal screen), and runs its start. */
	public static Activity open(Intent intent) throws Exception {
		assertNotNull("an activity was started", intent);
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().visible().get();
		idle(300);
		return activity;
	}

	/** Opens the page of Infos (left menu) with that title, on the home screen; returns the page's fragment. */
	public static HtmlFragment infosPage(GOMainMobileActivity activity, String title) throws InterruptedException {
		withTag(activity.findViewById(R.id.menu_frame), FeatureHelper.INFOS).performClick();
		tapRow(screen(activity, HtmlListFragment.class).getView().findViewById(android.R.id.list), title);
		return screen(activity, HtmlFragment.class);
	}

	/** Runs the main thread's tasks, delayed ones too, while the loaders work on their threads. */
	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Runs the main thread until the condition holds. */
	public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/**
	 * Runs the IntentServices of these classes that the app started, on this thread (a device runs them on their
	 * own); the other started services are left aside. Returns the intents run.
	 */
	public static List<Intent> runServices(Class<?>... services) throws Exception {
		List<Intent> run = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
			Class<?> service = Class.forName(intent.getComponent().getClassName());
			if (Arrays.asList(services).contains(service)) {
				IntentService created = Robolectric.buildService(service.asSubclass(IntentService.class), intent).create().get();
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(created, intent);
				run.add(intent);
			}
		}
		idle(300);
		return run;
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

	/** The fragment on the screen of an activity: the content of the home, or the one fragment of a modal screen. */
	public static Fragment screen(Activity activity) {
		Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		return fragment != null ? fragment : activity.getFragmentManager().findFragmentById(R.id.fragment);
	}

	/** Waits for the screen of that activity to be a fragment of that class, and returns it. */
	public static <T extends Fragment> T screen(Activity activity, Class<T> type) throws InterruptedException {
		idleUntil(type.getSimpleName(), () -> type.isInstance(screen(activity)) && screen(activity).getView() != null);
		return type.cast(screen(activity));
	}

	/** The view in that tree with that tag (a left menu cell is tagged with its feature). */
	public static View withTag(View view, Object tag) {
		return find(view, v -> tag.equals(v.getTag()));
	}

	/** The view in that tree with that content description (a segment of a tab bar is described by its title). */
	public static View described(View view, String description) {
		return find(view, v -> description.contentEquals(String.valueOf(v.getContentDescription())));
	}

	private static View find(View view, Predicate<View> test) {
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

	/** The texts of each row that the list's adapter makes, one string a row (its texts joined by " | "). */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<>();
			texts(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/** Adds the texts of the view and of the views in it that are not hidden, in the order of the tree. */
	public static void texts(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** Taps the row of the list whose texts hold that text. */
	public static void tapRow(AdapterView<?> list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	/** The HTML that the web view of that fragment was given, once it was given some. */
	public static String webContent(Fragment fragment) throws InterruptedException {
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
