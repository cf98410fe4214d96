package com.allevan.android.goevent.goframework;

import android.app.Fragment;
import android.os.Bundle;

/**
 * RESULT_DELETED (-2) avoids Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
 */
public interface GOBaseActivity {
    /**
     * Service names matched by GOActivityHandler.getGoeventService. Any other string yields null.
     */
    public static final String AUDIO_SERVICE = "audio";
    public static final String ALERT_SERVICE = "alert";
    public static final String FAVORITE_SERVICE = "favorite";
    public static final String UPDATE_SERVICE = "update";
    public static final String MAP_SERVICE = "map";
    public static final String ACCOUNT_SERVICE = "account";
    public static final String LOCATION_SERVICE = "location";

    // Result code for a deleted item.
    public static final int RESULT_DELETED = -2;

    /** Return the metrics name for this view */
    public abstract String getMetricsViewName();
    
    /** Return {@code true} to draw a background quickly at the start of {@link android.app.Activity#onCreate(android.os.Bundle) onCreate(Bundle)}. */
    public abstract boolean onFastBackgroundDrawingRequested();

    /**
     * Replaces the displayed fragment with one of the given class.
     * 
     * @return The fragment that was added.
     */
    public Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args);

    public Object getGoeventService(String name);
}
