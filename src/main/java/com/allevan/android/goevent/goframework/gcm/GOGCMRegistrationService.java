package com.allevan.android.goevent.goframework.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.allevan.android.goevent.gcframework.util.GCDeviceUniqueIdGenerator;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Registers the GCM registration id of the device with the alerts back-end (register.php), in the current language,
 * or unregisters it (unregister.php). What is registered is kept in the GCM preferences; a failed call is retried
 * later through the AlarmManager.
 */
public class GOGCMRegistrationService extends IntentService {

    public static final String EXTRA_REGISTRATION_ID = "com.allevan.android.goevent.extra.REGISTRATION_ID";

    private static final String TAG = GOGCMRegistrationService.class.getSimpleName();
    private static final String PREF_REGISTRATION_ID = "registration_id";
    private static final String PREF_LANGUAGE = "language";
    private static final long RETRY_DELAY = 15 * 60 * 1000;

    public GOGCMRegistrationService() {
        super(TAG);
    }

    /** Whether the back-end has this device's registration id for the given language. */
    public static boolean isRegistered(Context context, int language) {
        SharedPreferences prefs = context.getSharedPreferences(GOUtils.getGCMPrefs(), Context.MODE_PRIVATE);
        return !TextUtils.isEmpty(prefs.getString(PREF_REGISTRATION_ID, null)) && prefs.getInt(PREF_LANGUAGE, -1) == language;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        SharedPreferences prefs = getSharedPreferences(GOUtils.getGCMPrefs(), Context.MODE_PRIVATE);

        if (GCMPackageHelper.getActionRegisterIntentName(getApplicationContext()).equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (TextUtils.isEmpty(registrationId)) {
                registrationId = GCMRegistrar.getRegistrationId(this);
            }
            if (TextUtils.isEmpty(registrationId)) {
                return;
            }

            int language = GOLocaleManager.from(this).getLanguage();
            if (post(GOWebServiceUtils.PUSH_API_REGISTER_PATH, registrationId, language)) {
                prefs.edit().putString(PREF_REGISTRATION_ID, registrationId).putInt(PREF_LANGUAGE, language).commit();
            } else {
                retryLater(intent);
            }
        } else if (GCMPackageHelper.getActionUnregisterIntentName(getApplicationContext()).equals(intent.getAction())) {
            String registrationId = prefs.getString(PREF_REGISTRATION_ID, null);
            if (TextUtils.isEmpty(registrationId)) {
                return;
            }

            if (post(GOWebServiceUtils.PUSH_API_UNREGISTER_PATH, registrationId, prefs.getInt(PREF_LANGUAGE, -1))) {
                prefs.edit().clear().commit();
            } else {
                retryLater(intent);
            }
        }
    }

    private boolean post(String url, String registrationId, int language) {
        FormEncodingBuilder form = new FormEncodingBuilder()
                .add("registration_id", registrationId)
                .add("device_id", GCDeviceUniqueIdGenerator.getDeviceUuid(this))
                .add("language", Integer.toString(language));
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try {
            Response response = GCSyncService.getHttpClient(this).newCall(request).execute();
            return response.isSuccessful();
        } catch (IOException e) {
            Log.e(TAG, "Could not reach " + url, e);
            return false;
        }
    }

    private void retryLater(Intent intent) {
        Intent retryIntent = new Intent(this, GOGCMRegistrationService.class);
        retryIntent.setAction(intent.getAction());
        retryIntent.putExtras(intent);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, retryIntent, 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + RETRY_DELAY, pendingIntent);
    }
}
