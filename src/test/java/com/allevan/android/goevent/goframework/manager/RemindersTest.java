package com.allevan.android.goevent.goframework.manager;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.provider.ScheduleContract;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Reminders: the shows of the favourites get an alarm, set the chosen delay before they start; the alarm becomes a
 * notification that opens the favourite's page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RemindersTest {

	@After
	public void tearDown() throws Exception {
		leave();
	}

	/** Maren Holt (artist 3) plays on the first day (show 102, over by now) and on the last one (show 113). */
	private static final int MAREN_HOLT = 3;

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static List<Notification> statusBar() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** When the show starts, in milliseconds, from the shipped database. */
	private static long start(int showId) throws Exception {
		try (Cursor c = GOSQLiteProvider.getInstance(app()).getDatabase().rawQuery(
				"SELECT date_start || ' ' || time_start FROM Shows WHERE _id = " + showId, null)) {
			c.moveToFirst();
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(c.getString(0)).getTime();
		}
	}

	private static void favorite(int artistId, boolean on) {
		// what the star of the artist's cell does
		GOFavoriteManager.Editor editor = GOFavoriteManager.from(app()).edit();
		if (on) {
			editor.addArtist("Maren Holt", artistId);
		} else {
			editor.removeArtist("Maren Holt", artistId);
		}
		editor.commit();
	}

	@Test
	public void favoriteShowGetsAReminderThatOpensItsArtist() throws Exception {
		freshApp(true, false);
		launch().pause().stop();
		favorite(MAREN_HOLT, true);

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(start(113) - 15 * 60 * 1000, alarm.triggerAtTime);

		// the alarm goes off while the app is in the background
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, statusBar().size());
		long hours = (long) Math.ceil((start(113) - System.currentTimeMillis()) / 3600000.0);
		assertEquals("Maren Holt starts in " + hours + " hours", shadowOf(statusBar().get(0)).getContentText());

		// its tap opens the home, which opens the artist's page
		Intent tap = shadowOf(statusBar().get(0).contentIntent).getSavedIntent();
		open(tap);
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(ArtistDetailFragment.class, page.getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
		Bundle args = page.getBundleExtra("com.allevan.android.goevent.activity.EXTRA_ARGS");
		assertEquals(MAREN_HOLT, args.getInt(GODetailsIntent.EXTRA_GOEVENT_ID));
		assertEquals(2, args.getInt(GODetailsIntent.EXTRA_GOEVENT_TYPE));
	}

	/** The delay chosen in the settings moves the alarms; "No reminder" and a removed favourite drop them. */
	@Test
	public void delayChoiceMovesOrDropsTheAlarms() throws Exception {
		freshApp(true, false);
		favorite(MAREN_HOLT, true);
		GOAlertManager.from(app()).setAlertTimeBeforeIndex(4);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(start(113) - 60 * 60 * 1000, alarms().getScheduledAlarms().get(0).triggerAtTime);

		GOAlertManager.from(app()).setAlertTimeBeforeIndex(0);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		GOAlertManager.from(app()).setAlertTimeBeforeIndex(1);
		assertEquals(start(113) - 5 * 60 * 1000, alarms().getScheduledAlarms().get(0).triggerAtTime);
		favorite(MAREN_HOLT, false);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	/** What an alarm hands the app for a show. */
	private static void alarmFor(int showId) {
		app().sendBroadcast(new Intent(app(), AlertReceiver.class).setData(
				ContentUris.withAppendedId(ScheduleContract.Shows.CONTENT_URI, showId)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A reminder comes for a show yet to start, even with the push messages turned off; none comes for a show that
	 * has started, nor once the user chose "No reminder".
	 */
	@Test
	public void reminderOnlyForAShowAheadWhileRemindersAreOn() throws Exception {
		freshApp(true, false);
		app().getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getNotification(), false).commit();
		alarmFor(102);
		assertTrue(statusBar().isEmpty());
		alarmFor(113);
		assertEquals(1, statusBar().size());
		assertTrue(shadowOf(statusBar().get(0)).getContentText().toString().startsWith("Maren Holt starts in "));

		GOAlertManager.from(app()).setAlertTimeBeforeIndex(0);
		alarmFor(113);
		assertEquals(1, statusBar().size());
	}
}
