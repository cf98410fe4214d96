package com.ixbetra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, with Robolectric as the host: the Application that the manifest names is
 * created, then the manifest's MAIN/LAUNCHER activity is launched and taken through its start. Prints the texts on
 * the screen (and, in brackets, the descriptions of the image buttons), and saves a PNG of the window; then opens the
 * left menu with the menubar's button and does the same.
 *
 * Run: mvn -B -q test -Dtest=StartApp    (PNGs: target/start.png and target/start-leftmenu.png)
 * Not a test: its name keeps it out of a plain "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		settle();
		show(activity, "home screen", new File("target/start.png"));

		View menuButton = activity.getWindow().getDecorView().findViewById(R.id.leftmenu_button);
		menuButton.performClick();
		settle();
		show(activity, "left menu", new File("target/start-leftmenu.png"));
		System.out.println("START OK");
	}

	/** Runs the main thread's tasks, delayed ones too, while the loaders and image loads finish on their threads. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
