package com.ixbetra.start;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.idleFor;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.AppRun.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.ixbetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, with Robolectric as the host: the Application that the manifest names is
 * created, then the manifest's MAIN/LAUNCHER activity is launched and taken through its start, the first start's
 * onboarding included (each step answered "not now"), and the over-the-air update that its resume asks for. Prints
 * the texts on the screen (and, in brackets, the descriptions of the image buttons), and saves a PNG of the window;
 * then opens the left menu with the menubar's button and does the same. The host's part is AppRun's, as in the tests.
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
		System.out.println("application: " + app().getClass().getName());
		Activity activity = launch().get();
		System.out.println("launcher activity: " + activity.getClass().getName());
		View window = activity.getWindow().getDecorView();
		idleFor(2000);
		// The first start shows the onboarding over the home screen: go through it as a user who says "not now".
		for (int step = 1; window.findViewById(R.id.onboarding_container) != null && step <= 10; step++) {
			System.out.println("== onboarding, step " + step);
			System.out.print(texts(window).replaceAll("(?m)^", "  "));
			View skip = shown(window, v -> v.getId() == R.id.onboarding_skip_button);
			if (skip == null) {
				// no skip button (the Facebook step): untick its option, then its button goes on
				View box = shown(window, v -> v.getId() == R.id.checkbox_text_check);
				if (box != null && ((CheckBox) box).isChecked()) {
					box.performClick();
				}
				skip = shown(window, v -> v.getId() == R.id.onboarding_cta_button);
			}
			skip.performClick();
			idleFor(2000);
		}
		update();
		idleFor(2000);
		show(activity, "home screen", new File("target/start.png"));

		window.findViewById(R.id.leftmenu_button).performClick();
		idleFor(2000);
		show(activity, "left menu", new File("target/start-leftmenu.png"));
		System.out.println("START OK");
	}

	/**
	 * The over-the-air update that the activity's resume asked for: runs the services it started (GOUpdateService,
	 * MapSyncingService) as Android would, taps the notification that offers a map update (which starts the download),
	 * and prints the versions of the data that the app then has. The setting -Dgoevent.server points them at the
	 * content server; with it stopped, the shipped data stay.
	 */
	private static void update() throws Exception {
		runStartedServices(GOUpdateService.class, MapSyncingService.class);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mapOffer = shadowOf(notifications).getNotification(R.id.notification_show_map_fetching);
		if (mapOffer != null) {
			mapOffer.contentIntent.send();
			runStartedServices(MapSyncingService.class);
		}
		System.out.println("update from " + System.getProperty("goevent.server") + ": schedule v"
				+ GOUpdateService.getCurrentDatabaseVersion(app()) + ", images v" + GOUpdateService.getCurrentImagesVersion(app())
				+ ", maps v" + app().getSharedPreferences("goevent", Context.MODE_PRIVATE).getInt(GOUtils.getMapLocalKey(), -1));
	}

	private static void show(Activity activity, String title, File png) throws Exception {
		View window = activity.getWindow().getDecorView();
		Fragment content = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		System.out.println("== " + title + " (window " + window.getWidth() + "x" + window.getHeight() + ", content: "
				+ (content == null ? "none" : content.getClass().getSimpleName()) + ")");
		System.out.print(texts(window).replaceAll("(?m)^", "  "));

		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
