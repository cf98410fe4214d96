/*
 * Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.CaptureActivity, a camera barcode scanner: a
 * device that this host does not have. The app only extends it (modules.qrscanner.CaptureActivity) and starts it for a
 * result; this plain activity opens, scans nothing, and on Back finishes with RESULT_CANCELED, as the real one does
 * when no code was scanned.
 * (The served aar, 3.3.0 and later, is not used: its resources differ from those the given com.ixbetra.R names, it
 * pulls com.google.zxing:core and support-v4 25.3.1 over the app's 23.2.1, and its camera cannot run here.)
 */
package com.journeyapps.barcodescanner;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
