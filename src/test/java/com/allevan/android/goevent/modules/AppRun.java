package com.allevan.android.goevent.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests of the jobs do as the host and as the user: start the activities and services that the app asks
 * for, let the main thread run, read the texts on the screen.
 */
public final class AppRun {

	private AppRun() {
	}

	/** Runs the main thread's tasks, delayed ones too, while background threads finish. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The host starts the activity that the intent names, and shows it. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		settle();
		return activity;
	}

	/** The host starts the activity that the app asked for last. */
	public static Activity startNext() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started");
		}
		return start(next);
	}

	/** The host runs the intent services of the given class that the app started, in order; returns how many. */
	public static int runServices(Class<? extends IntentService> type) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> others = new ArrayList<>();
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				Robolectric.buildIntentService(type, intent).create().handleIntent();
				count++;
			} else {
				others.add(intent);
			}
		}
		for (Intent other : others) {
			app.startService(other);
		}
		settle();
		return count;
	}

	/** The texts that are on the screen, in the order of the view tree. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, true, texts);
		return texts;
	}

	/** The texts of a view that is not on the screen (such as a list's row), in the order of its tree. */
	public static List<String> textsOf(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, false, texts);
		return texts;
	}

	private static void collect(View view, boolean onScreen, List<String> texts) {
		if (onScreen && (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), onScreen, texts);
			}
		}
	}
}
