/*
 * Subclasses the library's barcode capture activity unchanged, under this app's package.
 */
package com.allevan.android.goevent.modules.qrscanner;

public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
