package com.allevan.android.goevent.modules.photobooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.allevan.android.goevent.AppRun;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.FreshApplication;
import com.allevan.android.goevent.modules.photos.PhotoSendActivity;
import com.ixbetra.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Photo frame (job 25), from its link: the camera screen with the festival's frames, the picture taken in the frame,
 * and its sharing. The camera is a device this host lacks: Robolectric's camera shadow opens, and its picture is a
 * JPEG of one colour (JpegCamera); Android's native graphics make the framed picture from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class, shadows = PhotoFrameTest.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest {

	private Application app;

	/** The device's camera: the picture it takes is a 640x480 JPEG of one colour. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			super.takePicture(shutter, raw, null);
			Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.GREEN);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, data);
			jpeg.onPictureTaken(data.toByteArray(), null);
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
	}

	/**
	 * The camera screen opens the camera under the first frame and switches between the three frames; the picture
	 * taken is saved in its frame and shown for sharing, where the app's own photo gallery is offered.
	 */
	@Test
	public void pictureIsTakenInAFrameAndShared() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity frame = AppRun.open(GOInternalUrlHelper.getIntent(app, "internal://feature/photoframe")).get();
		assertEquals(List.of("Take a picture", "Your gallery"), AppRun.textsOf(frame.findViewById(R.id.fragment)));
		frame.findViewById(R.id.btn_take_picture).performClick();

		Activity take = AppRun.open(AppRun.lastStartedActivity()).get();
		assertSame(PhotoFrameTakeActivity.class, take.getClass());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		View overlay = take.findViewById(R.id.camera_overlay);
		Drawable first = overlay.getBackground();
		assertEquals(View.VISIBLE, take.findViewById(R.id.btn_change_overlay).getVisibility());
		for (int frames = 1; frames <= 3; frames++) {
			take.findViewById(R.id.btn_change_overlay).performClick();
			if (frames < 3) {
				assertNotSame(first, overlay.getBackground());
			}
		}
		assertSame("photoframe_0, _1 and _2, then the first again", first, overlay.getBackground());

		take.findViewById(R.id.btn_take).performClick();
		AppRun.idleFor(2000);
		Intent shareIntent = shadowOf(app).peekNextStartedActivity();
		String path = shareIntent.getStringExtra(PhotoFrameShareActivity.EXTRA_PHOTO_FRAME);
		Bitmap picture = BitmapFactory.decodeFile(path);
		assertEquals("the size of the frame", overlay.getWidth(), picture.getWidth());
		assertEquals(overlay.getHeight(), picture.getHeight());

		Activity share = AppRun.open(AppRun.lastStartedActivity()).get();
		share.findViewById(R.id.btn_share).performClick();
		AppRun.idleFor(2000);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppRun.textsOf(chooser.getWindow().getDecorView()).containsAll(List.of("GOEvent", "Photo gallery")));
		ListView apps = chooser.getListView();
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(PhotoSendActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(path, send.getStringExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH"));
	}

	/** Without the camera permission, the user is told that the photo frame needs it, and no camera is opened. */
	@Test
	public void refusedCameraPermissionIsExplained() throws Exception {
		Activity frame = AppRun.open(GOInternalUrlHelper.getIntent(app, "internal://feature/photoframe")).get();
		frame.findViewById(R.id.btn_take_picture).performClick();
		String[] asked = shadowOf(frame).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.CAMERA, asked[0]);

		frame.onRequestPermissionsResult(shadowOf(frame).getLastRequestedPermission().requestCode, asked,
				new int[] {PackageManager.PERMISSION_DENIED});
		AppRun.idleFor(2000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("This feature needs the camera permission."));
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			assertNull("no camera screen", started.getComponent());
		}
	}
}
