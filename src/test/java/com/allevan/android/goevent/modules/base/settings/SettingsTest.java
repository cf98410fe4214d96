package com.allevan.android.goevent.modules.base.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.gcm.GCMPackageHelper;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screen: its preferences read and write what the managers keep in the "goevent" preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (Class<?> manager : new Class<?>[] {GOSQLiteProvider.class, GOUpdateManager.class, GOLocaleManager.class,
				GOTextManager.class, GOAlertManager.class}) {
			Field instance = manager.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Test
	public void reminderDelayAndNotificationsAreSetFromTheSettings() {
		SettingsListActivity activity = Robolectric.buildActivity(SettingsListActivity.class).setup().get();
		SharedPreferences prefs = app.getSharedPreferences("goevent", Context.MODE_PRIVATE);

		// the reminder delay: one choice per delay of Constants, the default one chosen; a choice is kept in milliseconds
		ListPreference alertTime = (ListPreference) activity.findPreference(GOUtils.getAlertTimeKey());
		assertEquals("Favorites", alertTime.getTitle());
		assertEquals(Constants.ALERT_TIME_BEFORE_CHOICES.length, alertTime.getEntries().length);
		assertEquals("No reminder", alertTime.getEntries()[0]);
		assertEquals(Constants.ALERT_TIME_BEFORE_CHOICE_DEFAULT, Constants.ALERT_TIME_BEFORE_CHOICES[Integer.parseInt(alertTime.getValue())]);
		alertTime.getOnPreferenceChangeListener().onPreferenceChange(alertTime, "1");
		assertEquals(Constants.ALERT_TIME_BEFORE_CHOICES[1], prefs.getLong(GOUtils.getAlertTimeKey(), 0));
		assertEquals(Constants.ALERT_TIME_BEFORE_CHOICES[1], GOAlertManager.from(app).getAlertTimeBefore());

		// push notifications: on by default; turned off, the device is unregistered from the alerts back-end
		CheckBoxPreference notification = (CheckBoxPreference) activity.findPreference(GOUtils.getNotification());
		assertEquals("Notifications", notification.getTitle());
		assertTrue(notification.isChecked());
		while (shadowOf(app).getNextStartedService() != null) {
			// the services that the screen's start asked for
		}
		notification.setChecked(false);
		assertEquals(false, prefs.getBoolean(GOUtils.getNotification(), true));
		Intent unregister = shadowOf(app).getNextStartedService();
		assertEquals(GOGCMRegistrationService.class.getName(), unregister.getComponent().getClassName());
		assertEquals(GCMPackageHelper.getActionUnregisterIntentName(app), unregister.getAction());
	}
}
