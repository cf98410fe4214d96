/*
 * Shows HTML terms of use in a WebView and ends the host activity with RESULT_OK or
 * RESULT_CANCELED, depending on which button is pressed. onCreateView hides the WebView behind a
 * loading StatefulView and asks GCHtmlUtils to prepare the ARGS_CONTENT HTML. The prepared HTML
 * arrives in onWebContentPrepared and is loaded into the WebView. LocalContentViewClient then
 * shows the page once loading finishes, or switches to the error state if loading fails.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;
import com.ixbetra.R;

import java.util.Locale;

/**
 * The fragment used by the Photos Module to show the terms of use and let the user accept or
 * decline them
 *
 */
public class TermsOfUseFragment extends GOFragment implements
        GCHtmlUtils.OnPrepareWebContentListener {

    /**
     * Argument to set the HTML content of the Terms of Use.
     */
    public static final String ARGS_CONTENT = "com.allevan.android.goevent.extra.CONTENT";

    /**
     * The id of the album
     */
    public static final String ARGS_ALBUMS_ID = "com.allevan.android.goevent.extra.ALBUMS_ID";

    /**
     * Looks up the views through getView on every callback and does nothing once the fragment has
     * no view.
     */
    protected class LocalContentViewClient extends GOHtmlContentWebClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (getView() != null) {
                ((StatefulView) getView().findViewById(R.id.stateful_view))
                        .setState(StatefulView.STATE_NONE);
                getView().findViewById(R.id.web_view).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.web_view).requestFocus();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // On a load error, the client is removed from the WebView so that later page callbacks
            // from it cannot switch the error state back to showing content.
            if (getView() != null) {
                ((StatefulView) getView().findViewById(R.id.stateful_view))
                        .setState(StatefulView.STATE_ERROR);
                getView().findViewById(R.id.web_view).setVisibility(View.GONE);
                ((WebView) getView().findViewById(R.id.web_view)).setWebViewClient(null);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no view, so onWebContentPrepared and the web client
        // callbacks skip all view work.
        if (container == null)
            return null;

        final View root = inflater.inflate(R.layout.terms_of_use, container, false);
        final GOTextManager textManager = GOTextManager.from(getContext());

        WebView webView;
        webView = ((WebView) root.findViewById(R.id.web_view));
        // JavaScript is enabled so that scripts inside the supplied HTML can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The WebView stays hidden until onPageFinished, so the loading state is shown instead of
        // a blank page.
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(GOColorManager.from(getContext()).getColor(
                "application_general_background"));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new LocalContentViewClient());

        // The prepared HTML is delivered to onWebContentPrepared through this listener, not
        // returned here.
        GCHtmlUtils.startPreparingWebContent(getContext(),
                getArguments().getString(ARGS_CONTENT), this);
        StatefulView stateFullView = ((StatefulView) root.findViewById(R.id.stateful_view));
        stateFullView.setLoadingText(GOTextManager.from(getContext()).getString(
                GOTextManager.StringKey.generic_loading));
        stateFullView.setState(StatefulView.STATE_LOADING);

        final Button validateButton = (Button) root.findViewById(R.id.button_validate);
        validateButton
                .setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(
                validateButton,
                GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        validateButton.setText(textManager.getString(GOTextManager.StringKey.generic_ok));
        validateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_OK tells the activity that started this screen that the terms were
                // accepted.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        final Button cancelButton = (Button) root.findViewById(R.id.button_cancel);
        cancelButton
                .setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(
                cancelButton,
                GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        cancelButton.setText(textManager.getString(GOTextManager.StringKey.generic_cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_CANCELED tells the caller the terms were declined; the same code reaches
                // the caller if the activity closes without a button press.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        final View toolbar = root.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(GOColorManager.from(getContext()).getColor("toolbar_background"));
        return root;
    }

    @Override
    public void onWebContentPrepared(String webContent) {
        final View view = getView();

        if (view != null) {
            WebView webView = (WebView) view.findViewById(R.id.web_view);
            // With a null base URL, relative links and resources in the HTML have no base to
            // resolve against; the string is loaded as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);
        }
    }

    @Override
    public String getMetricsViewName() {
        // For example, album id "abc" gives "/media/album/abc/terms-of-use", and a fragment with
        // no arguments reports "NO_ANALYTICS".
        return getArguments() == null ? "NO_ANALYTICS" : String.format(Locale.US, "/media/album/%s/terms-of-use", getArguments().getString(ARGS_ALBUMS_ID));
    }
}
