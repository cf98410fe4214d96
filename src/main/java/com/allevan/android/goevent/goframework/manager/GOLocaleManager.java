/*
 * Keeps the user's chosen language as an index into the language_code resource array and exposes
 * the matching Locale and short code. The constructor restores the index from shared preferences,
 * falling back to the device language and then to index 0, and saves the result.
 * setPreferedLanguage saves a new index, updates the default Locale, resets the database, flushes
 * the other managers and re-initializes GCM through the application, then reports the change to
 * metrics.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.GoeventApplication;
import com.ixbetra.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GOLocaleManager implements GOManager {

    private static GOLocaleManager instance;
    /**
     * Fallback index used when the device language is not in the language_code array.
     */
    private static int defaultLanguage = 0;
    Context appContext;
    private int language;
    private Locale locale;
    private List<String> languageCodes;
    private String[] languageStringCodes;

    public static GOLocaleManager from(Context context) {
        if (instance == null) {
            instance = new GOLocaleManager(context);
        }
        return instance;
    }

    private GOLocaleManager(Context context) {
        appContext = context.getApplicationContext();
        languageCodes = Arrays.asList(context.getResources().getStringArray(R.array.language_code));
        language = appContext.getSharedPreferences("goevent", Context.MODE_PRIVATE).getInt(GOUtils.getLanguage(), -1);
        // A stored value of -1 (never saved) or an index beyond the array triggers the fallback.
        if (language < 0 || language >= languageCodes.size()) {
            language = languageCodes.indexOf(Locale.getDefault().getLanguage());
            if (language < 0) {
                language = defaultLanguage;
            }
            appContext.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getLanguage(), language).commit();
        }
        // The comma-separated list has one entry, so construction throws unless language_code also
        // holds exactly one entry; the two arrays are indexed by the same language number.
        languageStringCodes = TextUtils.split("eng", ",");
        if (languageCodes.size() != languageStringCodes.length) {
           throw new IllegalArgumentException("LANGUAGES NUMBER : YOUR ARRAYS.XML AND CONFIG_ANDROID.JAVA DOES NOT MATCH");
        }
        locale = new Locale(languageCodes.get(language));
    }

    /**
     * The index must be valid for language_code, since the Locale is built from it right after
     * saving. The cast to GoeventApplication requires the application context to be that class.
     */
    public void setPreferedLanguage(int language) {
        this.language = language;
        appContext.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getLanguage(), language).commit();

        this.locale = new Locale(languageCodes.get(this.language));
        Locale.setDefault(locale);

        //Delete database
        GOSQLiteProvider.getInstance(appContext).resetDatabase();

        //Flush managers and init GCM
        ((GoeventApplication) appContext).flushManagers();
        ((GoeventApplication) appContext).initGCM();

        Bundle userProperties = new Bundle();
        // Read after the index is updated, so metrics receive the new language code.
        userProperties.putString("user_language", getLanguageStringCode());
        GOMetricsManager.from(appContext).setUserProperties(userProperties);
        GOMetricsManager.from(appContext).sendEvent("user_settings_language", "change", getLanguageStringCode(), null);
        GOMetricsManager.from(appContext).restartSession();
    }

    public int getLanguage() {
        return language;
    }

    public String getLanguageStringCode(){
        return languageStringCodes[language];
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * @return language list size
     */
    public int getLangSize() {
        return languageCodes.size();
    }

    @Override
    public void flush(Context context) {
    }
}
