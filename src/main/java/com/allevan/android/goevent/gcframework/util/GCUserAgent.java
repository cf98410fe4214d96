/*
 * Builds an identifying string from the app name, the package version name and the Android
 * release, in the form name/version(Android release).
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;

import com.ixbetra.R;

public class GCUserAgent {

    private GCUserAgent() {

    }

    public static String buildFromContext(Context context) {
        StringBuilder b = new StringBuilder();

        String appName = context.getString(R.string.app_name);
        if (TextUtils.isEmpty(appName))
            appName = "Unknown";

        // Html.toHtml escapes markup characters in the name, and trim drops the whitespace around
        // the generated markup.
        b.append(Html.toHtml(new SpannableString(appName)).trim())
                .append("/");

        String version = null;
        // A failed lookup leaves version null, which StringBuilder appends as the text null.
        try {
            PackageInfo pInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            0);
            version = pInfo.versionName;
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(version)) {

        }

        b.append(version).append("(Android ");

        // Falls back to Unknown so the parenthesised part is never empty.
        String androidVersion = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(androidVersion)) {
            androidVersion = "Unknown";
        }

        b.append(androidVersion).append(")");

        return b.toString();
    }
}
