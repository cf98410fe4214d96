package com.allevan.android.goevent.modules.qrscanner;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.ContentRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.ixbetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerTest {

	/**
	 * From the games page's link, the scanner screen shows its help and its button. With no back camera the button says
	 * so; with one it starts the camera scanner, whose web address result opens in the browser, and any other result is
	 * reported as not recognized.
	 */
	@Test
	public void scanOpensTheScannedWebAddress() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		Activity activity = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/qrcode")).get();
		QRCodeFragment fragment = (QRCodeFragment) screen(activity);
		ShadowWebView help = shadowOf((WebView) fragment.getView().findViewById(R.id.web_view));
		assertTrue(help.getLastLoadDataWithBaseURL().data.contains("Ask at the info point by the north gate."));
		Button scan = (Button) fragment.getView().findViewById(R.id.btn_qrcode_scan);
		assertEquals("Scan a QR code", scan.getText().toString());

		shadowOf(activity).clearNextStartedActivities();
		scan.performClick();
		assertEquals("The camera could not be opened", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		scan.performClick();
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		assertEquals("QR_CODE_MODE", capture.getStringExtra("SCAN_MODE"));

		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent()
				.putExtra("SCAN_RESULT", "https://storage.example/demoevent_0a1b2c3d/wristband.html").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://storage.example/demoevent_0a1b2c3d/wristband.html"), browser.getData());

		shadowOf(activity).clearNextStartedActivities();
		scan.performClick();
		capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "WRISTBAND-0042"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("This QR code was not recognized", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
	}
}
