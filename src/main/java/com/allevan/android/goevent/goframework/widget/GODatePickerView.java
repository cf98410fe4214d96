/*
 * Shows a horizontally scrolling row of date cells in a RecyclerView, with an optional left button
 * that opens a month calendar popup when there are more than 12 dates. initDatePicker stores the
 * dates, resolves the selected index, sets up the button and creates the adapter. If the view has
 * no width yet, onLayout later computes the cell width and posts adapterUpdater to attach the
 * adapter. The selection lives in selectedPosition, which the cells, the popup calendar and the
 * listener callbacks all read and write; -1 means nothing is selected. disableDates does nothing
 * until initDatePicker has created the adapter.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.view.calendar.DatePickerCalendarView;
import com.allevan.android.goevent.view.calendar.MonthCalendarView;
import com.ixbetra.R;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GODatePickerView extends FrameLayout implements DatePickerCalendarView.OnCalendarClickListener<DateInfo> {

    /**
     * Positions in dates to show as disabled; null means none are disabled. The cells read it when
     * binding, and initMonthView uses it to leave those dates out of the calendar.
     */
    private List<Integer> disabledIndexes;

    public interface DatePickerSelectionListener {

        public void onTimelineSelected(Date date);

        /**
         * Called when a cell in the row is tapped, with that cell's date and its index in the
         * list.
         */
        public void onDateSelected(Date date, int position);

        /**
         * Called after a day with an event is picked in the month popup, with the picked day and
         * the index of the matching DateInfo.
         */
        public void onMonthDateSelected(Date date, int position);
    }

    private RecyclerView recyclerView;
    private DatePickerAdapter adapter;
    private DatePickerSelectionListener selectionListener;
    /**
     * Index into dates; stays 0 unless set, and becomes -1 when every date is disabled.
     */
    private int selectedPosition;
    private PopupWindow monthPopup;

    /**
     * Zero means not computed yet, and cells created while it is zero use WRAP_CONTENT width.
     */
    private int cellWidth = 0;
    /**
     * Posted from onLayout so the adapter is attached after the current layout pass rather than
     * during it.
     */
    private Runnable adapterUpdater = new Runnable() {
        @Override
        public void run() {
            recyclerView.setAdapter(adapter);
            selectDateCell(selectedPosition);
        }
    };

    /**
     * styleKey is the image key used for the left button's drawable in that mode.
     */
    private enum DisplayMode {
        Timetable("scheduledatecontainer_timeline"), Month("scheduledatecontainer_month");

        String styleKey;

        DisplayMode(String styleKey) {
            this.styleKey = styleKey;
        }
    }

    /**
     * Null means the left button is hidden, and its width is then not subtracted in
     * updateCellWidth.
     */
    private DisplayMode displayMode;
    private ImageView leftButton;
    private DatePickerCalendarView monthCalendarView;

    public GODatePickerView(Context context) {
        super(context);
        initView();
    }

    public GODatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private List<DateInfo> dates;

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.go_date_picker, this);
        recyclerView = (RecyclerView) findViewById(R.id.dates_recyclerview);
        recyclerView.setHorizontalScrollBarEnabled(false);
        // 2 is View.OVER_SCROLL_NEVER, so the strip shows no edge glow.
        recyclerView.setOverScrollMode(2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // With no animator, notifyItemChanged redraws the selected and unselected states at once,
        // without a crossfade.
        recyclerView.setItemAnimator(null);
        setBackgroundColor(GOColorManager.from(getContext()).getColor("scheduledatecontainer_background"));
    }

    /**
     * The selected date is matched with Date.equals, which compares exact milliseconds. For
     * example, with dates [d0, d1, d2] and selectedDate equal to d2, selectedPosition becomes 2.
     * If no entry matches, selectedPosition keeps its previous value.
     */
    public void initDatePicker(List<DateInfo> dates, DatePickerSelectionListener listener, Date selectedDate) {
        this.dates = dates;

        if(selectedDate != null) {
            int count = 0;
            for(DateInfo date : dates) {
                if(date.date.equals(selectedDate)) {
                    selectedPosition = count;
                    break;
                }
                count++;
            }
        }
        else {
            selectedPosition = 0;
        }
        selectionListener = listener;
        // This must run after the dates field is assigned, because initMonthView, which it may
        // call, iterates this.dates.
        setupLeftButton(dates.size());

        adapter = new DatePickerAdapter(this.dates);
        // A nonzero width means layout has already happened, so the cell width is computed and the
        // adapter attached now; otherwise onLayout does it on the first changed layout.
        if (recyclerView.getWidth() > 0) {
            updateCellWidth();
            recyclerView.setAdapter(adapter);
            selectDateCell(selectedPosition);
        }
    }

    /**
     * Returns null when no adapter exists yet, or when selectedPosition is -1 or past the end of
     * the list.
     */
    public Date getSelectedDate() {
        if(adapter != null) {
            DateInfo info = adapter.getDateInfo(selectedPosition);
            return info != null ? info.date : null;
        }
        return null;
    }

    public int getSelectedDatePosition() {
        return selectedPosition;
    }

    /**
     * Reads the list directly, so an out-of-range position throws instead of returning null.
     */
    public DateInfo getDateAtPostion(int position) {
        return dates.get(position);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only while cellWidth is still 0 and an adapter exists, so the width is fixed once
        // after initDatePicker and not recomputed on later layouts.
        if (changed && cellWidth == 0 && adapter != null) {
            updateCellWidth();
            recyclerView.post(adapterUpdater);
        }
    }

    /**
     * The available width is the full view width, minus the left button drawable's intrinsic width
     * when a mode is set, because the button shares the row. GCViewUtils receives the item count,
     * that width, the base cell width and the spacing from resources, and true.
     */
    private void updateCellWidth() {
        cellWidth = GCViewUtils.computeFixedCellWidthForScrollingView(
                adapter.getItemCount(),
                displayMode == null ?
                        getWidth()
                        : getWidth() - leftButton.getDrawable().getIntrinsicWidth(),
                getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_width),
                getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_spacing),
                true);
    }

    private void setupLeftButton(int dateCount) {

        // Thirteen or more dates switch to Month mode and build the calendar popup; with 12 or
        // fewer, displayMode stays as it was and, if null, the button is hidden.
        if (dateCount > 12) {
            displayMode = DisplayMode.Month;
            initMonthView();
        }

        leftButton = (ImageView) findViewById(R.id.left_button);

        GCViewUtils.setBackground(leftButton, GOColorManager.from(getContext()).getStateListColorDrawable("transparent",
                "scheduledatecontainer_pressed_background",
                "transparent"));

        if(displayMode != null) {
            leftButton.setImageDrawable(GOImageManager.from(getContext()).getDesignColoredDrawable(displayMode.styleKey, "scheduledatecontainer_text", "scheduledatecontainer_text", "scheduledatecontainer_text_disabled", PorterDuff.Mode.SRC_IN));
            leftButton.setOnClickListener(leftButtonListener);
        }
        else {
            leftButton.setVisibility(GONE);
        }
    }

    /**
     * Builds a new calendar view and a new popup on every call; disableDates calls it again so the
     * calendar reflects the current disabledIndexes. dates must already be set.
     */
    public void initMonthView() {

        monthCalendarView = (DatePickerCalendarView) LayoutInflater.from(getContext())
                .inflate(R.layout.go_month_calendar, null);
        monthCalendarView.setConfigurationProvider(new MonthConfigurationProvider());
        monthCalendarView.updateColors();
        monthCalendarView.addListener(this);

        // Limit the month display
        Date startLimit = GCSQLiteUtils.dateFromSQLiteDate(GOConfigManager.from(getContext()).getString("general_date_start"));
        Date endLimit = GCSQLiteUtils.dateFromSQLiteDate(GOConfigManager.from(getContext()).getString("general_date_end"));
        // The calendar is limited to the range between the general_date_start and general_date_end
        // config values, which are parsed as SQLite date strings.
        monthCalendarView.setLimitDates(startLimit, endLimit);
        List<DatePickerCalendarView.EventDate<DateInfo>> eventDates = new LinkedList<>();

        for (DateInfo dateInfo : dates) {
            // indexOf returns the first equal element, so a repeated DateInfo is checked against
            // its first position. A disabled date gets no event, so picking it in the calendar
            // yields no events and onDatePick clears the calendar selection.
            if(disabledIndexes == null || ! disabledIndexes.contains(dates.indexOf(dateInfo))){
                // Each event starts and ends on the same date and carries its DateInfo, which
                // onDatePick receives back.
                eventDates.add(new DatePickerCalendarView.EventDate<>(dateInfo, dateInfo.date, dateInfo.date));
            }
        }
        monthCalendarView.setEventDates(eventDates);

        monthPopup = new PopupWindow(monthCalendarView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background and outside touch enabled is dismissed by a tap
        // outside it.
        monthPopup.setFocusable(true);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setShape(GradientDrawable.RECTANGLE);
        // SRC_ATOP tints the white fill with the container background color.
        background.setColorFilter(new PorterDuffColorFilter(GOColorManager.from(getContext()).getColor("scheduledatecontainer_background"), PorterDuff.Mode.SRC_ATOP));
        monthPopup.setBackgroundDrawable(background);
        monthPopup.setOutsideTouchable(true);
    }

    private View.OnClickListener leftButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Null when no date is selected (-1); only the Timetable branch passes it on.
            Date dateFromPosition = selectedPosition != -1 ? adapter.getDateInfo(selectedPosition).date : null;
            switch (displayMode) {
                case Timetable:
                    selectionListener.onTimelineSelected(dateFromPosition);
                    break;
                case Month:
                    // Tapping the button toggles the popup: it dismisses an open popup or opens a
                    // closed one.
                    if (monthPopup.isShowing()) {
                        monthPopup.dismiss();
                    } else {
                        monthPopup.showAsDropDown(leftButton);
                        // On opening, the calendar moves to the month of the current row selection
                        // and marks that day, and a metrics event is sent each time.
                        Date currentDate = adapter.getDateInfo(selectedPosition).date;
                        monthCalendarView.setDate(currentDate);
                        monthCalendarView.setSelectedDate(currentDate);
                        GOMetricsManager.from(getContext()).sendEvent("feature_month", "month_clic", null, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onMonthChange(Date month) {

    }

    /**
     * events holds the DateInfo payloads attached in initMonthView. The first one's index becomes
     * the selection, every cell is rebound, the row scrolls to it, the listener is told and the
     * popup closes. A day with no event only clears the calendar's selection and leaves the popup
     * open.
     */
    @Override
    public void onDatePick(Date day, List<DateInfo> events) {
        if (events != null && !events.isEmpty()) {
            selectedPosition = adapter.indexOfDate(events.get(0));
            adapter.notifyDataSetChanged();
            selectDateCell(selectedPosition);
            selectionListener.onMonthDateSelected(day, selectedPosition);
            monthPopup.dismiss();
        }
        else {
            monthCalendarView.unselectAll();
        }
    }

    /**
     * Supplies the calendar's colors, which are looked up by key on every call, together with
     * fixed text sizes, paddings and arrow drawables.
     */
    class MonthConfigurationProvider implements MonthCalendarView.ConfigurationProvider {

        @Override
        public int getCellOffTextColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getHeaderWeekTextColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getTitleTextColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getCellBackgroundNormalColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_background");
        }

        @Override
        public int getCellTextNormalColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getCellBackgroundPressedColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_background");
        }

        @Override
        public int getCellTextPressedColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text_pressed");
        }

        @Override
        public int getCellBackgroundSelectedColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_background");
        }

        @Override
        public int getCellTextSelectedColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text_selected");
        }

        @Override
        public int getHeaderDayTextColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getMarkerColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getDividerColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_separator");
        }

        @Override
        public Float getTitleTextSize() {
            return 20.0f;
        }

        @Override
        public Float getCellTextSize() {
            return 15.0f;
        }

        @Override
        public Float getHeaderDayTextSize() {
            return 15.0f;
        }

        @Override
        public Drawable getDrawablePrevious() {
            return new AutoColorDrawable(getContext(), "month_left_arrow", "monthcontainer_text_pressed", "monthcontainer_text");
        }

        @Override
        public Drawable getDrawableNext() {
            return new AutoColorDrawable(getContext(), "month_right_arrow", "monthcontainer_text_pressed", "monthcontainer_text");
        }

        @Override
        public Locale getLocale() {
            return GOLocaleManager.from(getContext()).getLocale();
        }

        @Override
        public boolean getShouldDisplayOffDay() {
            return false;
        }

        @Override
        public boolean getShouldCapitalizeMonth() {
            return true;
        }

        @Override
        public int getArrowPadding() {
            return 50;
        }

        @Override
        public int getCellBottomPadding() {
            return 15;
        }
    }

    /**
     * The old position is notified before it is overwritten so its cell rebinds as unselected, and
     * then the new one rebinds as selected. For example, going from 2 to 5 rebinds items 2 and 5
     * and scrolls to 5.
     */
    public void selectDateCell(int position) {
        if(adapter != null) {
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = position;
            adapter.notifyItemChanged(selectedPosition);
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Has no effect before initDatePicker. When the list has as many disabled indexes as dates
     * (for example 5 of 5), the button is disabled and the selection is cleared to -1; otherwise
     * the button is enabled. Every cell is then rebound so each one picks up its enabled state.
     */
    public void disableDates(List<Integer> dateToDisableIndexes){
        if(adapter != null) {
            disabledIndexes = dateToDisableIndexes;
            if (dates != null) {
                initMonthView();
                if (disabledIndexes.size() == dates.size()) {
                    enableLeftButton(false);
                    selectedPosition = -1;
                    adapter.notifyItemChanged(selectedPosition);
                }
                else {
                    enableLeftButton(true);
                }
            } else {
                enableLeftButton(false);
                adapter.notifyItemChanged(selectedPosition);
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void enableLeftButton(boolean enable){
        if(leftButton != null) {
            leftButton.setEnabled(enable);
        }
    }

    /**
     * Binds each DateInfo to a GODatePickerCell, and the cells read the outer selectedPosition and
     * disabledIndexes.
     */
    private class DatePickerAdapter extends RecyclerView.Adapter<DatePickerAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ViewHolder(GODatePickerCell itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            public void setDateInfo(DateInfo dateInfo) {
                ((GODatePickerCell) itemView).setDateInfo(dateInfo);
                // Selection is derived from selectedPosition on each bind, so a recycled cell does
                // not keep a stale selected state.
                itemView.setSelected(getAdapterPosition() == selectedPosition);
                // Enabled state is set only when a disabled list exists; a disabled view does not
                // fire its click listener on touch.
                if(disabledIndexes != null) {
                    Boolean isSelectedDisabled = disabledIndexes.contains(getAdapterPosition());
                    itemView.setEnabled(! isSelectedDisabled);
                }
            }

            /**
             * Notifies the old position so it rebinds as unselected, then marks the tapped view
             * selected directly, without a rebind and without scrolling.
             */
            @Override
            public void onClick(View v) {
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
                v.setSelected(true);
                selectionListener.onDateSelected(dates.get(selectedPosition).date, selectedPosition);
            }
        }


        private List<DateInfo> dates;

        public DatePickerAdapter(List<DateInfo> dates) {
            this.dates = dates;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GODatePickerCell cell = new GODatePickerCell(getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    cellWidth > 0 ? cellWidth : RecyclerView.LayoutParams.WRAP_CONTENT
                    , RecyclerView.LayoutParams.MATCH_PARENT);
            cell.setLayoutParams(layoutParams);
            cell.setClickable(true);
            return new ViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setDateInfo(dates.get(position));
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        /**
         * Returns -1 when the DateInfo is not in the list, comparing entries with equals.
         */
        public int indexOfDate(DateInfo info) {
            return dates.indexOf(info);
        }

        public DateInfo getDateInfo(int position) {
            // Returns null for -1 or any position at or past the size, which covers a cleared
            // selection.
            return position != -1 && position < dates.size() ? dates.get(position) : null;
        }
    }
}
