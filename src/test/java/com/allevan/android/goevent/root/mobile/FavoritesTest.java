package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.contentServer;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.listenersOf;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;
import com.allevan.android.goevent.modules.base.favorites.FriendsFavoritesService;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Favourites: the star of an artist's cell, the favourites of the right menu (GOFavoritesFragment), their sharing,
 * and their sync with the user's account once logged in with Facebook.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FavoritesTest {

	private ContentServer server;

	@After
	public void tearDown() throws Exception {
		leave();
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.name");
		if (server != null) {
			server.stop();
		}
	}

	/** Taps the star in the cell of the artist with that title, on the artists list of the home. */
	private static void star(View window, String artist) {
		View cell = shown(window, artist);
		while (!(cell instanceof GOListViewCellFavorite)) {
			cell = (View) cell.getParent();
		}
		((GOListViewCellFavorite) cell).getRightAccessoryLayout().getChildAt(0).performClick();
	}

	/** The day of a show in that format, from the shipped database. */
	private static String day(int showId, GCDateUtils.DateFormat format) throws Exception {
		try (Cursor c = GOSQLiteProvider.getInstance(app()).getDatabase().rawQuery("SELECT date_start FROM Shows WHERE _id = " + showId, null)) {
			c.moveToFirst();
			return GCDateUtils.formatDate(app(), format, new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(c.getString(0)));
		}
	}

	/** A swipe across the row, as a finger does. */
	private static void swipe(View window, View row) {
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float x = at[0] + 20;
		float y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 25, y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + 250, y, 0));
	}

	@Test
	public void starredArtistIsInTheFavoritesToShareOrSwipeAway() throws Exception {
		// a messaging app on the phone
		ComponentName messages = new ComponentName("org.example.messages", "org.example.messages.Compose");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(messages);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(messages, send);
		freshApp(true, false);
		ActivityController<? extends Activity> home = launch();
		View window = home.get().getWindow().getDecorView();
		shown(window, "Menu").performClick();
		idleFor(300);
		shown(window, "Artists").performClick();
		idleUntil("the artists", () -> shown(window, "Maren Holt") != null);

		// the first favourite: the right menu opens on the favourites, with the artist's shows
		star(window, "Maren Holt");
		idleUntil("the favourites", () -> shown(window, "Forest Tent") != null);
		assertTrue(texts(window), texts(window).contains("Favorites\nNotifications\nFriends' favorites\nMaren Holt\nLake Stage\n"
				+ day(102, GCDateUtils.DateFormat.dMMM) + "\n16:00\nMaren Holt\nForest Tent\n" + day(113, GCDateUtils.DateFormat.dMMM)
				+ "\n16:00\nShare\n"));
		idleUntil("the reminders' message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog reminders = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reminders come 15 minutes before your favorite shows.", shadowOf(reminders).getMessage());
		reminders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		shown(window, "Share").performClick();
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Share", chooser.getTitle());
		chooser.clickOnItem(0);
		Intent shared = shadowOf(app()).getNextStartedActivity();
		assertEquals(messages, shared.getComponent());
		assertEquals("My favorites at Samplefest: \n" + day(102, GCDateUtils.DateFormat.EEEdMMM) + "\n\n• Maren Holt (16:00 - 17:00)\n\n"
				+ day(113, GCDateUtils.DateFormat.EEEdMMM) + "\n\n• Maren Holt (16:00 - 17:00) https://storage.example/demoevent_0a1b2c3d/",
				shared.getStringExtra(Intent.EXTRA_TEXT));

		View row = shown(window, "Lake Stage");
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		swipe(window, row);
		idleUntil("no favourite", () -> shown(window, "Tap the star of a show or an artist to add it here.") != null);
		assertTrue(GOFavoriteManager.from(app()).getArtists().isEmpty());

		// closed, the favourites are no longer told of the Facebook user
		home.pause().stop().destroy();
		for (Object listener : listenersOf(GOFacebook.from(app()), "userListeners")) {
			assertFalse(listener instanceof GOFavoritesFragment);
		}
	}

	/** The page of the artist whose favourite row that is, opened by a tap on the row; the texts at its end. */
	private static String pageOf(View window, String title) throws Exception {
		View row = shown(window, title);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Activity page = open(shadowOf(app()).getNextStartedActivity()).get();
		AdapterView<?> items = page.findViewById(android.R.id.list);
		items.setSelection(items.getCount() - 1);
		idleFor(500);
		return texts(page.getWindow().getDecorView());
	}

	/**
	 * Logged in with Facebook from the favourites, the user's favourites merge with those of the account (the
	 * website's), and the pages show the friends' favourites while the user shares them.
	 */
	@Test
	public void facebookLoginSyncsTheFavoritesAndShowsTheFriends() throws Exception {
		System.setProperty("facebook.user.id", "1001");
		System.setProperty("facebook.user.name", "Alex Doe");
		server = contentServer();
		freshApp(true, false);
		GOFavoriteManager.from(app()).edit().addArtist("Maren Holt", 3).commit();
		Activity activity = launch().get();
		View window = activity.getWindow().getDecorView();
		shown(window, "My favorites").performClick();
		idleUntil("the favourites", () -> shown(window, "Sync my favorites") != null);
		assertTrue(shown(window, "Log in with Facebook") != null);

		shown(window, "Sync my favorites").performClick();
		idleUntil("the user", () -> shown(window, "Alex Doe") != null);
		runStartedServices(FavoritesSyncService.class, FriendsFavoritesService.class);
		idleUntil("the account's favourites", () -> shown(window, "The Paper Lanterns") != null);
		assertEquals("[1, 3]", new java.util.TreeSet<>(GOFavoriteManager.from(app()).getArtists()).toString());
		assertTrue(texts(window), texts(window).contains("Alex Doe\n4 favorites\n"));
		CheckBox sharing = (CheckBox) shown(window, "Friends' favorites").getRootView().findViewById(R.id.checkbox_text_check);
		assertTrue(sharing.isEnabled() && sharing.isChecked());
		assertTrue(pageOf(window, "The Paper Lanterns"), pageOf(window, "The Paper Lanterns").contains("Friends who want to go\nSam Rivera\n"));

		sharing.performClick();
		assertFalse(pageOf(window, "The Paper Lanterns").contains("Sam Rivera"));
	}
}
