/*
 * A vertical cell that shows a date as an uppercase month-day line and a weekday line, with
 * state-list text and background colors from GOColorManager. setDateInfo fills the text.
 * setSelected stores a flag that onDraw reads to draw a horizontal bar near the bottom edge.
 * setEnabled switches clickability and the enabled look of the text views.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.ixbetra.R;

/**
 * <p>
 * Cell which belong (must) be used within a date picker, it is useful to display
 * both the weekday of the date and necessary details of the date (day and month)
 * </p>
 */
public class GODatePickerCell extends LinearLayout {

    ////////////
    //// ATTRIBUTES

    private Paint paint;
    /**
     * Read by onDraw and set only through setSelected.
     */
    private boolean selected;
    private TextView monthDayView;
    private TextView weekDayView;

    ////////////
    //// CONSTRUCTORS

    public GODatePickerCell(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Stroke paint for the selection bar, as wide as the selector bar width dimension.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(GOColorManager.from(getContext()).getColor("scheduledatecontainer_selector"));
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.selector_bar_width));
        paint.setStyle(Paint.Style.STROKE);

        // A LinearLayout skips onDraw by default, so this is needed for the selection bar to be
        // painted.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.go_date_picker_cell, this);

        monthDayView = (TextView) findViewById(R.id.date_cell_month_day);
        monthDayView.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList("scheduledatecontainer_text",
                "scheduledatecontainer_text", "scheduledatecontainer_text_disabled"));
        weekDayView = (TextView) findViewById(R.id.date_cell_week_day);
        weekDayView.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList("scheduledatecontainer_text",
                "scheduledatecontainer_text", "scheduledatecontainer_text_disabled"));
        setBackgroundDrawable(GOColorManager.from(getContext()).getStateListColorDrawable(
                "scheduledatecontainer_background", "scheduledatecontainer_pressed_background",
                "scheduledatecontainer_background"));
    }

    ////////////
    //// OVERRIDDEN METHODS

    public void setDateInfo(DateInfo dateInfo) {
        String monthDay = GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.MMMdd, dateInfo.date).toUpperCase();
        String weekday = GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEE, dateInfo.date).toUpperCase();

        // One trailing period is removed from each part, so a formatted value such as "LUN."
        // becomes "LUN".
        if (monthDay.endsWith(".")) {
            monthDay = monthDay.substring(0, monthDay.length() - 1);
        }
        if (weekday.endsWith(".")) {
            weekday = weekday.substring(0, weekday.length() - 1);
        }

        monthDayView.setText(monthDay);
        weekDayView.setText(weekday);
    }

    @Override
    public void setSelected(boolean selected) {
        // The children are marked as well, so that their text color state lists switch to the
        // selected color.
        this.selected = selected;
        super.setSelected(selected);
        monthDayView.setSelected(selected);
        weekDayView.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling leaves the cell unclickable and puts the text views in their disabled state,
        // which their color state lists show with the disabled text color.
        setClickable(enabled);
        monthDayView.setEnabled(enabled);
        weekDayView.setEnabled(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            // The bar sits above the bottom edge by the bottom margin dimension.
            int yPosition = getHeight() - getResources().getDimensionPixelSize(R.dimen.selector_bar_bottom_margin);
            // The bar is centered and spans the cell width dimension minus the spacing on each
            // side; e.g. width 100, cell width 80 and spacing 4 give x = 10 + 4 = 14, so the line
            // runs from 14 to 86.
            int xPosition = (getWidth() - getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_width)) / 2 + getResources()
                    .getDimensionPixelSize(R.dimen.datepicker_date_cell_spacing);
            canvas.drawLine(xPosition, yPosition, getWidth() - xPosition, yPosition, paint);
        }
    }
}
