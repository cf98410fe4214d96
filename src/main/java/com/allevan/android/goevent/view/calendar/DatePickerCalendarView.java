/*
 * Shows a month calendar that marks days carrying events and reports taps to registered listeners.
 * EventDate trims its start and end to local midnight. setEventDates spreads each event over every
 * day in its range into a map keyed by those midnight Dates, then redraws. getCell looks up each
 * cell's list, stores it as the button's tag and draws a marker for it. Taps on in-month cells
 * select the cell and call onDatePick; taps on other cells move the month, which calls
 * onMonthChange.
 */
package com.allevan.android.goevent.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixbetra.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DatePickerCalendarView<T> extends MonthCalendarView {
	public static class EventDate<T> {
		private Calendar startCalendar, endCalendar;
		private T info;
		
		public EventDate(T info, Date date) {
			this (info, date, null);
		}
		
		/**
		 * Both ends are cut to midnight, so a start at 14:30 one day and an end at 09:00 two days
		 * later become two midnights two days apart; a null end makes a one-day event, and an end
		 * before the start throws.
		 */
		public EventDate(T info, Date startDate, Date endDate) {
			if (startDate == null)
				throw new IllegalArgumentException();
			this.info = info;
			
			startCalendar = new GregorianCalendar();
			endCalendar = new GregorianCalendar();
			startCalendar.setTime(startDate);
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);
			endCalendar.setTime(endDate != null ? endDate : startDate);
			endCalendar.set(Calendar.HOUR_OF_DAY, 0);
			endCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.SECOND, 0);
			endCalendar.set(Calendar.MILLISECOND, 0);
			
			if (startCalendar.after(endCalendar))
				throw new IllegalArgumentException ();
		}
		
		/**
		 * True when start and end fall on the same day, since both hold only midnight values.
		 */
		public boolean isOneDay() {
			return startCalendar.equals(endCalendar);
		}
		
		public Date getDate() {
			return startCalendar.getTime();
		}
		
		public Date getStartDate() {
			return startCalendar.getTime();
		}
		
		public Date getEndDate() {
			return endCalendar.getTime();
		}
		
		public T getInfo() {
			return info;
		}
		
		@Override
		public String toString() {
			return info.toString();
		}
	}
	
	/**
	 * 0 draws no marker, 1 an oval and any other value a rectangle; see getCell.
	 */
	private int markerShape = 0;
	/**
	 * 0 puts the marker below the text, 1 left, 2 above and 3 right; other values place none.
	 */
	private int markerPosition;
	private int markerColor;
	/**
	 * Keys are midnight Dates built by setEventDates, so a lookup matches only a Date at local
	 * midnight.
	 */
	private Map<Date, List<T>> eventsByDate;
	private List<OnCalendarClickListener<T>> listeners;

	public DatePickerCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MonthCalendarView);
		markerShape = a.getInteger(R.styleable.MonthCalendarView_markerShape, 0);
		markerPosition = a.getInteger(R.styleable.MonthCalendarView_markerPosition, 0);
	}
	
	public DatePickerCalendarView(Context context) {
		super(context);
		markerColor = android.R.color.white;
	}
	
	public void setMarkerColor(int color) {
		markerColor = color;
	}
	
	@Override
	protected void initView() {
		// The map and list are created before super.initView(), so they exist if that call builds
		// cells through getCell.
		eventsByDate = new HashMap<Date, List<T>>();
		listeners = new LinkedList<OnCalendarClickListener<T>>();
		super.initView();
	}
	
	public static interface OnCalendarClickListener<T> {
		public void onDatePick(Date d, List<T> value);
		public void onMonthChange(Date d);
	}
	
	public void addListener (OnCalendarClickListener<T> listener) {
		listeners.add(listener);
	}
	
	@Override
	protected View getCell(int row, int column, ViewGroup parent) {
		Button cell = (Button)super.getCell(row, column, parent);
		final Date date = getDateForCell(row, column);
		final List<T> values = getEventsOn (date);
		cell.setTag(values);
		
		ShapeDrawable drawable = null;
		// Bounds are set by hand because setCompoundDrawables draws with the drawable's own
		// bounds, here 10 by 10 pixels.
		if (markerShape != 0) {
			drawable = new ShapeDrawable(markerShape == 1 ? new OvalShape() : new RectShape());
			drawable.setBounds(0, 0, 10, 10);
		}

		if (mMonthHelper.isWithinCurrentMonth(row, column) || !dateIsInsideLimits(date)) {
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					unselectAll();
					v.setSelected(true);

					// Passes the list stored in the tag, which is null when the day has no events.
					for (OnCalendarClickListener<T> listener : listeners)
						listener.onDatePick(date, (List<T>)v.getTag());
				}
			});
		} else {
			// Before or after the visible month
			if (getDateForCell(row, column).before(getFirstDayOfCurrentMonthDate())) {
				// Go to previous month
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goToPreviousMonth(date);
					}
				});
			} else {
				// Go to next month
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goToNextMonth(date);
					}
				});
			}
		}
		
		if (drawable != null) {
			// Days without events still get a transparent marker, so every cell reserves the same
			// space.
			if (values != null && !values.isEmpty()) {
				drawable.getPaint().setColor(mConfigurationProvider.getMarkerColor());
			} else {
				drawable.getPaint().setColor(Color.TRANSPARENT);
			}
			switch (markerPosition) {
				case 0:	{cell.setCompoundDrawables(null, null, null, drawable); break;}
				case 1:	{cell.setCompoundDrawables(drawable, null, null, null); break;}
				case 2:	{cell.setCompoundDrawables(null, drawable, null, null); break;}
				case 3:	{cell.setCompoundDrawables(null, null, drawable, null); break;}
			}
		}
		
		return cell;
	}
	
	private List<T> getEventsOn (Date date) {
		return eventsByDate.get(date);
	}
	
	/**
	 * Clears all earlier events before adding, so each call replaces the whole set.
	 */
	public void setEventDates (List<EventDate<T>> values) {
		eventsByDate.clear();
		for (EventDate<T> info : values) {
			// Walks a clone so the event's own start is not moved; an event from 14:30 one day to
			// 09:00 two days later adds its info under three midnight keys.
			Calendar cal = (Calendar)info.startCalendar.clone();
			
			while (!cal.after(info.endCalendar)) {
				List<T> infos;
				if (!eventsByDate.containsKey(cal.getTime())) {
					infos = new LinkedList<T>();
					eventsByDate.put(cal.getTime(), infos);
				} else {
					infos = eventsByDate.get(cal.getTime());
				}
				// An event is added once per day it spans, and two events on the same day share
				// one list.
				infos.add(info.info);
				
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
            
		}

		// Redraws the cells so getCell picks up the new lists and markers.
		updateCalendar();
	}
	
	public void unselectAll () {
		for (ViewGroup group : getRows()) { // Rows
			for (int i=0, len=group.getChildCount(); i<len; i++) { // Children
				group.getChildAt(i).setSelected(false);
			}
		}
	}

    // Overridden to fire the listeners' onMonthChange
	@Override
    protected void goToNextMonth(Date date) {
        super.goToNextMonth(date);
		for (OnCalendarClickListener<T> listener : listeners) {
			// Listeners get the tapped date, or the first day of the newly shown month when none
			// was given.
			listener.onMonthChange(date == null ? getFirstDayOfCurrentMonthDate() : date);
		}
    }

	// Overridden to fire the listeners' onMonthChange
    @Override
    protected void goToPreviousMonth(Date date) {
        super.goToPreviousMonth(date);
		for (OnCalendarClickListener<T> listener : listeners){
			listener.onMonthChange(date == null ? getFirstDayOfCurrentMonthDate() : date);
        }
    }

	/**
	 * Selects the cell of the given {@link Date} in the displayed month
	 * and returns the events on that day.
	 *
	 * @param date the {@link Date} to be selected
	 */
	public List<T> setSelectedDate(Date date) {
		// Only the day of month is used, so the date is taken to lie in the displayed month.
		unselectAll();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int column = mMonthHelper.getColumnOf(day);
		int row = mMonthHelper.getRowOf(day);
		ViewGroup rowLayout = getRowForIndex(row);
		// When week numbers are shown, the first child of each row is not a day cell, so columns
		// shift by one.
		int offset = (mShowWeeks) ? 1 : 0;
		View cell = rowLayout.getChildAt(column + offset);
		cell.setSelected(true);
		// Returns the same list stored by getCell, or null when that day has no events.
		return (List<T>)cell.getTag();
	}
}
