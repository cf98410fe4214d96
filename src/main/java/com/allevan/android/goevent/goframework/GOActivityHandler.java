/*
 * Holds behavior to run from an activity's lifecycle and navigation callbacks. On create it may
 * paint a quick window background, and on start it sends a metrics view. On resume it refreshes
 * the update, map, location and account managers, and on stop it pushes account changes. Pause and
 * the startActivity methods play the slide transitions for intents flagged as modal.
 * getGoeventService maps the GOBaseActivity service names to managers obtained through each
 * class's from(activity), and the lifecycle methods use it themselves.
 */
package com.allevan.android.goevent.goframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOPubManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.root.GoeventApplication;
import com.ixbetra.R;

public class GOActivityHandler {

    @SuppressWarnings("unused")
	private static final String LOG_TAG = GOActivityHandler.class.getSimpleName();
    /**
     * This is set to null in onDestroy when the activity is finishing. Any later call that uses it
     * would then throw a NullPointerException.
     */
    private Activity activity;

	/**
	 * Rejecting null here lets every later callback use the activity without checking it.
	 */
	public GOActivityHandler(Activity activity) {
        if (activity == null)
            throw new NullPointerException("activity cannot be null");

        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        GOBaseActivity baseActivity = null;

        // Activities that don't implement GOBaseActivity skip the fast background entirely.
        if (activity instanceof GOBaseActivity) {
            baseActivity = (GOBaseActivity) activity;
        }

        // Draw the fast background
        if (baseActivity != null && baseActivity.onFastBackgroundDrawingRequested()) {
            GOBackground.setBackground(activity);
        }
    }

    public void onContentChanged() {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The cast requires the application to be a GoeventApplication.
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing home instance in the task and closes
                // the activities above it.
                Class homeActivityClass = ((GoeventApplication) activity.getApplication()).getHomeActivityClass();
                if (homeActivityClass != null && !homeActivityClass.equals(activity.getClass())) {
                    Intent upIntent = new Intent(activity, homeActivityClass);
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(upIntent);
                    
                }
                // Home counts as handled even when nothing was started, because there is no home
                // class or this already is the home activity. The press is consumed either way,
                // and every other item returns false.
                handled = true;
                break;
        }

        return handled;
    }


    public void onStart() {
    	// Unlike onCreate, this casts without checking, so onStart requires an activity that
    	// implements GOBaseActivity.
    	String metricsViewName = ((GOBaseActivity)activity).getMetricsViewName();
    	// If there is a metrics name defined AND this metrics name does not equal
    	// "NO_ANALYTICS" send view with metrics manager 
        if (!TextUtils.isEmpty(metricsViewName) && !"NO_ANALYTICS".equals(metricsViewName)) {
        	GOMetricsManager.from(activity).sendView(metricsViewName);
        }
    }

    public void onStop() {
        // On stop the account manager gets the no-argument update(), while onResume calls
        // update(false).
        GOAccountManager accountManager = (GOAccountManager) getGoeventService(GOBaseActivity.ACCOUNT_SERVICE);
        if (accountManager != null) {
            accountManager.update();
        }
    }

    /**
     * Only a finishing activity is released. When the activity is destroyed without finishing, for
     * example on a configuration change, the reference is kept.
     */
    public void onDestroy() {
        // help the GC to collect the activity
        if (activity.isFinishing()) {
            activity = null;
        }
    }

    public void onResume() {
        GOUpdateManager um = (GOUpdateManager) getGoeventService(GOBaseActivity.UPDATE_SERVICE);
        if (um != null) {
            um.update();
        }

        GOMapManager mapManager = (GOMapManager) getGoeventService(GOBaseActivity.MAP_SERVICE);
        if (mapManager != null) {
            mapManager.update();
        }

        // The location manager is used only when the app holds location permission; without it,
        // this step is skipped.
        if (GOAppInfo.hasPermissionToLocation(activity)) {
            GOLocationManager locationManager = (GOLocationManager) getGoeventService(GOBaseActivity.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.updateUserMetricPosition();
            }
        }
        
        GOAccountManager am = (GOAccountManager) getGoeventService(GOBaseActivity.ACCOUNT_SERVICE);
        if (am != null) {
            am.update(false);
        }
        
        // Metrics resume runs last and always, because GOMetricsManager.from is called directly
        // instead of through getGoeventService and its null check.
        GOMetricsManager.from(activity).onResume();
    }


    public void onPause() {
    	
    	String pubName = "";
        if (!TextUtils.isEmpty(pubName)) {
        	GOPubManager.from(activity).checkUpdate();
        }
        
        // An activity opened with the PRESENT_AS_MODAL extra leaves by sliding out to the bottom,
        // the reverse of the push-in-from-bottom applied in startActivity.
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
	        activity.overridePendingTransition(R.anim.stay_fixed, R.anim.push_out_to_bottom);
        }
    }

    /**
     * Always reports the search request as handled.
     */
    public boolean onSearchRequested() {
        return true;
    }

    /**
     * This does not launch the intent. It only sets the transition and, when BLUR_BACKGROUND is
     * set, copies the current screen, so the caller must still start the activity itself. A null
     * intent does nothing.
     */
    public void startActivity(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
                activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
            }
            
            if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
            	GCBlurEffectUtils.copyCurrentScreen(activity);
            }
        }
    }
    
    /**
     * Performs the same preparation as startActivity for the result-returning path, and likewise
     * does not start anything.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
    	if (intent != null) {
    		if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
    			activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
    		}
    		
    		if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
    			GCBlurEffectUtils.copyCurrentScreen(activity);
    		}
    	}
    }

    /**
     * Each comparison puts the constant on the left, so a null or unknown name matches nothing and
     * returns null. A known name calls from(activity) anew on every lookup.
     */
    public Object getGoeventService(String name) {
        return  GOBaseActivity.AUDIO_SERVICE.equals(name) ? GOAudioManager.from(activity) :
                GOBaseActivity.ALERT_SERVICE.equals(name) ? GOAlertManager.from(activity) :
                GOBaseActivity.FAVORITE_SERVICE.equals(name) ? GOFavoriteManager.from(activity) :
                GOBaseActivity.UPDATE_SERVICE.equals(name) ? GOUpdateManager.from(activity) :
                GOBaseActivity.MAP_SERVICE.equals(name) ? GOMapManager.from(activity) :
                GOBaseActivity.ACCOUNT_SERVICE.equals(name) ? GOAccountManager.from(activity) :
                GOBaseActivity.LOCATION_SERVICE.equals(name) ? GOLocationManager.from(activity) : null;
    }
}
