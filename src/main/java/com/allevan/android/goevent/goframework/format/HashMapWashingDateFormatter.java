package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Groups start and end date/time columns (and an optional reference date column)
 * into a single formatted date
 */
public class HashMapWashingDateFormatter extends HashMapFormatter {

    private static final String TAG = HashMapWashingDateFormatter.class.getSimpleName();

    /**
     * Order: start date, start time, end date, end time, then an optional reference date key. A
     * null entry skips that part.
     */
    private String[] dateColumns;
    private Date refDate;

    /**
     * Initializes washing date with columns
     *
     * @param dateColumns
     *        With 5 parameters:
     *          [0] Date col
     *          [1] Time col
     *          [2] Date col End
     *          [3] Time col End
     *          [4] Ref Date col
     *        With 4 columns:
     *          [0] Date col
     *          [1] Time col
     *          [2] Date col
     *          [3] Time col
     */
    public HashMapWashingDateFormatter(String[] dateColumns) {
        this(null, dateColumns);
    }

    /**
     * Initializes washing date with columns and reference date
     *
     * @param refDate reference date for formatting
     * @param dateColumns
     *        With 4 columns:
     *          [0] Date col
     *          [1] Time col
     *          [2] Date col End
     *          [3] Time col End
     */
    public HashMapWashingDateFormatter(Date refDate, String[] dateColumns) {
        this.refDate = refDate;
        this.dateColumns = dateColumns;
    }

    @Override
    protected boolean format(Context context, StringBuilder builder, HashMap<String, String> input) {
        // Accepts 4 keys, or 5 only when no fixed refDate was given. A fixed refDate together with
        // a reference key is rejected, as is any other length; both log and write nothing.
        if ((dateColumns.length == 5 && refDate != null) ||
                (dateColumns.length != 4 && dateColumns.length != 5)) {
            Log.i(TAG, "Wrong arguments in formatter");
            return false;
        }
        boolean applied = false;
        String firstDate, firstTime, secondDate, secondTime;

        firstDate = dateColumns[0];
        firstTime = dateColumns[1];
        secondDate = dateColumns[2];
        secondTime = dateColumns[3];

        // Map values are SQLite-formatted strings, parsed with the same date and time rules as the
        // stored columns.
        Date date = firstDate == null ? null : GCSQLiteUtils.dateFromSQLiteDate(input.get(firstDate));
        Date time = firstTime == null ? null : GCSQLiteUtils.timeFromSQLiteDate(input.get(firstTime));
        Date dateEnd = secondDate == null ? null :  GCSQLiteUtils.dateFromSQLiteDate(input.get(secondDate));
        Date timeEnd = secondTime == null ? null : GCSQLiteUtils.timeFromSQLiteDate(input.get(secondTime));
        // A local copy, so a reference date read from one map never replaces the fixed field used
        // on later calls.
        Date refDate = this.refDate;
        if (refDate == null && dateColumns.length == 5 && dateColumns[4] != null) {
            refDate = GCSQLiteUtils.dateFromSQLiteDate(input.get(dateColumns[4]));
        }

        // The start date is required; without it nothing is written, even if time or end values
        // exist.
        if (date != null) {
            builder.append(GCDateUtils.formatWith(context, date, time, dateEnd, timeEnd, refDate));
            applied = true;
        }
        return applied;
    }
}
