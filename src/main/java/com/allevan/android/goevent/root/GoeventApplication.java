/*
 * Runs one-time startup work for the process: it compares the version code saved in the "goevent"
 * preferences with the installed one to decide what old data to wipe. It then creates the app's
 * managers into a list that flushManagers walks in insertion order. It also binds the audio
 * service, clears the user session and starts push-notification registration before saving the new
 * version code. Because the version is written last, a process that dies earlier in onCreate
 * repeats the update cleanup on its next start.
 */
package com.allevan.android.goevent.root;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.allevan.android.goevent.goframework.gcm.GCMExtendedRegistrar;
import com.allevan.android.goevent.goframework.gcm.GCMPackageHelper;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOPubManager;
import com.allevan.android.goevent.goframework.manager.GOResourceManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOTutorialManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.provider.FeedDatabase;
import com.allevan.android.goevent.goframework.provider.MultimediaDatabase;
import com.allevan.android.goevent.goframework.provider.UserDataDatabase;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

import greendroid.app.GDApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class GoeventApplication extends GDApplication {

    private final static String logTag = GoeventApplication.class.getSimpleName();

    /**
     * Holds every manager created in onCreate, in creation order; flushManagers calls flush on
     * each in that order.
     */
    private ArrayList<GOManager> managers = new ArrayList<GOManager>();

    @Override
    public void onCreate() {

        super.onCreate();

        final SharedPreferences sharedPreferences = getSharedPreferences("goevent", MODE_PRIVATE);
        int currentVersion = GOAppInfo.getApplicationVersionCode(this, 0);
        // -1 means no version was ever saved. For example, saved 12 and installed 13 give
        // hasBeenUpdated true and isFirstRun false; on a fresh install the saved value is -1, so
        // both are true whenever the installed code is at least 0.
        int previousVersion = sharedPreferences.getInt(GOUtils.getApplicationVersionKey(), -1);
        boolean hasBeenUpdated = previousVersion < currentVersion;
        boolean isFirstRun = previousVersion == -1;

        if (isFirstRun) {

            // On a first run the three databases are deleted before the managers that follow are
            // created.
            FeedDatabase.delete(this);
            MultimediaDatabase.delete(this);
            UserDataDatabase.delete(this);
        }

        managers.clear();
        // The locale manager is created before the update cleanup; every other manager is created
        // after the cleanup and after the user id is stored.
        managers.add(GOLocaleManager.from(this));

        if (hasBeenUpdated) {

            // After an update, cached resource files, the SQL store, the saved pub and map keys
            // and every GCM preference are dropped, and image versions are reset to the bundled
            // ones.
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getResourcesPath(this)));
            GOSQLiteProvider.getInstance(this).delete();
            GOUpdateService.initialiseImagesVersionToBundleVersion(this);

            sharedPreferences.edit().remove(GOUtils.getPubKey()).commit();
            sharedPreferences.edit().remove(GOUtils.getMapLocalKey()).remove(GOUtils.getMapServerKey()).commit();

            getSharedPreferences(GOUtils.getGCMPrefs(), MODE_PRIVATE).edit().clear().commit();
        }

        // Runs on every start, not only after an update.
        GOSQLiteProvider.getInstance(this).deleteDeprecatedDatabases();

        // A random UUID is generated only when no user id is stored, so an existing id is kept
        // across starts.
        if (TextUtils.isEmpty(sharedPreferences.getString(GOUtils.getGcUserIdKey(), ""))) {

            String userId = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(GOUtils.getGcUserIdKey(), userId).apply();
        }

        managers.add(GOResourceManager.from(this));
        managers.add(GOMetricsManager.from(this));
        managers.add(GOConfigManager.from(this));
        managers.add(GOImageManager.from(this));
        managers.add(GOTextManager.from(this));
        managers.add(GOFavoriteManager.from(this));
        managers.add(GOUpdateManager.from(this));
        managers.add(GOAlertManager.from(this));
        managers.add(GOAudioManager.from(this));
        managers.add(GOMobileHomeScreenManager.from(this));
        managers.add(GOMapManager.from(this));
        managers.add(GOTutorialManager.from(this));
        managers.add(GOPubManager.from(this));
        managers.add(GODateManager.from(this));
        managers.add(GOAccountManager.from(this));
		managers.add(GOTagManager.from(this));
        managers.add(GOLocationManager.from(this));
        managers.add(GOColorManager.from(this));
        managers.add(FriendsFinderManager.from(this));
        managers.add(GOBeaconManager.from(this));
        managers.add(GOColocatorManager.from(this));

        bindAudioService();

        GOUserSession.clear();

        initGCM();

        if (hasBeenUpdated) {

            // Saved with commit only after all other startup work, so the cleanup above runs once
            // per new version; the alert manager is reset for that version too.
            sharedPreferences.edit().putInt(GOUtils.getApplicationVersionKey(), currentVersion).commit();
            GOAlertManager.from(this).resetAll();
        }
        
        // The notification manager then receives activity lifecycle callbacks for the rest of the
        // process.
        registerActivityLifecycleCallbacks(GONotificationManager.from(this));
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes and not on real devices, so this
        // stop and metrics dispatch are not a guaranteed shutdown path.
        GOColocatorManager.from(this).stop();
        GOMetricsManager.from(this).dispatchMetrics();
        super.onTerminate();
    }

    @Override
    public Class<?> getHomeActivityClass() {
        // Overrides the GDApplication hook that names the app's home activity.
        return GOMainMobileActivity.class;
    }

    public void flushManagers() {

        for(GOManager manager : managers) {

            manager.flush(this);
        }
    }

    private void bindAudioService() {

        // The connection ignores connect events and only logs a disconnect; nothing here binds
        // again after one.
        GOAudioManager.from(this).bindToService(this, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) { }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                Log.e(logTag, "GOAudioManager has been disconnected");
            }
        });
    }

    public void initGCM() {

        // Registration is skipped when the notification preference is off; the preference defaults
        // to true when never set.
        if (TextUtils.isEmpty("YOUR_GCM_API_KEY") || !getApplicationContext().getSharedPreferences("goevent", MODE_PRIVATE)
                .getBoolean(GOUtils.getNotification(), true)) {

            return;
        }

        try {

            // checkDevice and checkManifest throw when the device or the manifest cannot use GCM;
            // each failure is logged and ends setup.
            GCMRegistrar.checkDevice(this);

        } catch (Exception exception) {

            Log.e(logTag, "Your device does not support GCM.");
            return;
        }

        try {

            GCMRegistrar.checkManifest(this);
        } catch (Exception exception) {

            Log.e(logTag, "--- Your application is not configured for GCM.");
            return;
        }

        // The same intent is reused with each action in turn so that cancel matches any alarm
        // previously set with an equal PendingIntent for the registration service, clearing both
        // register and unregister alarms before continuing.
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, GOGCMRegistrationService.class);

        intent.setAction(GCMPackageHelper.getActionRegisterIntentName(getApplicationContext()));
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        alarmManager.cancel(pendingIntent);

        intent.setAction(GCMPackageHelper.getActionUnregisterIntentName(getApplicationContext()));
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        alarmManager.cancel(pendingIntent);


        // The registration check is made for the current language from GOLocaleManager.
        if (GOGCMRegistrationService.isRegistered(this, GOLocaleManager.from(this).getLanguage())) {

            return;
        }

        // An empty id means GCM holds none yet, so a new registration starts; otherwise the
        // existing id is handed to GOGCMRegistrationService through the REGISTRATION_ID extra.
        String registrationId = GCMRegistrar.getRegistrationId(this);

        if (TextUtils.isEmpty(registrationId)) {

            GCMExtendedRegistrar.register(this);
        } else {

            Intent serviceIntent = new Intent(this, GOGCMRegistrationService.class);
            serviceIntent.setAction(GCMPackageHelper.getActionRegisterIntentName(getApplicationContext()));
            serviceIntent.putExtra("com.allevan.android.goevent.extra.REGISTRATION_ID", registrationId);
            startService(serviceIntent);
        }
    }
}
