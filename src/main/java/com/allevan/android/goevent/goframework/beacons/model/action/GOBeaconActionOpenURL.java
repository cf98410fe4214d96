package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

/**
 * Opens a url: an internal:// link of the app, or a web page in the browser.
 */
public class GOBeaconActionOpenURL extends GOAbstractBeaconAction {

    @SerializedName("url")
    private String url;

    @Override
    public void launch(Context context, String triggerId) {
        Intent intent = url.startsWith(GOInternalUrlHelper.INTERNAL_URL_PREFIX)
                ? GOInternalUrlHelper.getIntent(context, url)
                : GOIntentHelper.getUrlIntent(context, url);

        if (intent == null) {
            Log.e(GOBeaconActionOpenURL.class.getSimpleName(), "Cannot open " + url + " for trigger " + triggerId);
            return;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        // an internal link must lead somewhere in this app
        return !TextUtils.isEmpty(url)
                && (!url.startsWith(GOInternalUrlHelper.INTERNAL_URL_PREFIX) || GOInternalUrlHelper.isAvailable(context, url));
    }
}
