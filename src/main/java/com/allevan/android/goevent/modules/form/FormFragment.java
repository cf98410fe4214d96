/*
 * Web fragment that loads a form page whose URL is built from GOWebServiceUtils.FORM_PATH_GET and
 * the current language. It supplies its own error, loading and metrics texts, and uses a
 * KeepDomainInWebViewContentViewClient as its web view client.
 */
package com.allevan.android.goevent.modules.form;

import android.webkit.WebViewClient;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import java.util.Locale;

public class FormFragment extends WebContentFragment {

    private String webUrl;

    public String getWebErrorTitle() {
        return GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_no_internet_connection);
    }

    public String getWebErrorSubtitle() {
        return GOTextManager.from(getContext()).getString(GOTextManager.StringKey.form_error_subtitle);
    }

    public String getWebErrorImageResourceId() {
        return "design_general_empty";
    }

    public String getWebLoadingText() {
        return GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_loading);
    }

    @Override
    protected String getWebUrl() {
        // The URL is built once and cached, so a language change after the first call does not
        // change it. The pattern's second argument is always an empty string.
        if (webUrl == null)
            webUrl = String.format(Locale.US, GOWebServiceUtils.FORM_PATH_GET, GOLocaleManager.from(getContext()).getLanguage(), "");

        return webUrl;
    }

    @Override
    protected WebViewClient getWebContentViewClient() {
        return new KeepDomainInWebViewContentViewClient();
    }

    @Override
    public String getMetricsViewName() {
        // Always reports /form/1.
        return String.format(Locale.US, "/form/%d", 1);
    }
}
