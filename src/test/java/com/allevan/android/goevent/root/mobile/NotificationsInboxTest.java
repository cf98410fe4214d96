package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.contentServer;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.gcm.GOGCMIntentService;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.settings.SettingsListActivity;
import com.allevan.android.goevent.modules.richpush.RichPushFragment;
import com.google.android.gcm.GCMRegistrar;
import com.ixbetra.R;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The inbox of the right menu (GONotificationsListFragment) and the rich push page (RichPushFragment), whose content
 * comes from the alerts of the content server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class NotificationsInboxTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		freshApp(true, false);
		server = contentServer();
	}

	@After
	public void tearDown() throws Exception {
		leave();
		server.stop();
	}

	/** A push message from GCM, as the device hands it to the app. */
	private static void push(String id, String message, String type) throws Exception {
		app().sendBroadcast(new Intent(GCMRegistrar.INTENT_FROM_GCM_MESSAGE).setPackage(app().getPackageName())
				.addCategory(app().getPackageName()).putExtra("id", id).putExtra("message", message).putExtra("type", type));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices(GOGCMIntentService.class);
	}

	/** The page that the app opened as a modal activity, with what its web view shows. */
	private static String openedPage() throws Exception {
		Intent modal = shadowOf(app()).getNextStartedActivity();
		assertEquals(GOOneFragmentActivity.class.getName(), modal.getComponent().getClassName());
		Activity page = open(modal).get();
		assertTrue(page.getFragmentManager().findFragmentById(R.id.fragment) instanceof RichPushFragment);
		WebView web = page.findViewById(R.id.alert_content);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static ListView inbox(Activity activity) {
		View window = activity.getWindow().getDecorView();
		shown(window, "My favorites").performClick();
		shown(window, "Notifications").performClick();
		return (ListView) shown(window, "Notifications").getRootView().findViewById(android.R.id.list);
	}

	@Test
	public void richPushShowsItsPageFromTheAlertAndFromTheInbox() throws Exception {
		Activity activity = launch().get();

		push("12", "Line-up change", "1");
		idleUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nova Kinetic moves to the Main Stage", shadowOf(alert).getTitle());
		assertEquals("See more", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String page = openedPage();
		assertTrue(page, page.contains("<h1>Nova Kinetic moves to the Main Stage</h1>"));
		assertTrue(page, page.contains("<p>Because of the wind, tonight's set of Nova Kinetic is on the Main Stage.</p>"));
		assertTrue(page, page.contains("<a class=\"button info\" href=\"internal://artist/2\">See Nova Kinetic</a>"));

		ListView inbox = inbox(activity);
		idleUntil("the inbox", () -> inbox.isShown());
		assertTrue(texts(inbox), texts(inbox).endsWith("Nova Kinetic moves to the Main Stage\n"));
		inbox.performItemClick(inbox.getChildAt(0), 0, 0);
		assertTrue(openedPage().contains("<h1>Nova Kinetic moves to the Main Stage</h1>"));
	}

	/**
	 * Off in the settings, the empty inbox says so and links to the settings. A simple message is listed with no page
	 * to open; a rich one whose content the server doesn't have is not kept, one whose content it has opens.
	 */
	@Test
	public void inboxListsWhatArrivedAndSaysWhenNotificationsAreOff() throws Exception {
		app().getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getNotification(), false).commit();
		Activity activity = launch().get();
		ListView inbox = inbox(activity);
		View window = activity.getWindow().getDecorView();
		idleUntil("the inbox", () -> shown(window, "Notifications are off") != null);
		TextView settingsLink = (TextView) shown(window, "Turn them on in the settings.");
		((Spanned) settingsLink.getText()).getSpans(0, settingsLink.length(), ClickableSpan.class)[0].onClick(settingsLink);
		assertEquals(SettingsListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		app().getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getNotification(), true).commit();
		push("21", "Gates open at 6pm", "0");
		push("13", "Not on the server", "1");
		idleUntil("the inbox", () -> inbox.isShown());
		idleFor(500);
		assertEquals(1, inbox.getAdapter().getCount());
		assertTrue(texts(inbox), texts(inbox).endsWith("Gates open at 6pm\n"));
		assertFalse(inbox.getChildAt(0).isEnabled());
		inbox.performItemClick(inbox.getChildAt(0), 0, 0);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// a rich message that comes next takes a row of the list again: it opens
		push("12", "Line-up change", "1");
		idleUntil("the rich message", () -> inbox.getAdapter().getCount() == 2);
		idleFor(500);
		for (int i = 0; i < inbox.getChildCount(); i++) {
			assertEquals(texts(inbox.getChildAt(i)), texts(inbox.getChildAt(i)).contains("Nova Kinetic"), inbox.getChildAt(i).isEnabled());
		}
	}

	/** A tap on a simple message in the status bar opens the home on the inbox, where the message is read. */
	@Test
	public void statusBarMessageOpensTheInbox() throws Exception {
		push("22", "Last call at the bars", "0");
		List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertTrue(GONotificationManager.from(app()).getNotificationsList().get(0).isUnread());

		GOMainMobileActivity activity = (GOMainMobileActivity) open(tap).get();
		idleFor(500);
		assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
		ViewPager tabs = activity.findViewById(R.id.pager);
		assertEquals(1, tabs.getCurrentItem());
		assertFalse(GONotificationManager.from(app()).getNotificationsList().get(0).isUnread());
	}
}
