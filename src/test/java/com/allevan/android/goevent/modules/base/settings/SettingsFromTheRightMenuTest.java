package com.allevan.android.goevent.modules.base.settings;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.gcm.GCMPackageHelper;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.net.InetSocketAddress;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.colocator.server.ColocatorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The settings screen, as a user reaches it from the right menu: its preferences read and write what the managers keep
 * in the "goevent" preferences, and a setting that the app acts on when the user comes back: the colocator opt-out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsFromTheRightMenuTest {

	private ColocatorServer server;

	@After
	public void tearDown() throws Exception {
		leave();
		System.clearProperty(CoLocator.ENDPOINT_PROPERTY);
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void colocatorOptOutStopsItOnTheWayBack() throws Exception {
		server = new ColocatorServer(new InetSocketAddress("127.0.0.1", 0));
		server.start();
		idleUntil("the colocator server", () -> server.getPort() > 0);
		System.setProperty(CoLocator.ENDPOINT_PROPERTY, "ws://127.0.0.1:" + server.getPort() + "/socket");
		freshApp(true, true);
		ActivityController<? extends Activity> home = launch();
		View window = home.get().getWindow().getDecorView();
		idleUntil("the colocator's connection", () -> !server.connections().isEmpty());

		shown(window, "My favorites").performClick();
		shown(window, "Settings").performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(SettingsListActivity.class.getName(), open.getComponent().getClassName());
		home.pause().stop();
		ActivityController<SettingsListActivity> settings = open(open);
		ListView list = settings.get().getListView();
		assertTrue(texts(list), texts(list).contains("Turn off friends nearby\nThe app stops looking for friends near you with Bluetooth\n"));

		// the user ticks the opt-out, and goes back to the home
		ListAdapter rows = list.getAdapter();
		Preference optOut = settings.get().findPreference(GOUtils.getColocatorDisable());
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == optOut) {
				list.performItemClick(rows.getView(i, null, list), i, i);
			}
		}
		assertNotNull(CoLocator.instance());
		settings.pause().stop().destroy();
		home.restart().start().resume();
		assertNull(CoLocator.instance());
		idleUntil("the colocator's disconnection", () -> server.connections().isEmpty());
	}

	@Test
	public void reminderDelayAndNotificationsAreSetFromTheSettings() throws Exception {
		freshApp(true, false);
		View window = launch().get().getWindow().getDecorView();
		shown(window, "My favorites").performClick();
		shown(window, "Settings").performClick();
		SettingsListActivity activity = (SettingsListActivity) open(lastStartedActivity()).get();
		SharedPreferences prefs = app().getSharedPreferences("goevent", Context.MODE_PRIVATE);

		// the reminder delay: one choice per delay of Constants, the default one chosen; a choice is kept in milliseconds
		ListPreference alertTime = (ListPreference) activity.findPreference(GOUtils.getAlertTimeKey());
		assertEquals("Favorites", alertTime.getTitle());
		assertEquals("the title of its dialog too", "Favorites", alertTime.getDialogTitle());
		assertEquals("Language", ((ListPreference) activity.findPreference(GOUtils.getLanguage())).getDialogTitle());
		assertEquals(Constants.ALERT_TIME_BEFORE_CHOICES.length, alertTime.getEntries().length);
		assertEquals("No reminder", alertTime.getEntries()[0]);
		assertEquals(Constants.ALERT_TIME_BEFORE_CHOICE_DEFAULT, Constants.ALERT_TIME_BEFORE_CHOICES[Integer.parseInt(alertTime.getValue())]);
		alertTime.getOnPreferenceChangeListener().onPreferenceChange(alertTime, "1");
		assertEquals(Constants.ALERT_TIME_BEFORE_CHOICES[1], prefs.getLong(GOUtils.getAlertTimeKey(), 0));
		assertEquals(Constants.ALERT_TIME_BEFORE_CHOICES[1], GOAlertManager.from(app()).getAlertTimeBefore());

		// push notifications: on by default; turned off, the device is unregistered from the alerts back-end
		CheckBoxPreference notification = (CheckBoxPreference) activity.findPreference(GOUtils.getNotification());
		assertEquals("Notifications", notification.getTitle());
		assertTrue(notification.isChecked());
		assertTrue(texts(activity.getListView()).contains("Notifications\nYou receive the festival news\n"));
		while (shadowOf(app()).getNextStartedService() != null) {
			// the services that the app's start asked for
		}
		notification.setChecked(false);
		assertEquals(false, prefs.getBoolean(GOUtils.getNotification(), true));
		idleFor(100);
		assertTrue(texts(activity.getListView()).contains("Notifications\nYou do not receive the festival news\n"));
		Intent unregister = shadowOf(app()).getNextStartedService();
		assertEquals(GOGCMRegistrationService.class.getName(), unregister.getComponent().getClassName());
		assertEquals(GCMPackageHelper.getActionUnregisterIntentName(app()), unregister.getAction());
	}
}
