package com.ixbetra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.ixbetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app the way Android does, with Robolectric as the host: the Application that the manifest names is
 * created, then the manifest's MAIN/LAUNCHER activity is launched and taken through its start, the first start's
 * onboarding included (each step answered "not now"), and the over-the-air update that its resume asks for. Prints
 * the texts on the screen (and, in brackets, the descriptions of the image buttons), and saves a PNG of the window;
 * then opens the left menu with the menubar's button and does the same.
 *
 * The screen is a common phone's, 360x640 dp.
 * Run: mvn -B -q test -Dtest=StartApp    (PNGs: target/start.png and target/start-leftmenu.png)
 * With the content server: java stubs/contentserver/ContentServer.java target/contentserver 8080 &
 *                          mvn -B -q test -Dtest=StartApp -Dgoevent.server=http://127.0.0.1:8080/
 * Not a test: its name keeps it out of a plain "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
		List<ResolveInfo> launchers = application.getPackageManager().queryIntentActivities(main, 0);
		String launcher = launchers.get(0).activityInfo.name;
		System.out.println("application: " + application.getClass().getName());
		System.out.println("launcher activity: " + launcher);

		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
				main.setClassName(application, launcher)).setup().visible().get();
		View window = activity.getWindow().getDecorView();
		settle(window);
		// The first start shows the onboarding over the home screen: go through it as a user who says "not now".
		for (int step = 1; window.findViewById(R.id.onboarding_container) != null && step <= 10; step++) {
			System.out.println("== onboarding, step " + step);
			StringBuilder texts = new StringBuilder();
			collect(window, texts);
			System.out.print(texts);
			View skip = shown(window, R.id.onboarding_skip_button);
			if (skip == null) {
				// no skip button (the Facebook step): untick its option, then its button goes on
				View box = shown(window, R.id.checkbox_text_check);
				if (box != null && ((CheckBox) box).isChecked()) {
					box.performClick();
				}
				skip = shown(window, R.id.onboarding_cta_button);
			}
			skip.performClick();
			settle(window);
		}
		update(application);
		settle(window);
		show(activity, "home screen", new File("target/start.png"));

		window.findViewById(R.id.leftmenu_button).performClick();
		settle(window);
		show(activity, "left menu", new File("target/start-leftmenu.png"));
		System.out.println("START OK");
	}

	/**
	 * The over-the-air update that the activity's resume asked for: runs the services it started (GOUpdateService,
	 * MapSyncingService) as Android would, each until its background work is done, taps the notification that offers
	 * a map update (which starts the download), and prints the versions of the data that the app then has. The
	 * setting -Dgoevent.server points them at the content server; with it stopped, the shipped data stay.
	 */
	private static void update(Application application) throws Exception {
		runServices(application);
		NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mapOffer = shadowOf(notifications).getNotification(R.id.notification_show_map_fetching);
		if (mapOffer != null) {
			mapOffer.contentIntent.send();
			runServices(application);
		}
		System.out.println("update from " + System.getProperty("goevent.server") + ": schedule v"
				+ GOUpdateService.getCurrentDatabaseVersion(application) + ", images v" + GOUpdateService.getCurrentImagesVersion(application)
				+ ", maps v" + application.getSharedPreferences("goevent", Context.MODE_PRIVATE).getInt(GOUtils.getMapLocalKey(), -1));
	}

	/** Runs the started services of the update, in the order they were started; the OTA broadcast then reaches the screen. */
	private static void runServices(Application application) {
		List<Intent> started = new ArrayList<>(shadowOf(application).getAllStartedServices());
		shadowOf(application).clearStartedServices();
		for (Intent intent : started) {
			String name = intent.getComponent().getClassName();
			Class<? extends IntentService> type = name.equals(GOUpdateService.class.getName()) ? GOUpdateService.class
					: name.equals(MapSyncingService.class.getName()) ? MapSyncingService.class : null;
			if (type != null) {
				IntentService service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
				shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/**
	 * Runs the main thread's tasks, delayed ones too, while the loaders and image loads finish on their threads; and
	 * draws the window now and then, as the screen would, which moves the scroll animations on.
	 */
	static void settle(View window) throws InterruptedException {
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			window.draw(frame);
			Thread.sleep(50);
		}
	}

	private static void show(Activity activity, String title, File png) throws Exception {
		View window = activity.getWindow().getDecorView();
		Fragment content = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		System.out.println("== " + title + " (window " + window.getWidth() + "x" + window.getHeight() + ", content: "
				+ (content == null ? "none" : content.getClass().getSimpleName()) + ")");
		StringBuilder texts = new StringBuilder();
		collect(window, texts);
		System.out.print(texts);

		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** The view of that id that is on the screen (the onboarding pager also holds the pages beside the current one). */
	private static View shown(View view, int id) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the views that are on the screen, in the order of the view tree. */
	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
			texts.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		} else if (view instanceof ImageView && !TextUtils.isEmpty(view.getContentDescription())) {
			texts.append("  [").append(view.getContentDescription()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
