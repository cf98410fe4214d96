package com.allevan.android.goevent.modules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;
import com.ixbetra.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The shipped info page "Games and more" (Text 5002) links the games with internal:// URLs. A tap on such a link in
 * an info page's web view goes through the app's GOHtmlContentWebClient, which opens what GOInternalUrlHelper makes of it.
 */
public final class GamesPage {

	private GamesPage() {
	}

	/** Taps the page's link to that internal URL and starts the activity it opens; returns its controller. */
	public static ActivityController<? extends GCOneFragmentActivity> open(String link) {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		String html = GOTextManager.from(page).getString(5002, 4, page);
		assertTrue(html, html.contains("href=\"" + link + "\""));

		new GOHtmlContentWebClient().shouldOverrideUrlLoading(new WebView(page), link);
		Intent intent = shadowOf(page).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends GCOneFragmentActivity> activity = (Class<? extends GCOneFragmentActivity>) classOf(intent);
		ActivityController<? extends GCOneFragmentActivity> controller = Robolectric.buildActivity(activity, intent).setup().visible();
		settle(100);
		return controller;
	}

	/** Lets that many milliseconds pass on the main thread, frame by frame (the view animations move on). */
	public static void settle(long millis) {
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** The fragment that the one-fragment activity shows. */
	public static Fragment fragment(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.fragment);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
