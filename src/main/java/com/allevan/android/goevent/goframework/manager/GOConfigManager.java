/*
 * Loads every row of the AppConfiguration table into an in-memory string map and serves typed
 * reads from it, falling back to false, 0, null or a default mode when a key is absent or cannot
 * be parsed. The shared instance returned by from is filled at construction and refilled by flush.
 * Period checks compare the current date with the configured general start and end dates, each
 * shifted by a number of days.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GOConfigManager implements GOManager {
    public enum ScheduleMode {
        DAILY_LISTING,
        FULL_LISTING,
    }
	/**
	 * Holds only rows whose key and value are both non-empty, and is replaced whole on each load.
	 */
	private HashMap<String, String> config;
	private static GOConfigManager instance;

	/**
	 * The first context creates the instance; later calls reuse it and ignore their argument.
	 */
	public static GOConfigManager from(Context context) {
		if (instance == null) {
			instance = new GOConfigManager(context);
		}
		return instance;
	}

	public GOConfigManager(Context context) {
		this.loadConfig(context);
	}

	private void loadConfig(Context context) {
        System.currentTimeMillis();
        // Filled as a local map and assigned at the end, so readers see the previous contents
        // until loading finishes.
        HashMap<String, String> config = new HashMap<String, String>();
		String query = "SELECT config_key, value FROM AppConfiguration";

		Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), query);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				String value = cursor.getString(1);
				// Rows with a null or empty key or value are skipped, so getString returns null
				// for those keys.
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					config.put(key, value);
				}
			}

			cursor.close();
		}

		this.config = config;
	}

	public String getString(String key) {
		return this.config.get(key);
	}

	public boolean getBoolean(String key) {
        boolean retValue = false;

        try {
            // parseBoolean returns true only for "true", ignoring case; a missing key gives null,
            // which parses as false.
            retValue = Boolean.parseBoolean(this.getString(key));
        } catch (Exception exception) {
            // ignore exception here
        }

		return retValue;
	}

	public int getInt(String key) {
        int intValue = 0;

        try {
            // A missing key, or text that is not a decimal int, throws NumberFormatException,
            // which is caught so the result is 0.
            intValue = Integer.parseInt(this.getString(key));
        } catch (Exception exception) {
            // ignore exception here
        }

		return intValue;
	}
    public Constants.GOSchedulePeriod getCurrentPeriod() {
        // Start is left unchanged and the end is moved one day later.
        return this.getCurrentPeriod(0, 0);
    }

    /**
     *
     * @param deltaInDays is the number of days the start date should be extended
     * @param deltaToIncrement is the number of days the end date should be extended
     * @return
     */
    public Constants.GOSchedulePeriod getCurrentPeriod(int deltaInDays, int deltaToIncrement) {
        // Delta to add is 0 for first argument
        // Delta to add is 1 for second argument
        return getGenericCurrentPeriod(
                GCSQLiteUtils.dateFromSQLiteDate(this.getString("general_date_start")),
                GCSQLiteUtils.dateFromSQLiteDate(this.getString("general_date_end")),
                0 + deltaInDays, 1 + deltaToIncrement);
    }

    /**
     * Returns Unknown when any date is null. The start is shifted by the first delta and the end
     * by the second, in days; the current date then counts as Before when earlier than the start,
     * After when later than the end, and During otherwise, so a date equal to either bound is
     * During.
     */
    public Constants.GOSchedulePeriod getGenericCurrentPeriod(Date generic_date_start, Date generic_date_end, int delta_deltaInDays, int delta_deltaToIncrement) {
        Constants.GOSchedulePeriod period = Constants.GOSchedulePeriod.Unknown;

        Date now = new Date();

        now = GCSQLiteUtils.dateToSQLiteDate(now);

        if (now != null && generic_date_start != null && generic_date_end != null) {
            if (delta_deltaInDays != 0) {
                generic_date_start = GCDateUtils.dateByAddingDays(generic_date_start, delta_deltaInDays);
            }
            if (delta_deltaToIncrement != 0) {
                generic_date_end = GCDateUtils.dateByAddingDays(generic_date_end, delta_deltaToIncrement);
            }
            if (now.before(generic_date_start)) {
                period = Constants.GOSchedulePeriod.Before;
            } else if (now.after(generic_date_end)) {
                period = Constants.GOSchedulePeriod.After;
            } else {
                period = Constants.GOSchedulePeriod.During;
            }
        }

        return period;
    }

    public String getToken(String key) {
        String token = this.getString(key);

        if (!TextUtils.isEmpty(token)) {
            // Removes every '#' and '$' character; null or empty values are returned unchanged.
            token = token.replace("#", "");
            token = token.replace("$", "");
        }

        return token;
    }

	@Override
	public String toString() {
		StringBuilder configAsString = new StringBuilder();
		configAsString.append("ConfigManager [\n");
		// Entries appear in HashMap iteration order, which is unspecified.
		for (Map.Entry<String, String> entry : this.config.entrySet()) {
			configAsString.append(entry.getKey()).append("=>").append(entry.getValue()).append("\n");
		}
		configAsString.append("]");

		return configAsString.toString();
	}

	@Override
	public void flush(Context context) {
		// Rereads the table and replaces the map; call it after the AppConfiguration rows change.
		this.loadConfig(context);
	}

    /*
     * Schedule Mode: Daily or Full Listing
     */

    public ScheduleMode getScheduleMode() {
        ScheduleMode mode = null;

        // A missing schedule_mode or any unrecognized value gives DAILY_LISTING; only the exact,
        // case-sensitive "full_listing" gives FULL_LISTING.
        if (this.getString("schedule_mode") != null) {
            switch (this.getString("schedule_mode")) {
                case "full_listing":
                    mode = ScheduleMode.FULL_LISTING;
                    break;
                case "daily_listing":
                    mode = ScheduleMode.DAILY_LISTING;
                    break;
                default:
                    mode = ScheduleMode.DAILY_LISTING;
                    break;
            }
        } else {
            mode = ScheduleMode.DAILY_LISTING;
        }
        return mode;
    }
}
