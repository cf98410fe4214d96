package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GOIntentHelper {

    private static String normalizeUrl(String url) throws UnsupportedEncodingException {
        String decodedUrl;
        try {
            decodedUrl = URLDecoder.decode(url, "utf-8");
        } catch (IllegalArgumentException e) {
            // A lone percent sign: the url was not encoded
            decodedUrl = url;
        }

        // Without an http(s) scheme, force the http scheme.
        if (!decodedUrl.startsWith("http://") && !decodedUrl.startsWith("https://")) {
            decodedUrl = "http://" + decodedUrl;
        }

        return decodedUrl;
    }

    /**
     * Complete the url (if necessary), send the Metric for an url clicked, and return the intent to open a browser with the new link.
     */
    public static Intent getUrlIntent(Context context, String url) {
        Intent intent = null;
        try {
            url = normalizeUrl(url);

            GOMetricsManager.sendMetricsForUrlClicked(context, url);

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        catch (UnsupportedEncodingException e) {
            Log.e("GOIntentHelper", "Bad Url", e);
        }

        return intent;
    }

    /**
     * Complete the url (if necessary), send the Metric for an url clicked, and return the fragment intent to open a fragment with the new link.
     */
    public static FeatureHelper.FragmentIntent getUrlFragmentIntent(Context context, String url, boolean firstOpenInWebview) {
        FeatureHelper.FragmentIntent fragmentIntent = null;
        try {
            url = normalizeUrl(url);

            GOMetricsManager.sendMetricsForUrlClicked(context, url);

             Bundle args = new Bundle();
             args.putString("com.allevan.android.goevent.extra.URL", url);
             args.putBoolean("com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW", firstOpenInWebview);

             fragmentIntent = new FeatureHelper.FragmentIntent(HtmlFragment.class, args);
        }
        catch (UnsupportedEncodingException e) {
            Log.e("GOIntentHelper", "Bad Url", e);
        }

        return fragmentIntent;
    }

}
