/*
 * Lists package names of third-party apps that the share and launch code looks for, and checks
 * whether a given package is installed. TWITTER_APPS groups ten of these names into one read-only
 * list, built once when the class loads.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GOApps {

	public static final String FACEBOOK = "com.facebook.katana";
	public static final String PLUME = "com.levelup.touiteur";
	public static final String PLUME_PREMIUM = "com.levelup.touiteurpremium";
	public static final String SEESMIC = "com.seesmic";
	public static final String TWEET_DECK = "com.thedeck.android.app";
	public static final String TWEET_CASTER = "com.handmark.tweetcaster";
	public static final String TWIDROID = "com.twidroid";
	public static final String TWITTER = "com.twitter.android";
	public static final String FALCON_PRO = "com.jv.falcon.pro";
	public static final String CARBON = "com.dotsandlines.carbon";
	public static final String TALON = "com.klinker.android.twitter";

    public static final String SPOTIFY = "com.spotify.music";
    public static final String RDIO = "com.rdio.android.ui";

    /**
     * Built during class initialisation. The String constants above are compile-time constants, so
     * they are already set when buildTwitterApps runs.
     */
    public static final List<String> TWITTER_APPS = buildTwitterApps();

	private GOApps() {
		super();
	}

	private static List<String> buildTwitterApps() {
		List<String> apps = new ArrayList<>();
		apps.add(PLUME);
		apps.add(PLUME_PREMIUM);
		apps.add(SEESMIC);
		apps.add(TWEET_DECK);
		apps.add(TWEET_CASTER);
		apps.add(TWIDROID);
		apps.add(TWITTER);
		apps.add(FALCON_PRO);
		apps.add(CARBON);
		apps.add(TALON);
		// Read-only, so callers sharing the static list cannot change it.
		return Collections.unmodifiableList(apps);
	}

    /**
     * Only NameNotFoundException is treated as "not installed"; other exceptions reach the caller.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = info != null;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }

}
