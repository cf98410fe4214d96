/*
 * Sends every link tapped in a WebView out of the view. In-app links go through
 * GOInternalUrlHelper, phone, sms and mail links go to the matching system handlers, and web links
 * go to an external browser. A metric is sent for each, and a toast is shown when no app can
 * handle the intent. For the support address, the mail is pre-filled with a subject and a body
 * describing the device, app and data versions.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.Locale;

public class GOHtmlContentWebClient extends WebViewClient {

	public static final String SUPPORT_MAIL = "support@app.example";
	public static final String ANDROID_SUBJECT = "%s (Android)";

	/**
	 * The placeholders, in order: manufacturer, model, device, OS release, build display, app
	 * version name, framework version, then the data fragment from GOAppInfo.getDataVersion.
	 */
	public static final String SUPPORT_MAIL_CONTENT = "<br /><br />--<br />%s %s (%s) - %s (%s)<br />App: %s<br />goevent: %s<br />%s";

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Context context = view.getContext();

		// Set when a specific event metric has already been sent for this url
		boolean urlLoaded = false;
		// An internal link takes priority and skips all of the scheme handling and metrics below.
		Intent intent = GOInternalUrlHelper.getIntent(context, url);
		if (intent == null) {
			if (url.startsWith("tel:")) {
				GOMetricsManager.from(context).sendEvent("external_phone", "open", url, null);
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				urlLoaded = true;
			}
			else if (url.startsWith("sms:")) {
				GOMetricsManager.from(context).sendEvent("external_sms", "open", url, null);
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				urlLoaded = true;
			}
			else if (url.startsWith("mailto:")) {
				urlLoaded = true;
				// The address must match exactly, so a mailto link with a query or different
				// letter case takes the plain branch.
				if (url.substring("mailto:".length()).equals(SUPPORT_MAIL)) {
					// A project name of "Expo" gives the subject "Expo (Android)".
					String subject = String.format(Locale.US, ANDROID_SUBJECT, GOTextManager.from(context).getString(GOTextManager.StringKey.project_name));

					// Empty build fields print as "#", and Html.fromHtml turns the br tags into
					// line breaks in the Spanned body.
					Spanned text = Html.fromHtml(String.format(Locale.US,
							SUPPORT_MAIL_CONTENT,
							TextUtils.isEmpty(android.os.Build.MANUFACTURER) ? "#" : android.os.Build.MANUFACTURER,
							TextUtils.isEmpty(android.os.Build.MODEL) ? "#" : android.os.Build.MODEL,
							TextUtils.isEmpty(android.os.Build.DEVICE) ? "#" : android.os.Build.DEVICE,
							TextUtils.isEmpty(android.os.Build.VERSION.RELEASE) ? "#" : android.os.Build.VERSION.RELEASE,
							TextUtils.isEmpty(android.os.Build.DISPLAY) ? "#" : android.os.Build.DISPLAY,
							GOAppInfo.getProjectVersionName(context),
							GOAppInfo.getProductVersionName(),
							GOAppInfo.getDataVersion(context)));
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, text);
				}
				else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}

				GOMetricsManager.from(context).sendEvent("external_email", "open", url, null);
			}
			else {
				// Any other scheme leaves intent null, so the link is dropped without opening
				// anything.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}
			}

			// tel, sms and mailto links have already sent their own event, so only web links get
			// the view metric.
			if (!urlLoaded) {
				if (intent != null) {
					GOMetricsManager.from(context).sendView(String.format(Locale.US, "/external/%s", GOMetricsManager.encodeUrlTheMetricsWay(url)));
				}
			}
		}

		if (intent != null) {
			try {
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				GCToastUtils.showShortToast(context, GOTextManager.from(context).getString(GOTextManager.StringKey.generic_error_title), "ERROR_DEFAULT");
			}
		}

		// Always true, so the WebView never loads any link itself, including links with unhandled
		// schemes.
		return true;
	}

	/**
	 * Matches the schemes that shouldOverrideUrlLoading opens externally, leaving out internal
	 * links.
	 */
	public static boolean isOtherLinkAvailable(String url) {
		return url != null && (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:") || url.startsWith("http:") || url.startsWith("https:"));
	}
}
