/*
 * Shows one push notification as HTML in a WebView, built from the fragment's argument bundle.
 * onCreateView checks the GCM type: type 1 passes title, formatted date, body and button link into
 * getWebContent, and any other type passes only the title. getWebContent builds an HTML fragment
 * and hands it to GCHtmlUtils to become a styled page. getMetricsViewName derives an analytics
 * path from the provider and id arguments. The arguments must be set before onCreateView runs,
 * since every branch reads them.
 */
package com.allevan.android.goevent.modules.richpush;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.ixbetra.R;

import java.util.Date;
import java.util.Locale;

public class RichPushFragment extends GOFragment {

	/**
	 * Argument keys. EXTRA_DATE is read as a long in epoch milliseconds and EXTRA_GCM_TYPE as an
	 * int, and all the others as strings.
	 */
	public static final String EXTRA_MESSAGE = "com.allevan.android.goevent.extra.EXTRA_MESSAGE";
	public static final String EXTRA_DATE = "com.allevan.android.goevent.extra.DATE";
	public static final String EXTRA_BODY = "com.allevan.android.goevent.extra.EXTRA_BODY";
	public static final String EXTRA_BUTTON_LABEL = "com.allevan.android.goevent.extra.EXTRA_BUTTON_LABEL";
	public static final String EXTRA_BUTTON_URL = "com.allevan.android.goevent.extra.EXTRA_BUTTON_URL";
	public static final String EXTRA_GCM_TYPE = "com.allevan.android.goevent.extra.GCM_TYPE";
	public static final String EXTRA_GCM_ID = "com.allevan.android.goevent.extra.GCM_ID";
	public static final String EXTRA_PROVIDER = "com.allevan.android.goevent.extra.PROVIDER";
	
	private boolean contentLoaded = false;
	/**
	 * Compared against clicked URLs in GcmContentWebClient to detect the "more" button.
	 */
	private String moreUrl = null;
	
	public RichPushFragment() {
		super();
	}
	
	/**
	 * Title, date, link and label are HTML-encoded, but body is inserted as raw HTML. An empty or
	 * null date, body or moreIntentUri produces an empty string, so that block is left out
	 * entirely; for example, a null moreIntentUri means no button is rendered.
	 */
	protected String getWebContent(String title, String date, String body, String moreIntentUri, String buttonLabel) {
		
		// The fallback label comes from localized text, and it only shows when moreIntentUri is
		// non-empty.
		if (buttonLabel == null || buttonLabel.isEmpty()) {

			buttonLabel = GOTextManager.from(getContext()).getString(GOTextManager.StringKey.pushNotification_button);
		}
		
		final String content = String.format("<h1>%1$s</h1>"
				+ "%2$s"
				+ "%3$s"
				+ "%4$s",
				htmlEncode(title),
				TextUtils.isEmpty(date) ? "" : String.format(Locale.US, "<p class=\"date\">%1$s</p>", htmlEncode(date)),
				TextUtils.isEmpty(body) ? "" : body,
				TextUtils.isEmpty(moreIntentUri) ? "" : String.format(Locale.US, "<div style=\"text-align: center;\"><p><a class=\"button info\" href=\"%1$s\">%2$s</a></p></div>", htmlEncode(moreIntentUri), htmlEncode(buttonLabel)));
		
		// The remaining strings are the same color key names that RssFragment resolves through
		// GCHtmlUtils.htmlColor.
		return GCHtmlUtils.getPreparedWebContent(getContext(), 
				content, 
				"application_general_background", 
				"text", 
				"text_link", 
				"text_pressed", 
				"button_text", 
				"button_background", 
				"button_text_pressed", 
				"button_background_pressed", 
				"list_cell_title", 
				"list_cell_text");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.richpush_web_view, container, false);


		// Only type 1 gets date, body and button, and the other branch renders the title alone.
		if (isAlert()) {

			WebView webView = (WebView)view.findViewById(R.id.alert_content);

			webView.setWebViewClient(new GOHtmlContentWebClient());
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// The button URL is kept if GOInternalUrlHelper reports it available, or else if
			// GOHtmlContentWebClient accepts it as another link. Otherwise it becomes null, which
			// drops the button. A missing EXTRA_DATE reads as 0 from Bundle.getLong, so the epoch
			// instant is formatted.
			webView.loadDataWithBaseURL(null, 
					getWebContent(getArguments().getString(EXTRA_MESSAGE), 
							GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEEdMMMMyyyyHHmm, new Date(getArguments().getLong(EXTRA_DATE))),  
							getArguments().getString(EXTRA_BODY), 
							GOInternalUrlHelper.isAvailable(getContext(), getArguments().getString(EXTRA_BUTTON_URL)) ? 
									getArguments().getString(EXTRA_BUTTON_URL) :
									GOHtmlContentWebClient.isOtherLinkAvailable(getArguments().getString(EXTRA_BUTTON_URL)) ?
									getArguments().getString(EXTRA_BUTTON_URL) :
									null, 
							getArguments().getString(EXTRA_BUTTON_LABEL)), "text/html", "utf-8", null);
			webView.setVisibility(View.VISIBLE);
		} else {

			WebView webView = (WebView)view.findViewById(R.id.alert_content);

			webView.setWebViewClient(new GOHtmlContentWebClient());
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// The nulls make getWebContent omit the date, body and button blocks.
			webView.loadDataWithBaseURL(null, 
					getWebContent(getArguments().getString(EXTRA_MESSAGE), 
							null,
							null,
							null,
							null), "text/html", "utf-8", null);
			webView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private boolean isAlert() {

		// Bundle.getInt returns 0 when the key is absent, so a missing type counts as non-alert.
		return getArguments().getInt(EXTRA_GCM_TYPE) == 1;
	}

	private static String htmlEncode(String text) {

		// Keeps null as null instead of passing it to TextUtils.htmlEncode.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	@Override
	public String getMetricsViewName() {
		
		// Without arguments there is no provider or id, so a fixed name is reported. With provider
		// "gcm" and id "42", the result is "/notifications/gcm/42".
		if (getArguments() == null) {
		
			return "NO_ANALYTICS";
		}
		
		return String.format(Locale.US, "/notifications/%s/%s", getArguments().getString(EXTRA_PROVIDER), getArguments().getString(EXTRA_GCM_ID));
	}

	/**
	 * Sends a "more_clic" metrics event when the loaded URL equals moreUrl, then defers to the
	 * base client. The getActivity check skips the event once the fragment is detached.
	 */
	public class GcmContentWebClient extends GOHtmlContentWebClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
			if (getActivity() != null && url != null && url.equals(moreUrl)) {
				
				GOMetricsManager.from(getActivity()).sendEvent("feature_pushinfos", "more_clic", url, null);
			}
			
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
