package com.allevan.android.goevent.goframework.gcm;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Push messages: what GCM sends reaches GOGCMIntentService through the GCM receiver that the manifest declares, and
 * becomes a notification of GONotificationManager; a new registration id goes on to GOGCMRegistrationService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {

	@After
	public void tearDown() throws Exception {
		leave();
	}

	/** What GCM hands the app: the broadcast goes to the receiver, which starts the app's GCM service; that runs it. */
	private void deliverFromGCM(Intent broadcast) throws Exception {
		broadcast.setPackage(app().getPackageName()).addCategory(app().getPackageName());
		app().sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runStartedServices(GOGCMIntentService.class));
	}

	private Intent pushMessage(String id, String message, String type) {
		return new Intent(GCMRegistrar.INTENT_FROM_GCM_MESSAGE).putExtra("id", id).putExtra("message", message).putExtra("type", type);
	}

	@Test
	public void pushMessageBecomesANotification() throws Exception {
		deliverFromGCM(pushMessage("7", "Gates open at 6pm", "0"));

		List<AbsNotification> inbox = GONotificationManager.from(app()).getNotificationsList();
		assertEquals(1, inbox.size());
		assertEquals("7", inbox.get(0).getId());
		assertEquals("Gates open at 6pm", inbox.get(0).getTitle());

		// the app is in the background: a status bar notification that opens the home on this message
		List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Gates open at 6pm", shadowOf(shown.get(0)).getContentText());
		Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(GOMainMobileActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("7", opened.getStringExtra(GONotificationManager.EXTRA_NOTIFICATION_ID));
	}

	@Test
	public void noNotificationOnceTheUserTurnedThemOffOrOfAnUnknownType() throws Exception {
		deliverFromGCM(pushMessage("8", "No type", null));
		app().getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getNotification(), false).commit();
		deliverFromGCM(pushMessage("9", "Last call", "0"));

		assertTrue(GONotificationManager.from(app()).getNotificationsList().isEmpty());
		assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	/** As GoeventApplication.initGCM does on a device with no registration id yet. */
	@Test
	public void newRegistrationIdIsHandedToTheRegistrationService() throws Exception {
		GCMRegistrar.checkManifest(app());
		assertEquals("", GCMRegistrar.getRegistrationId(app()));
		GCMExtendedRegistrar.register(app());
		String registrationId = GCMRegistrar.getRegistrationId(app());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runStartedServices(GOGCMIntentService.class));

		Intent registration = shadowOf(app()).getNextStartedService();
		assertEquals(GOGCMRegistrationService.class.getName(), registration.getComponent().getClassName());
		assertEquals(GCMPackageHelper.getActionRegisterIntentName(app()), registration.getAction());
		assertEquals(registrationId, registration.getStringExtra(GOGCMRegistrationService.EXTRA_REGISTRATION_ID));
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
