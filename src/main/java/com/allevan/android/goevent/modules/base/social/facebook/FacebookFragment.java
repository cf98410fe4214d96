/*
 * Shows a configured Facebook page inside the shared web-content fragment. onCreateView lets the
 * base class build the view, keeps the fragment instance across configuration changes, and fills
 * the stateful view's loading and error texts from the text manager. getWebUrl reads
 * "facebook_url" from the config once and caches it. getWebContentViewClient gives the base class
 * a client that keeps facebook.com links inside the web view and passes every other URL to the
 * base client.
 */
package com.allevan.android.goevent.modules.base.social.facebook;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.ixbetra.R;

public class FacebookFragment extends WebContentFragment {

    /**
     * Cached config value; it stays null until the first getWebUrl call fills it.
     */
    private String webUrl;

    /* ******************************************************************* */
    /* Life Cycle                                                          */
    /* ******************************************************************* */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Retaining the instance keeps webUrl cached across rotations, so the config is read once
        // per fragment instance.
        this.setRetainInstance(true);
        GOTextManager textManager = GOTextManager.from(this.getActivity().getApplicationContext());
        // The cast relies on the base layout containing a StatefulView with this id; if it is
        // missing, findViewById returns null and the setters below throw.
        StatefulView statefulView = (StatefulView) result.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(textManager.getString(GOTextManager.StringKey.generic_loading));
        statefulView.setErrorTitle(textManager.getString(GOTextManager.StringKey.generic_error_title));
        statefulView.setErrorSubtitle(textManager.getString(GOTextManager.StringKey.empty_unable_to_load));
        statefulView.setErrorImageResource("design_general_empty");

        return result;
    }

    /* ******************************************************************* */
    /* WebContentFragment                                                  */
    /* ******************************************************************* */

    @Override
    protected String getWebUrl() {

        // Lazy lookup that needs an attached activity, because getActivity() returns null before
        // attach and the chained call would throw.
        if (this.webUrl == null) {
            Context context = this.getActivity().getApplicationContext();
            GOConfigManager config = GOConfigManager.from(context);
            this.webUrl = config.getString("facebook_url");
        }
        return this.webUrl;
    }

    @Override
    protected WebViewClient getWebContentViewClient() {
        // A fresh client is built on each call, so it holds no state between web views.
        return new FacebookContentViewClient();
    }

    protected class FacebookContentViewClient extends WebContentViewClient {

        /* ******************************************************************* */
        /* Life Cycle                                                          */
        /* ******************************************************************* */

        protected FacebookContentViewClient() {
            super();
        }

        /* ******************************************************************* */
        /* WebViewClient                                                       */
        /* ******************************************************************* */

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // Pages on facebook.com stay in this web view.
            if (url.contains("facebook.com")) {
                // Returning false lets the WebView load the URL itself.
                return false;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public String getMetricsViewName() {
        // Fixed screen name under which metrics record this fragment.
        return "/social/facebook/page";
    }
}
