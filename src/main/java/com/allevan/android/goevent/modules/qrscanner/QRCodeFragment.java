/*
 * Shows a help page in a web view with a scan button, and opens links read from QR codes. A tap on
 * the button first goes through the camera permission check. It then tests for a back camera and
 * either shows an alert or starts CaptureActivity for a result with request code 0. When the scan
 * returns OK, contents starting with "http:" or "https:" go to an ACTION_VIEW intent. Any other
 * text, or a link no app can open, shows an error toast. Metrics views and a scan event are sent
 * along the way.
 */
package com.allevan.android.goevent.modules.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.gcframework.util.GCCameraUtils;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.ixbetra.R;

import java.util.Locale;

/**
 * Allows to scan QR codes and decodes the result.
 */
public class QRCodeFragment extends WebContentFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated and null is returned, so neither the button nor
        // the help content is set up.
        View view = null;
        if (container != null) {
            view = inflater.inflate(R.layout.qrcode, container, false);

            final StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
            WebView webView = (WebView) view.findViewById(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // The web view starts hidden while the stateful view shows the loading text; the help
            // HTML is handed to GCHtmlUtils at the end of this method.
            webView.setVisibility(View.GONE);
            webView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
            webView.setWebViewClient(new LocalContentViewClient());

            statefulView.setLoadingText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_loading));
            statefulView.setState(StatefulView.STATE_LOADING);

            Button button = (Button) view.findViewById(R.id.btn_qrcode_scan);
            button.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("qrcode_scan"), null, null, null);
            button.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
            GCViewUtils.setBackground(button, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
            button.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.qrCode_scan));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera check and launch run only inside the permission listener, so
                    // nothing happens until PermissionHelper calls onRequestPermissions.
                    PermissionHelper.with(getActivity()).checkCameraPermission(new PermissionHelper.SimpleRequestPermissionListener() {
                        @Override
                        public void onRequestPermissions() {
                            // Without a back-facing camera, an alert appears whose only OK button
                            // dismisses it; setCancelable(false) means back or outside taps do not
                            // close it.
                            if (!GCCameraUtils.checkCameraAvailable(Camera.CameraInfo.CAMERA_FACING_BACK)) {
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };
                                GOTextManager textManager = GOTextManager.from(getActivity());
                                new AlertDialog.Builder(getActivity()).setCancelable(false)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(textManager.getString(GOTextManager.StringKey.generic_error_title))
                                        .setMessage(textManager.getString(GOTextManager.StringKey.photobooth_cant_connect_camera_android))
                                        .setNeutralButton(textManager.getString(GOTextManager.StringKey.generic_ok), listener).show();
                            } else {
                                try {
                                    // The capture view is reported to metrics before the activity
                                    // is started.
                                    GOMetricsManager.from(getContext()).sendView("/qrcode/capture");
                                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                    // The SCAN_MODE extra asks for QR codes, and request code 0 is
                                    // what onActivityResult matches on.
                                    intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                                    // If the capture activity cannot be started, the exception is
                                    // caught and the tap has no visible effect.
                                    startActivityForResult(intent, 0);
                                } catch (ActivityNotFoundException e) {}
                            }
                        }
                    });
                }
            });

            // The localized qrCode_help string is treated as HTML and prepared with this fragment
            // passed as the receiver.
            String html = GOTextManager.from(getContext()).getString(GOTextManager.StringKey.qrCode_help);
            GCHtmlUtils.startPreparingWebContent(getContext(), html, this);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result for request code 0 is handled, so a cancelled scan sends no metrics
        // and shows no toast.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Handle scan intent
            String contents = intent.getStringExtra("SCAN_RESULT");
            intent.getStringExtra("SCAN_RESULT_FORMAT");

            // The prefix test is case sensitive: a code reading "https:" followed by a path is
            // opened, while plain text such as "hello" shows the unrecognized-code toast.
            if (contents.startsWith("http:") || contents.startsWith("https:")) {
                // The URL goes through the metrics manager's own encoding under "/external/", and
                // Locale.US keeps the format independent of the device locale.
                GOMetricsManager.from(getContext()).sendView(String.format(Locale.US, "/external/%s", GOMetricsManager.encodeUrlTheMetricsWay(contents)));
                Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contents));
                // If no installed app handles the VIEW intent, the same error toast as for
                // non-links is shown.
                try {
                    startActivity(newIntent);
                } catch (ActivityNotFoundException e) {
                    showScanError();
                }
            } else {
                showScanError();
            }
            // The scan event is sent for every OK result, recognized or not, with the raw contents
            // as its label.
            GOMetricsManager.from(getActivity()).sendEvent("entertainment_qrcode", "scan", contents, null);
        }
    }

    /**
     * Shows the unrecognized-code text as a short toast, passing "ERROR_DEFAULT" as the third
     * argument.
     */
    private void showScanError() {
        GOTextManager textManager = GOTextManager.from(getContext());
        GCToastUtils.showShortToast(getContext(), textManager.getString(GOTextManager.StringKey.qrCode_unrecognized_error), "ERROR_DEFAULT");
    }

    @Override
    public String getMetricsViewName() {
        return "/qrcode";
    }
}
