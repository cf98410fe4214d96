/*
 * Static helpers that read application metadata from the package manager, text resources and
 * shared preferences. Version lookups swallow failures and fall back to a default or to null. The
 * location permission is checked once and kept in a static field for the life of the process.
 * getDataVersion assembles a short HTML fragment describing the installed data versions.
 */
package com.allevan.android.goevent.goframework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;

public class GOAppInfo {

    /**
     * Integer.MIN_VALUE marks "not yet checked", distinct from PERMISSION_GRANTED (0) and
     * PERMISSION_DENIED (-1).
     */
    private static int locationPermissionState = Integer.MIN_VALUE;

    private GOAppInfo() {
        super();
    }

    public static int getApplicationVersionCode(Context context, int defaultVersionCode) {
        int versionCode = defaultVersionCode;
        // Any failure, including a missing package, leaves the caller's default in place.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        }
        catch (Exception e) {
        }
        return versionCode;
    }

    public static String getProjectVersionName(Context context) {
        // Stays null if the package lookup fails, so callers must accept a null name.
        String versionName = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        }
        catch (Exception e) {
        }
        return versionName;
    }

    public static String getProductVersionName() {
        return Build.GOEVENT_VERSION;
    }

    public static String getApplicationUrl(Context context) {
        return getApplicationUrl(context, false);
    }

    public static String getApplicationUrl(Context context, boolean full) {
        return GOTextManager.from(context).getString(GOTextManager.StringKey.project_url);
    }

    public static String getApplicationMarketAppUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    /**
     * Beware, this value is cached, so don't revoke permission while the application is running, except if you don't care about this information.
     */
    public static boolean hasPermissionToLocation(Context context) {
        boolean permission = false;
        // A null context returns false without reading or filling the cache.
        if (context != null) {
            if (locationPermissionState == Integer.MIN_VALUE) {
                if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionState = PackageManager.PERMISSION_GRANTED;
                }
                else {
                    locationPermissionState = PackageManager.PERMISSION_DENIED;
                }
            }
            if (locationPermissionState == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            }
        }
        return permission;
    }

    public static String getDataVersion(Context context) {
        StringBuilder builder = new StringBuilder();

        // The result looks like "S:12 - I:7 - M:-1<br />", where -1 means no map version was
        // stored under the map key.
        builder.append("S:").append(GOUpdateManager.from(context).getCurrentDatabaseVersion());
        builder.append(" - ").append("I:").append(GOUpdateManager.from(context).getCurrentImagesVersion());
        builder.append(" - ").append("M:").append(context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getInt(GOUtils.getMapLocalKey(), -1));
        if (!TextUtils.isEmpty("")) {
            builder.append("<br />").append("P:").append(context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getString(GOUtils.getPubKey(), "-"));
        }

        builder.append("<br />");

        return builder.toString();
    }

}
