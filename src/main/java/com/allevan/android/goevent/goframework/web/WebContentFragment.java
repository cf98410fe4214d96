package com.allevan.android.goevent.goframework.web;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.ixbetra.R;

/**
 * Fragment able to display raw content (string, images, etc.)
 * using a {{WebView}}. The content can also be provided from
 * either raw HTML (a string) or an URL referencing remote
 * resources.<br/>
 * <br/>
 * The overridable methods are: <br/>
 * {{@link #getWebContent()}},
 * {{@link #getWebUrl()}},
 * {{@link #getWebContentViewClient()}},
 * {{@link #getWebChromeClient()}},<br/>
 * {{@link #configureWebViewSettings(WebSettings)}}
 */
public class WebContentFragment extends GOFragment implements GCHtmlUtils.OnPrepareWebContentListener {

    ////////////
    //// ATTRIBUTES

    public static final String ARGS_CONTENT = "com.allevan.android.goevent.extra.CONTENT";
    public static final String ARGS_FIRST_LOAD_IN_WEBVIEW = "com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW";
    public static final String ARGS_METRIC_VIEW = "com.allevan.android.goevent.extra.METRIC_VIEW";
    public static final String ARGS_URL = "com.allevan.android.goevent.extra.URL";

    private Boolean firstLoadInWebView = false;

    ////////////
    //// CONSTRUCTORS

    public WebContentFragment() {
        super();
    }

    ////////////
    //// OVERRIDDEN METHODS

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is created and no loading
        // starts.
        if (container == null) {
            return null;
        }

        final View view = inflate(inflater, R.layout.go_web_view_fragment, container);

        final WebView vWebView = (WebView) view.findViewById(R.id.web_view);
        configureWebViewSettings(vWebView.getSettings());
        vWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The WebView stays hidden behind the StatefulView's loading state until a client's
        // onPageFinished makes it visible.
        vWebView.setVisibility(View.INVISIBLE);
        vWebView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        // A null chrome client, which is the default, leaves the WebView's own chrome client in
        // place.
        final WebChromeClient webChromeClient = getWebChromeClient();
        if (webChromeClient != null) {
            vWebView.setWebChromeClient(webChromeClient);
        }

        final StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_loading));
        statefulView.setState(StatefulView.STATE_LOADING);

        // A URL takes precedence: getWebContent is consulted only when getWebUrl returns null.
        final String url = getWebUrl();
        if (url != null) {
            statefulView.setErrorTitle(GOTextManager.from(getActivity().getApplicationContext()).getString(GOTextManager.StringKey.generic_error_title));
            statefulView.setErrorSubtitle(GOTextManager.from(getActivity().getApplicationContext()).getString(GOTextManager.StringKey.empty_unable_to_load));
            // This must be read before loadUrl, because WebContentViewClient uses it to keep
            // navigations inside the WebView until the first page finishes.
            firstLoadInWebView = getArguments() != null && getArguments().getBoolean(ARGS_FIRST_LOAD_IN_WEBVIEW, false);
            // With no network, nothing is loaded and the error state is shown straight away.
            if (GCNetworkUtils.isNetworkAvailable(getContext())) {
                vWebView.setWebViewClient(getWebContentViewClient());
                vWebView.loadUrl(url);
            } else {
                statefulView.setState(StatefulView.STATE_ERROR);
            }
        } else {
            final String content = getWebContent();
            // Null or empty content shows the "coming soon" empty state instead.
            if (!TextUtils.isEmpty(content)) {
                vWebView.setWebViewClient(new LocalContentViewClient());
                // The prepared HTML comes back through onWebContentPrepared(String), which loads
                // it.
                GCHtmlUtils.startPreparingWebContent(getContext(), content, this);
            } else {
                statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_coming_soon));
                statefulView.setEmptyImageResource("design_general_empty");
                statefulView.setState(StatefulView.STATE_EMPTY);
            }
        }

        return view;
    }

    @Override
    public String getMetricsViewName() {
        // Without arguments the name is the fixed "NO_ANALYTICS". With arguments but no
        // ARGS_METRIC_VIEW it is null.
        return getArguments() == null ? "NO_ANALYTICS" :
                getArguments().getString(ARGS_METRIC_VIEW);
    }

    ////////////
    //// PROTECTED METHODS

    /**
     * Called within {{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}} method, must
     * be used in order to set up the web view settings to be used. By default, we only enable
     * JavaScript.
     *
     * @param settings Settings to be set.
     */
    protected void configureWebViewSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    /**
     * Overridable method used to set the content of the webView. By default,
     * it tries to retrieve and return the {{ARGS_CONTENT}} argument.
     *
     * @return String containing content to be displayed in the webView.
     * @see {{GCHtmlUtils.startPreparingWebContent}}
     */
    protected String getWebContent() {
        return getArguments() == null ? null : getArguments().getString(ARGS_CONTENT);
    }

    /**
     * Overridable method used to set the URL of the webView's content by returning
     * an URL address. By default, it tries to retrieve and return the {{ARGS_URL}}
     * argument.
     *
     * @return String containing the URL to be loaded by the webView.
     * @see {{getWebContentViewClient}}
     */
    protected String getWebUrl() {
        return getArguments() == null ? null : getArguments().getString(ARGS_URL);
    }

    /**
     * Overridable method used to set up the web view client to be used by default.
     * By default, we use {{WebContentViewClient}}, inheriting from {{WebViewClient}}.
     *
     * @return Web View Client to be used.
     */
    protected WebViewClient getWebContentViewClient() {
        return new WebContentViewClient();
    }

    /**
     * Overridable method used to set up the web chrome client to be used.
     * By default, we return null.
     *
     * @return Web Chrome Client to be used.
     */
    protected WebChromeClient getWebChromeClient() {
        return null;
    }

    ////////////
    //// OVERRIDDEN METHODS

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the WebView has history. Returning false lets the caller
        // handle it.
        if (getView() != null) {
            final WebView vWebView = (WebView) getView().findViewById(R.id.web_view);
            if (vWebView.canGoBack()) {
                vWebView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onWebContentPrepared(String content) {
        // If the view is already gone when preparation completes, the content is dropped.
        final View view = getView();
        if (view != null) {
            final WebView vWebView = (WebView) view.findViewById(R.id.web_view);
            // Inline content is loaded with no base URL, as UTF-8 HTML.
            vWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    /**
     * Default WebViewClient used to simply load the provided URL in current webView.
     * Can be extended or replaced by another client when creation process starts,
     * within relevant method of generating the web view.
     *
     * @see {{WebContentFragment.onCreateView()}}.
     */
    public class WebContentViewClient extends WebViewClient {

        protected WebContentViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the flag is not set, every navigation opens an external intent and the WebView
            // stays on its page. If no activity can handle the URL, the click is silently dropped.
            if (!firstLoadInWebView) {
                try {
                    startActivity(GOIntentHelper.getUrlIntent(getContext(), url));
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (getView() != null) {
                final StatefulView vStatefulView = (StatefulView) getView().findViewById(R.id.stateful_view);
                vStatefulView.setState(StatefulView.STATE_NONE);
                getView().findViewById(R.id.web_view).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.web_view).requestFocus();
                // Once the first page is done, later link clicks go to external intents.
                firstLoadInWebView = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures switch to the error state. Sub-resource errors are ignored.
            if (getView() != null && request.isForMainFrame()) {
                final StatefulView vStatefulView = (StatefulView) getView().findViewById(R.id.stateful_view);
                vStatefulView.setState(StatefulView.STATE_ERROR);
                getView().findViewById(R.id.web_view).setVisibility(View.INVISIBLE);
                final WebView vWebView = (WebView) getView().findViewById(R.id.web_view);
                // Detaching the client stops later callbacks, so onPageFinished cannot show the
                // WebView over the error state.
                vWebView.setWebViewClient(null);
            }
        }
    }

    /**
     * Client to be used in order to keep navigation in current web view if
     * the target URL starts with the original URL.
     */
    @SuppressWarnings("unused")
    public class KeepDomainInWebViewContentViewClient extends WebContentViewClient {

        public KeepDomainInWebViewContentViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs starting with the fragment's URL stay in the WebView. Any other URL follows the
            // parent rule.
            return (url != null && url.startsWith(getWebUrl())) ? false : super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Client for inline HTML. Unlike WebContentViewClient, it never reads or resets
     * firstLoadInWebView.
     */
    public class LocalContentViewClient extends GOHtmlContentWebClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (getView() != null) {
                final StatefulView vStatefulView = (StatefulView) getView().findViewById(R.id.stateful_view);
                vStatefulView.setState(StatefulView.STATE_NONE);
                getView().findViewById(R.id.web_view).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.web_view).requestFocus();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (getView() != null && request.isForMainFrame()) {
                final StatefulView vStatefulView = (StatefulView) getView().findViewById(R.id.stateful_view);
                vStatefulView.setState(StatefulView.STATE_ERROR);
                getView().findViewById(R.id.web_view).setVisibility(View.INVISIBLE);
                final WebView vWebView = (WebView) getView().findViewById(R.id.web_view);
                vWebView.setWebViewClient(null);
            }
        }
    }
}
