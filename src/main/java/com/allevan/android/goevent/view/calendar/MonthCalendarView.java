/*
 * Draws a month grid inside a vertical layout: a header with previous and next arrows and the
 * month title, one weekday-label row, then six week rows of seven day buttons, each optionally led
 * by a week number. A MonthDisplayHelper holds the shown year and month and maps grid cells to
 * days. The arrows, setDate and setLimitDates replace or step that helper and then rebuild the
 * week rows through updateCalendar. Every colour, size, drawable and locale is read from the
 * ConfigurationProvider while building, so setConfigurationProvider must come before updateColors.
 * updateColors must also run before setDate or setLimitDates, because updateCalendar needs the
 * inflated table.
 */
package com.allevan.android.goevent.view.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetra.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MonthCalendarView extends LinearLayout {

    /**
     * Default for mShowWeeks when no XML attributes are given or the showWeeks attribute is
     * absent.
     */
    public final static boolean SHOW_WEEKS = true;

    /**
     * When true, each row gets a leading cell: a corner in the weekday row and a week number in
     * each week row.
     */
    protected       boolean               mShowWeeks;
    protected       Context               mContext;
    protected       LayoutInflater        mLayoutInflater;
    protected       ViewGroup             mLayout;
    protected       ViewGroup             mTable;
    /**
     * Holds the displayed year, month and first weekday; updateCalendar, getCell and
     * getDateForCell all take the month from it.
     */
    protected       MonthDisplayHelper    mMonthHelper;
    protected       ConfigurationProvider mConfigurationProvider;
    private         Date                  limitStartDate;
    private         Date                  limitEndDate;
    /**
     * Set once at construction and never reassigned, so the day getCell highlights stays the same
     * while the view lives.
     */
    private         Date today;
    /**
     * Week rows built by updateCalendar, read back through getRowForIndex and getRows.
     */
    private ArrayList<ViewGroup> rows = new ArrayList<ViewGroup>();

    public MonthCalendarView(final Context context) {
        this(context, null);
    }

    public MonthCalendarView(final Context context, final AttributeSet attributes) {

        super(context, attributes);
        this.mContext = context;

        // set today
        today = new Date();

        // default parameters
        this.mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // - Custom parameters
        if (attributes == null) {
            this.mShowWeeks = SHOW_WEEKS;
        } else {
            final TypedArray a = this.getContext().obtainStyledAttributes(attributes, R.styleable.MonthCalendarView);
            this.mShowWeeks = a.getBoolean(R.styleable.MonthCalendarView_showWeeks, SHOW_WEEKS);
            // Recycling releases the TypedArray, so it is read before this call and not after.
            a.recycle();
        }

    }

    public void setConfigurationProvider(final ConfigurationProvider configurationProvider) {
        mConfigurationProvider = configurationProvider;
    }

    public void updateColors() {
        this.initView();
    }

    protected void initView() {
        // - Prerequisites
        if (this.mLayout == null) {
            // Passing this as root attaches the inflated content and returns this view, so the
            // null check keeps the layout from being inflated twice.
            this.mLayout = (ViewGroup) this.mLayoutInflater.inflate(R.layout.month_calendar, this);
        }

        // - Header
        final View header = this.findViewById(R.id.calendar_header);

        final ImageButton previousButton = (ImageButton) header.findViewById(R.id.buttonPrevious);
        previousButton.setImageDrawable(mConfigurationProvider.getDrawablePrevious());
        // Arrow padding goes on the left, top and bottom, leaving none on the side facing the
        // title; the next button mirrors this.
        previousButton.setPadding(mConfigurationProvider.getArrowPadding(), mConfigurationProvider.getArrowPadding(), 0, mConfigurationProvider.getArrowPadding());
        previousButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The Date argument is not read by the month step, so null is passed.
                MonthCalendarView.this.goToPreviousMonth(null);
            }

        });

        final ImageButton nextButton = (ImageButton) header.findViewById(R.id.buttonNext);
        nextButton.setImageDrawable(mConfigurationProvider.getDrawableNext());
        nextButton.setPadding(0, mConfigurationProvider.getArrowPadding(), mConfigurationProvider.getArrowPadding(), mConfigurationProvider.getArrowPadding());
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                MonthCalendarView.this.goToNextMonth(null);
            }

        });

        // - Table
        Calendar dateIterator;

        dateIterator = getFirstDayOfMonthDate();

        // init the MonthDisplayHelper
        this.mMonthHelper = new MonthDisplayHelper(dateIterator.get(Calendar.YEAR), dateIterator.get(Calendar.MONTH), dateIterator.getFirstDayOfWeek());

        // Moves the iterator to the weekday of the first column. getFirstDayOfMonth gives the
        // 1st's Calendar weekday: a 1st on Wednesday (4) with Monday (2) first gives -2, landing
        // on Monday. A 1st on Sunday (1) moves forward one day, which is still Monday, and only
        // the weekday is used for labels.
        dateIterator.add(Calendar.DAY_OF_MONTH, -(this.mMonthHelper.getFirstDayOfMonth() - dateIterator.getFirstDayOfWeek()));

        this.mTable = (ViewGroup) findViewById(R.id.calendar_table);

        // - - Header line - row 0

        ViewGroup row = (ViewGroup) this.mLayoutInflater.inflate(R.layout.month_calendar_row, this.mTable, false);
        // This row stays at index 0 of the table; updateCalendar removes only the children after
        // it.
        this.mTable.addView(row);

        // - - Corner

        if (this.mShowWeeks) {
            row.addView(this.mLayoutInflater.inflate(R.layout.month_calendar_corner, row, false));
        }

        // - - Day header - row 0

        for (int horizontalPosition = 0; horizontalPosition < 7; horizontalPosition++) {

            final TextView dayHeader = (TextView) this.mLayoutInflater.inflate(R.layout.month_calendar_day_header, row, false);
            // The iterator steps one day per column, so the seven labels run in week order from
            // the first weekday.
            dayHeader.setText(new SimpleDateFormat("EEEEE", getProvidedLocaleWithCountry()).format(dateIterator.getTime()));
            dayHeader.setTextColor(mConfigurationProvider.getHeaderDayTextColor());
            dayHeader.setTextSize(mConfigurationProvider.getHeaderDayTextSize());
            row.addView(dayHeader);

            dateIterator.add(Calendar.DAY_OF_MONTH, 1);

        }

        // - Fill
        this.updateCalendar();
    }

    protected void updateCalendar() {
        final View calendarTable = this.findViewById(R.id.calendar_table);
        GradientDrawable divider = (GradientDrawable) getResources().getDrawable(R.drawable.calendar_divider);
        // Tints the divider drawn between the table's rows with the provider colour.
        divider.setColor(mConfigurationProvider.getDividerColor());
        ((LinearLayout) calendarTable).setDividerDrawable(divider);
        Calendar dateIterator;

        // The 1st of the shown month at midnight, used for the title and the lower limit check,
        // then stepped one week per row for week numbers.
        dateIterator = new GregorianCalendar(this.mMonthHelper.getYear(), this.mMonthHelper.getMonth(), 1);

        // - Header
        final View header = this.findViewById(R.id.calendar_header);

        // - - Title
        final TextView title = (TextView) header.findViewById(R.id.calendar_title);
        title.setTextColor(mConfigurationProvider.getTitleTextColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConfigurationProvider.getTitleTextSize());

        String monthName = new SimpleDateFormat("MMMM", getProvidedLocaleWithCountry()).format(dateIterator.getTime());
        if (mConfigurationProvider.getShouldCapitalizeMonth()) title.setText(monthName.toUpperCase());
        else title.setText(monthName);

        //limit dates
        if (limitStartDate != null || limitEndDate != null) {
            Calendar lastDateLimitIterator = new GregorianCalendar(this.mMonthHelper.getYear(), this.mMonthHelper.getMonth(),
                    this.mMonthHelper.getNumberOfDaysInMonth());

            // Previous shows only when the 1st is strictly after limitStartDate. With a limit of
            // 15 March, showing March gives 1 March, which is before it, so the arrow hides;
            // showing April gives 1 April, so it shows.
            if (limitStartDate == null || (!dateIterator.getTime().equals(limitStartDate) && !dateIterator.getTime().before(limitStartDate))) {
                header.findViewById(R.id.buttonPrevious).setVisibility(View.VISIBLE);
            } else {
                header.findViewById(R.id.buttonPrevious).setVisibility(View.INVISIBLE);
            }

            // Next shows only when the month's last day at midnight is strictly before
            // limitEndDate. With a limit of 15 March, February's last day is before it, so the
            // arrow shows; 31 March is not, so it hides.
            if (limitEndDate == null || (!lastDateLimitIterator.getTime().equals(limitEndDate) && !lastDateLimitIterator.getTime().after(limitEndDate))) {
                header.findViewById(R.id.buttonNext).setVisibility(View.VISIBLE);
            } else {
                header.findViewById(R.id.buttonNext).setVisibility(View.INVISIBLE);
            }
        }

        // - Table
        ViewGroup row;

        ViewGroup table = (ViewGroup) calendarTable;

        // keep the day header row, drop the previously built weeks
        while (table.getChildAt(1) != null) {
            table.removeViewAt(1);
        }

        // Six rows always fit: at most 31 days plus 6 leading days from the previous month fill 37
        // of the 42 cells.
        for (int verticalPosition = 0; verticalPosition < 6; verticalPosition++) {

            row = (ViewGroup) this.mLayoutInflater.inflate(R.layout.month_calendar_row, table, false);
            row.setPadding(0, 0, 0, mConfigurationProvider.getCellBottomPadding());
            table.addView(row);

            if (this.mShowWeeks) {

                final TextView weekNumber = (TextView) this.mLayoutInflater
                        .inflate(R.layout.month_calendar_week_header, row, false);
                // Row 0 uses the 1st, which lies in that row, and each later row is seven days on,
                // so every label falls in its own row's week.
                weekNumber.setText(new SimpleDateFormat("w", getProvidedLocaleWithCountry()).format(dateIterator.getTime()));
                weekNumber.setTextColor(mConfigurationProvider.getHeaderWeekTextColor());
                row.addView(weekNumber);

            }

            for (int horizontalPosition = 0; horizontalPosition < 7; horizontalPosition++) {
                row.addView(getCell(verticalPosition, horizontalPosition, row));
            }
            // Inserting at the index puts this build's rows at indices 0 to 5; rows from earlier
            // builds are pushed behind them and stay in the list.
            this.rows.add(verticalPosition, row);

            dateIterator.add(Calendar.WEEK_OF_MONTH, 1);
        }

    }

    protected View getCell(final int verticalPosition, final int horizontalPosition,
                           final ViewGroup row) {

        // - Prerequisites
        Button button;

        // - Set layout
        if (this.mMonthHelper.isWithinCurrentMonth(verticalPosition, horizontalPosition)) {
            // Date.getMonth is zero-based like the helper's month, getDate is the day of the month
            // and getYear counts from 1900, so all three must match for the current-day layout.
            if (this.mMonthHelper.getMonth() == today.getMonth() && this.mMonthHelper
                    .getDayAt(verticalPosition, horizontalPosition) == today.getDate() && this.mMonthHelper
                    .getYear() == today.getYear() + 1900) {

                button = (Button) this.mLayoutInflater
                        .inflate(R.layout.month_calendar_cell_current, row, false);
            } else {


                button = (Button) this.mLayoutInflater
                        .inflate(R.layout.month_calendar_cell_on, row, false);
            }
            // A state list takes the first entry that matches, so pressed wins over selected, and
            // the wildcard entry placed last gives the normal colour.
            final ColorStateList textColor = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_selected}, StateSet.WILD_CARD},
                    new int[]{
                            mConfigurationProvider.getCellTextPressedColor(),
                            mConfigurationProvider.getCellTextSelectedColor(),
                            mConfigurationProvider.getCellTextNormalColor()
                    }
            );


            button.setTextColor(textColor);
        } else {
            button = (Button) this.mLayoutInflater
                    .inflate(R.layout.month_calendar_cell_off, row, false);

            button.setTextColor(mConfigurationProvider.getCellOffTextColor());

            if (!mConfigurationProvider.getShouldDisplayOffDay()) {
                // INVISIBLE keeps the cell's space, so the in-month days stay in their weekday
                // columns.
                button.setVisibility(View.INVISIBLE);
            }

        }
        // Same order as the text colours: pressed first, then selected, then the wildcard
        // fallback.
        final StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mConfigurationProvider.getCellBackgroundPressedColor()));
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(mConfigurationProvider.getCellBackgroundSelectedColor()));
        background.addState(StateSet.WILD_CARD, new ColorDrawable(mConfigurationProvider.getCellBackgroundNormalColor()));

        button.setBackgroundDrawable(background);

        // Cells outside the month also show their real day in the adjacent month, as computed by
        // getDateForCell.
        button.setText(new SimpleDateFormat("d", getProvidedLocaleWithCountry()).format(getDateForCell(verticalPosition, horizontalPosition)));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConfigurationProvider.getCellTextSize());
        return button;
    }

    protected void goToPreviousMonth(final Date date) {

        // Only the helper changes here; the weekday-label row is left as built and the week rows
        // are rebuilt for the new month.
        this.mMonthHelper.previousMonth();

        this.updateCalendar();

    }

    protected void goToNextMonth(final Date date) {

        this.mMonthHelper.nextMonth();

        this.updateCalendar();

    }

    /**
     * The 1st of the current month at midnight in the default time zone.
     */
    private static Calendar getFirstDayOfMonthDate() {
        final Calendar now = new GregorianCalendar();
        final Calendar dateIterator = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        return dateIterator;
    }

    protected Date getDateForCell(final int verticalPosition, final int horizontalPosition) {

        final Calendar calendar = new GregorianCalendar(this.mMonthHelper.getYear(),
                this.mMonthHelper.getMonth(), 1);

        // Offset equals the cell's index minus the index of day 1. With day 1 at row 0, column 3,
        // cell (0,0) gives -3, three days before the 1st, and cell (1,0) gives 7-3=4, the 5th.
        calendar.add(Calendar.DAY_OF_MONTH, ((verticalPosition * 7 + horizontalPosition) - (7 * this.mMonthHelper
                .getRowOf(1) + this.mMonthHelper.getColumnOf(1))));

        return calendar.getTime();

    }

    public Date getFirstDayOfCurrentMonthDate() {
        return new GregorianCalendar(this.mMonthHelper.getYear(),
                this.mMonthHelper.getMonth(), 1).getTime();
    }

    public void setDate(final Date date) {
        final Calendar calendarDate = new GregorianCalendar();
        calendarDate.setTime(date);

        // Only the year and month of the date are kept; the day and time are dropped.
        this.mMonthHelper = new MonthDisplayHelper(calendarDate.get(Calendar.YEAR), calendarDate
                .get(Calendar.MONTH), calendarDate.getFirstDayOfWeek());
        this.updateCalendar();
    }

    public void setLimitDates(final Date lowerDate, final Date higherDate) {
        this.limitStartDate = lowerDate;
        this.limitEndDate = higherDate;
        // The view jumps to lowerDate's month, and setDate reads that date, so lowerDate must not
        // be null.
        this.setDate(lowerDate);
    }

    protected boolean dateIsInsideLimits(final Date aDate) {
        // Both limits are inclusive; with neither set every date passes.
        return (limitStartDate == null && limitEndDate == null) ||
                ((!aDate.before(limitStartDate)) && (!aDate.after(limitEndDate)));
    }

    private Locale getProvidedLocaleWithCountry() {
        Locale locale = mConfigurationProvider.getLocale();
        // A locale with only a language takes the device's country, so "fr" on a device set to
        // Canada gives fr_CA.
        if (locale.getCountry() == null || locale.getCountry().isEmpty()) {
            return new Locale(locale.getLanguage(), getResources().getConfiguration().locale.getCountry());
        }
        return locale;
    }

    protected ViewGroup getRowForIndex(final int index) {
        return rows.get(index);
    }

    protected ArrayList<ViewGroup> getRows() {
        return rows;
    }

    /**
     * Supplies every colour, size, drawable and locale the view uses; it is read on each build, so
     * changed values appear after the next updateColors or month change.
     */
    public interface ConfigurationProvider {
        public Locale getLocale();

        public boolean getShouldDisplayOffDay();

        public boolean getShouldCapitalizeMonth();

        public int getArrowPadding();

        public int getDividerColor();

        public Drawable getDrawablePrevious();

        public Drawable getDrawableNext();

        public Float getTitleTextSize();

        public int getTitleTextColor();

        public Float getHeaderDayTextSize();

        public int getMarkerColor();

        public int getHeaderDayTextColor();

        public int getHeaderWeekTextColor();

        public Float getCellTextSize();

        public int getCellOffTextColor();

        public int getCellTextSelectedColor();

        public int getCellTextPressedColor();

        public int getCellTextNormalColor();

        public int getCellBackgroundNormalColor();

        public int getCellBackgroundSelectedColor();

        public int getCellBackgroundPressedColor();

        public int getCellBottomPadding();
    }
}
