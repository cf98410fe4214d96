/*
 * Schedules and cancels reminder alarms for the user's favorite performances, shows, events and
 * artists, firing a fixed offset (alertTimeBefore) before each item starts. The offset is loaded
 * once from the "goevent" preferences into a process-wide instance and changed only through
 * setAlertTimeBeforeIndex, which saves it and calls resetAll. Alarms are found with SQL over the
 * favorite ids from GOFavoriteManager; the query shape depends on the configured favorite mode.
 * createAlertIntent builds the same PendingIntent for scheduling and cancelling, which is what
 * lets cancel remove an alarm set earlier by add.
 */
package com.allevan.android.goevent.goframework.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.provider.ScheduleContract;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Date;
import java.util.Locale;

public class GOAlertManager implements GOManager {
	
	private Context context;
	private AlarmManager alarmManager;
	/**
	 * Milliseconds before an item's start at which its alert fires; a negative value disables
	 * scheduling in add and addAll.
	 */
	private long alertTimeBefore;
	
	private static GOAlertManager instance = null;

	/**
	 * Lazily creates one shared instance; the context of the first call is used, and later calls
	 * ignore their argument.
	 */
	public static GOAlertManager from(Context context) {
		if (instance == null) {
			instance = new GOAlertManager(context);
		}
		return instance;
	}

	private GOAlertManager(Context context) {
		super();
		// Keeps the application context so the singleton does not hold an Activity.
		this.context = context.getApplicationContext();
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.alertTimeBefore = context.getSharedPreferences("goevent",  Context.MODE_PRIVATE).getLong(GOUtils.getAlertTimeKey(), Constants.ALERT_TIME_BEFORE_CHOICE_DEFAULT);
	}

    public boolean areAlertsEnabled() {
        return true;
    }

    public long getAlertTimeBefore() {
		return alertTimeBefore;
	}
	
	/**
	 * Linear search for the stored offset among the fixed choices; returns -1 when the saved value
	 * matches none of them.
	 */
	public int getAlertTimeChoiceIndex() {
		for (int i = 0; i < Constants.ALERT_TIME_BEFORE_CHOICES.length; i++) {
			if (Constants.ALERT_TIME_BEFORE_CHOICES[i] == alertTimeBefore) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Out-of-range indexes are ignored, and choosing the current value does nothing, so alarms are
	 * not rebuilt needlessly.
	 */
	public void setAlertTimeBeforeIndex(int index) {
		if (index < 0 || index >= Constants.ALERT_TIME_BEFORE_CHOICES.length) {
			return;
		}
		long alertTime = Constants.ALERT_TIME_BEFORE_CHOICES[index];
		if (alertTime != alertTimeBefore) {
			SharedPreferences.Editor edit = context.getSharedPreferences("goevent",  Context.MODE_PRIVATE).edit();
			edit.putLong(GOUtils.getAlertTimeKey(), alertTime);
			// commit writes synchronously, so the new value is on disk before alarms are rebuilt.
			edit.commit();
			// The field must be updated before resetAll, because addAll subtracts alertTimeBefore
			// when it computes each alarm time.
			alertTimeBefore = alertTime;
			resetAll();
            // Report the change to metrics, in minutes when positive
            long trackedAlertTime = ((alertTime > 0) ? alertTime / (60*1000) : alertTime);
            GOMetricsManager.from(context).sendEvent("user_settings_reminder", "change", Long.toString(trackedAlertTime), null);
        }
	}
	
	public void cancelAll() {
        // Cancels by the same favorite kinds that addAll schedules in each mode, so every alarm it
        // set can be reached.
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
            cancelPerformanceAndShowAlerts();
        } else {
            cancelShowFavoriteAlerts();
        }
    }

    private void cancelShowFavoriteAlerts() {
        GOFavoriteManager favoriteManager = GOFavoriteManager.from(context);
        // Type 0 rows are matched against favorite event ids and type 2 rows against favorite
        // artist ids; each row's own object_type and _id are used to cancel.
        String resultQuery = String.format(
                Locale.US,
                "SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart FROM ShowsExtended WHERE (ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))",
                Integer.valueOf(0),
                Integer.valueOf(2),
                TextUtils.join(", ", favoriteManager.getEvents()),
                TextUtils.join(", ", favoriteManager.getArtists())
        );

        Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), resultQuery);
        if (c != null) {
            while(c.moveToNext()) {
                int favType = GCCursor.getInt(c, "FavType");
                int performanceId = GCCursor.getInt(c, "FavId");

                Date dateStart = GCCursor.getDate(c, "DateStart");
                Date timeStart = GCCursor.getTime(c, "TimeStart");
                // Only rows with both date and time were scheduled by addAlertsFromQuery, so only
                // those are cancelled.
                if (dateStart != null && timeStart != null) {
                    cancel(favType, performanceId);
                }
            }
            c.close();
        }
    }

    private void cancelPerformanceAndShowAlerts() {
        GOFavoriteManager favoriteManager = GOFavoriteManager.from(context);
        // Performance favorites map to type 3 and show favorites to type 1; ids that do not parse
        // as integers are skipped.
        for (String performanceId : favoriteManager.getPerformances()) {
            int perf = parseIntOrDefault(performanceId, -1);
            if (perf != -1) {
                cancel(3, perf);
            }
        }
        for (String showId : favoriteManager.getShows()) {
            int show = parseIntOrDefault(showId, -1);
            if (show != -1) {
                cancel(1, show);
            }
        }
    }

    /**
     * Unknown favorite types yield no intent and are ignored.
     */
    public void cancel(int favoriteType, int entityId) {
        PendingIntent i = createAlertIntent(favoriteType, entityId);
        if (i != null) {
            alarmManager.cancel(i);
        }
    }
	
	
	public void add(long alertTime, int favoriteType, int entityId) {
		// Skips reminders when disabled (negative offset) or when the alert moment has already
		// passed.
		if (alertTimeBefore < 0 || alertTime < System.currentTimeMillis()) {
			return;
		}
		PendingIntent i = createAlertIntent(favoriteType, entityId);
		if (i != null) {
			// From API 23 setAndAllowWhileIdle lets the alarm fire during Doze; older versions use
			// set. RTC_WAKEUP uses wall-clock time and wakes the device.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, i);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, i);
			}
		}
	}
	
	/**
	 * Nothing is scheduled when reminders are disabled.
	 */
	public void addAll() {
		if (alertTimeBefore < 0) {
			return;
		}
		GOFavoriteManager favoriteManager = GOFavoriteManager.from(this.context);
        String resultQuery;
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
            // Unions favorite performances joined to their artist, tagged FavType 3 with the
            // performance _id, and favorite ShowsExtended rows, whose FavType is the row's
            // object_type.
            resultQuery = String.format(
                    Locale.US,
                    "SELECT FavType, FavId, Id, Title, DateStart, TimeStart FROM ( SELECT %1$d AS FavType, Performances._id AS FavId, Artists._id AS Id, Artists.title AS Title, Performances.date_start AS DateStart, Performances.time_start AS TimeStart FROM Performances, Artists WHERE Performances._id IN (%2$s) AND Artists._id = Performances.artist_id UNION ALL SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart FROM ShowsExtended WHERE ShowsExtended._id IN (%3$s) )",
                    Integer.valueOf(3),
                    TextUtils.join(", ", favoriteManager.getPerformances()),
                    TextUtils.join(", ", favoriteManager.getShows())
            );
        } else {
            resultQuery = String.format(
                    Locale.US,
                    "SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart FROM ShowsExtended WHERE (ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))",
                    Integer.valueOf(0),
                    Integer.valueOf(2),
                    TextUtils.join(", ", favoriteManager.getEvents()),
                    TextUtils.join(", ", favoriteManager.getArtists())
            );
        }

        addAlertsFromQuery(resultQuery);
	}

    /**
     * Each row's alert time is its start date and time combined, minus the offset; for example an
     * item at 20:00 with a 15 minute offset gets an alarm at 19:45, and add drops it if that
     * moment is past.
     */
    private void addAlertsFromQuery(String query) {
        Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), query);
        if (c != null) {
            while (c.moveToNext()) {
                int favoriteType = GCCursor.getInt(c, "FavType");
                int entityId = GCCursor.getInt(c, "FavId");
                Date dateStart = GCCursor.getDate(c, "DateStart");
                Date timeStart = GCCursor.getTime(c, "TimeStart");
                if (dateStart != null && timeStart != null) {
                    Date datetimeStart = GCDateUtils
                            .datetimeWithDateAndTime(dateStart,
                                    timeStart);
                    long alertTime = datetimeStart.getTime() - alertTimeBefore;
                    add(alertTime, favoriteType, entityId);
                }
            }
            c.close();
        }
    }
	
	/**
	 * Cancel must run first; because add and cancel build the same PendingIntent, cancelling
	 * afterwards would remove the alarms just added.
	 */
	public void resetAll() {
		cancelAll();
		addAll();
	}
	
	public long[] getAlertTimeBeforeChoices() {
		return Constants.ALERT_TIME_BEFORE_CHOICES; 
	}
	
	/**
	 * Negative values get the no-reminder label; below one hour the value is shown in minutes,
	 * otherwise in hours, both rounded up, so 5400000 ms (90 minutes) reads as 2 hours. The
	 * quantity is passed twice, once to pick the plural form and once as the format argument.
	 */
	public static String getStringAlertTimeBefore(Context context, long alertTime) {
		if (alertTime < 0) {
			return GOTextManager.from(context).getString(GOTextManager.StringKey.favorites_local_push_no_reminder);
		} else {
			int quantitiesId;
			int quantity;
			if (alertTime < 60*60*1000) {
				quantitiesId = GOTextManager.StringKey.plural_local_push_choice_minute;
				quantity = (int) Math.ceil(alertTime / (60.0 * 1000));
			} else {
				quantitiesId = GOTextManager.StringKey.plural_local_push_choice_hour;
				quantity = (int) Math.ceil(alertTime / (60.0 * 60.0 * 1000));
			}
			return GOTextManager.from(context).getStringQuantity(quantitiesId, quantity, quantity);
		}
	}

    /**
     * Same rounding as getStringAlertTimeBefore, but with notification wording and the item text
     * as the first format argument.
     */
    public static String getMessageAlertTimeBefore(Context context, String text, long alertTime) {
        int quantitiesId;
        int quantity;
        if (alertTime < 60*60*1000) {
            quantitiesId = GOTextManager.StringKey.plural_local_push_notif_minute;
            quantity = (int) Math.ceil(alertTime / (60.0 * 1000));
        } else {
            quantitiesId = GOTextManager.StringKey.plural_local_push_notif_hour;
            quantity = (int) Math.ceil(alertTime / (60.0 * 60.0 * 1000));
        }
        return GOTextManager.from(context).getStringQuantity(quantitiesId, quantity, text, quantity);
    }
	
	/**
	 * Labels are built in the same order as the choices, so a list position can be passed directly
	 * to setAlertTimeBeforeIndex.
	 */
	public static CharSequence[] getStringAlertTimeBeforeStrings(Context context) {
		long[] ALERT_TIME_BEFORE_CHOICES = Constants.ALERT_TIME_BEFORE_CHOICES;
		CharSequence[] res = new CharSequence[ALERT_TIME_BEFORE_CHOICES.length];
		for (int i = 0; i < ALERT_TIME_BEFORE_CHOICES.length; i++) {
			res[i] = GOAlertManager.getStringAlertTimeBefore(context, ALERT_TIME_BEFORE_CHOICES[i]);
		}
		return res;
	}

    /**
     * Type 3 maps to the performances URI and types 0 to 2 to the shows URI, with the entity id
     * appended. The data URI is the only thing distinguishing the intents, since the request code
     * is always 0, so each entity gets its own alarm. FLAG_UPDATE_CURRENT reuses a matching
     * PendingIntent.
     */
    private PendingIntent createAlertIntent(int favoriteType, int entityId) {
        Uri uri;
        switch(favoriteType) {
            case 3:
                uri = ScheduleContract.Performances.CONTENT_URI;
                break;
            case 0:
            case 1:
            case 2:
                uri = ScheduleContract.Shows.CONTENT_URI;
                break;

            default:
                return null;
        }
        Intent intent = new Intent(context, AlertReceiver.class);
        Uri data = ContentUris.withAppendedId(uri, entityId);
        intent.setData(data);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

	@Override
	public void flush(Context context) {
		resetAll();
	}

    /**
     * Returns the fallback for text that is not a valid integer; note that an id that is really -1
     * then looks the same as a failed parse.
     */
    private static int parseIntOrDefault(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }
}
