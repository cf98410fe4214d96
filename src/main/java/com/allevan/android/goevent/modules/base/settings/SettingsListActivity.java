package com.allevan.android.goevent.modules.base.settings;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOPreferenceActivity;
import com.allevan.android.goevent.goframework.gcm.GCMPackageHelper;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.GoeventApplication;
import com.ixbetra.R;

import java.util.Locale;

/**
 * The settings: language, push notifications, sounds, reminder delay and the colocator opt-out.
 */
public class SettingsListActivity extends GOPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName(GOUtils.SHARED_PREFS);
        addPreferencesFromResource(R.xml.settings);

        GOTextManager textManager = GOTextManager.from(this);

        // Language: stored as an index by GOLocaleManager
        String[] languageCodes = getResources().getStringArray(R.array.language_code);
        String[] languageNames = new String[languageCodes.length];
        for (int i = 0; i < languageCodes.length; i++) {
            Locale locale = new Locale(languageCodes[i]);
            languageNames[i] = locale.getDisplayLanguage(locale);
        }
        ListPreference language = (ListPreference) findPreference(GOUtils.getLanguage());
        language.setTitle(textManager.getString(GOTextManager.StringKey.settings_language));
        language.setDialogTitle(language.getTitle());
        language.setSummary(textManager.getString(GOTextManager.StringKey.settings_language_summary));
        language.setEntries(languageNames);
        language.setEntryValues(indexes(languageCodes.length));
        language.setValue(Integer.toString(GOLocaleManager.from(this).getLanguage()));
        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int index = Integer.parseInt((String) newValue);
                if (index != GOLocaleManager.from(SettingsListActivity.this).getLanguage()) {
                    GOLocaleManager.from(SettingsListActivity.this).setPreferedLanguage(index);
                }
                return true;
            }
        });

        CheckBoxPreference notification = (CheckBoxPreference) findPreference(GOUtils.getNotification());
        notification.setTitle(textManager.getString(GOTextManager.StringKey.settings_notification));
        notification.setSummaryOn(textManager.getString(GOTextManager.StringKey.settings_notification_registered));
        notification.setSummaryOff(textManager.getString(GOTextManager.StringKey.settings_notification_unregistered));

        Preference sound = findPreference(GOUtils.getSound());
        sound.setTitle(textManager.getString(GOTextManager.StringKey.settings_sound));
        sound.setSummary(textManager.getString(GOTextManager.StringKey.settings_sound_summary));

        // Reminder delay: stored in milliseconds by GOAlertManager, chosen among Constants.ALERT_TIME_BEFORE_CHOICES
        CharSequence[] alertTimes = GOAlertManager.getStringAlertTimeBeforeStrings(this);
        ListPreference alertTime = (ListPreference) findPreference(GOUtils.getAlertTimeKey());
        alertTime.setTitle(textManager.getString(GOTextManager.StringKey.settings_favorites));
        alertTime.setDialogTitle(alertTime.getTitle());
        alertTime.setSummary(textManager.getString(GOTextManager.StringKey.settings_favoriteReminder_subtitle));
        alertTime.setEntries(alertTimes);
        alertTime.setEntryValues(indexes(alertTimes.length));
        alertTime.setValue(Integer.toString(GOAlertManager.from(this).getAlertTimeChoiceIndex()));
        alertTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                GOAlertManager.from(SettingsListActivity.this).setAlertTimeBeforeIndex(Integer.parseInt((String) newValue));
                return true;
            }
        });

        Preference colocator = findPreference(GOUtils.getColocatorDisable());
        colocator.setTitle(textManager.getString(GOTextManager.StringKey.settings_colocator_title));
        colocator.setSummary(textManager.getString(GOTextManager.StringKey.settings_colocator_subtitle));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (GOUtils.getNotification().equals(key)) {
            if (sharedPreferences.getBoolean(key, true)) {
                // registers the device for push messages again
                ((GoeventApplication) getApplication()).initGCM();
            } else {
                Intent intent = new Intent(this, GOGCMRegistrationService.class);
                intent.setAction(GCMPackageHelper.getActionUnregisterIntentName(getApplicationContext()));
                startService(intent);
            }
        }
    }

    private static String[] indexes(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = Integer.toString(i);
        }
        return values;
    }

    @Override
    public String getMetricsViewName() {
        return "/rightmenu/settings";
    }

    @Override
    public Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args) {
        // a preference screen holds no fragment
        return null;
    }
}
