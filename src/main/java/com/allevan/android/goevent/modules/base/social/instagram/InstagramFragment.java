package com.allevan.android.goevent.modules.base.social.instagram;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.ixbetra.R;

import java.net.URISyntaxException;

public class InstagramFragment extends WebContentFragment {

    /**
     * The log tag is that feature class's simple name, shared by all instances.
     */
    private static final String logTag = Config_Android.Features.Instagram.class.getSimpleName();
    private String webUrl;

    /* ******************************************************************* */
    /* Life Cycle                                                          */
    /* ******************************************************************* */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Retaining the instance keeps webUrl cached across rotations.
        this.setRetainInstance(true);
        GOTextManager textManager = GOTextManager.from(this.getActivity().getApplicationContext());
        // The cast relies on the base layout providing a StatefulView with this id.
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

        // Lazy lookup that needs an attached activity, since getActivity() is null before attach.
        if (this.webUrl == null) {
            Context context = this.getActivity().getApplicationContext();
            GOConfigManager config = GOConfigManager.from(context);
            this.webUrl = config.getString("instagram_url");
        }
        return this.webUrl;
    }

    @Override
    protected WebViewClient getWebContentViewClient() {
        // Returns the nested client below, which holds the Instagram routing rules.
        return new FacebookContentViewClient();
    }

    /**
     * The client routes Instagram links. Its result decides whether the WebView loads a URL
     * (false) or the host has handled it (true).
     */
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

            // Instagram pages stay in this web view; intent:// links open the installed app if there is one.
            boolean result = false;
            // Both domains are matched by substring. Matching URLs never reach the base client, so
            // they load in place unless the intent branch below launches an app.
            if (url.contains("instagram.com") || url.contains("statigr.am")) {
                if (url.startsWith("intent://")) {
                    try {
                        Context context = webView.getContext();
                        Intent intent = new Intent();
                        // parseUri turns an intent URI into an Intent. A malformed URI throws
                        // URISyntaxException and lands in the catch with result still false.
                        intent = intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Adding BROWSABLE and clearing the component and selector means only
                            // activities that accept browsable intents can match, not an explicit
                            // target named in the link.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // Loading stops before the handler lookup, whether or not an app is
                            // found.
                            webView.stopLoading();
                            PackageManager packageManager = context.getPackageManager();
                            // With MATCH_DEFAULT_ONLY, resolveActivity returns null when no
                            // installed activity takes the intent. startActivity is then skipped,
                            // so no ActivityNotFoundException is raised.
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                context.startActivity(intent);
                                // True tells the WebView the host handled this URL.
                                result = true;
                            }
                        }
                    } catch (URISyntaxException e) {
                        Log.e(logTag, "Unable to open instagram app");
                    }
                }
            } else {
                // URLs on other domains get the base client's default handling.
                result = super.shouldOverrideUrlLoading(webView, url);
            }

            return result;
        }
    }

    @Override
    public String getMetricsViewName() {
        // Fixed screen name under which metrics record this fragment.
        return "/social/instagram/page";
    }
}
