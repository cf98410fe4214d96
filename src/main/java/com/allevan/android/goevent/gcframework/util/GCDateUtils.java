package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Various utilities for dates.
 *
 */
public class GCDateUtils {

	/**
	 * Each constant formats with its own SimpleDateFormat, built on first use and kept in a static
	 * field of GCDateUtils until flushFormatters is called. Any exception while building or
	 * formatting, including a null date, makes format return null. The field then stays null, so
	 * creation is tried again on the next call.
	 */
	public enum DateFormat {
		
		/**
		 * The date should be formatted with format: EEEE d MMMM yyyy, for example: "Tuesday 10 April 2012".
		 */
		EEEEdMMMyyyy {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (fullDateFormat == null) {
						// The pattern letters come from the localized string for this key, and the
						// locale comes from GOLocaleManager. Both are read only on the first call
						// after a flush, so the real pattern is whatever that string holds.
						fullDateFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_EEEEdMMMyyyy), GOLocaleManager.from(context).getLocale());
					}
					return fullDateFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: EEEE d MMMM, for example: "Tuesday 10 April".
		 */
		EEEdMMMM {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (weekdayDayMonthFormat == null) {
						weekdayDayMonthFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_EEEdMMMM), GOLocaleManager.from(context).getLocale());
					}
					return weekdayDayMonthFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: EEE d MMM, for example: "Mon 27 Aug".
		 */
		EEEdMMM {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (weekdayDayMonthShortFormat == null) {
						weekdayDayMonthShortFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_EEEdMMM), GOLocaleManager.from(context).getLocale());
					}
					return weekdayDayMonthShortFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: MMMM, for example: "September".
		 */
		MMMM {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (monthNameFormat == null) {
						// The pattern is fixed here, so only the locale changes the output; the
						// same holds for MMM, EEEEEEEE, EE and d.
						monthNameFormat = new SimpleDateFormat("MMMM", GOLocaleManager.from(context).getLocale());
					}
					return monthNameFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: MMM, for example: "Sep".
		 */
		MMM {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (monthShortFormat == null) {
						monthShortFormat = new SimpleDateFormat("MMM", GOLocaleManager.from(context).getLocale());
					}
					return monthShortFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: EEEE d, for example: "Tuesday 10".
		 */
		EEd {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (weekdayDayFormat == null) {
						weekdayDayFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_EEd), GOLocaleManager.from(context).getLocale());
					}
					return weekdayDayFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: d MMM, for example: "10 Apr".
		 */
		dMMM {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (dayMonthShortFormat == null) {
						dayMonthShortFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_dMMM), GOLocaleManager.from(context).getLocale());
					}
					return dayMonthShortFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: EEEE d MMMM yyyy HH:mm, for example: "Wednesday 11 April 2012 20:00".
		 */
		EEEEdMMMMyyyyHHmm {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (fullDateTimeFormat == null) {
						fullDateTimeFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_EEEEdMMMMyyyyHHmm), GOLocaleManager.from(context).getLocale());
					}
					return fullDateTimeFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: EEEE d MMMM HH:mm, for example: "Wednesday 11 April 20:00".
		 */
		EEdMMMMHHmm {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (weekdayDayMonthHourMinuteFormat == null) {
						weekdayDayMonthHourMinuteFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_EEdMMMMHHmm), GOLocaleManager.from(context).getLocale());
					}
					return weekdayDayMonthHourMinuteFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: HH:mm, for example: "20:00".
		 */
		HHmm {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (hourMinuteFormat == null) {
						hourMinuteFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_HHmm), GOLocaleManager.from(context).getLocale());
					}
					return hourMinuteFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: EEEEEEEE, for example: "Tuesday".
		 */
		EEEEEEEE {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (weekdayFullFormat == null) {
						weekdayFullFormat = new SimpleDateFormat("EEEEEEEE", GOLocaleManager.from(context).getLocale());
					}
					return weekdayFullFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: EE, for example: "Tue".
		 */
		EE {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (weekdayShortFormat == null) {
						weekdayShortFormat = new SimpleDateFormat("EE", GOLocaleManager.from(context).getLocale());
					}
					return weekdayShortFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},

		/**
		 * The date should be formatted with format: d, for example: "10".
		 */
		d {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (dayOfMonthFormat == null) {
						dayOfMonthFormat = new SimpleDateFormat("d", GOLocaleManager.from(context).getLocale());
					}
					return dayOfMonthFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},
		
		/**
		 * The date should be formatted with format: d MMMM yyyy, for example: "8 October 2013".
		 */
		dMMMMyyyy {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (dayMonthYearFormat == null) {
						dayMonthYearFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_dMMMMyyyy), GOLocaleManager.from(context).getLocale());
					}
					return dayMonthYearFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},

		/**
		 * The date should be formatted with format: HH'h', for example: "20h".
		 */
		HHh {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (hourFormat == null) {
						hourFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_HHh), GOLocaleManager.from(context).getLocale());
					}
					return hourFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},

		/**
		 * The date should be formatted with format: MMM dd, for example: "May 06".
		 */
		MMMdd {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (monthDayFormat == null) {
						monthDayFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_MMMdd), GOLocaleManager.from(context).getLocale());
					}
					return monthDayFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		},

		/**
		 * The date should be formatted with format: EEE, for example: "Mon".
		 */
		EEE {
			@Override
			String format(final Context context, final Date date) {
				try {
					if (weekdayFormat == null) {
						weekdayFormat = new SimpleDateFormat(GOTextManager.from(context).getString(GOTextManager.StringKey.dateformat_EEE), GOLocaleManager.from(context).getLocale());
					}
					return weekdayFormat.format(date);
				} catch (Exception e) {
					return null;
				}
			}
		};
		
		/**
		 * Returns the formatted text, or null on any failure; it never throws.
		 */
		abstract String format(final Context context, final Date date);
	}
	
	/**
	 * A constructor that lock the instanciation of this class.
	 */
	private GCDateUtils() {
		
	}
	
	/**
	 * Shared by every formatWith call. Each use starts with setLength(0) and copies the result out
	 * with toString(), so calls must not overlap.
	 */
	private static final StringBuilder	sharedBuilder		= new StringBuilder();
    
    /**
     * Each field below is created by the matching DateFormat constant on first use and set back to
     * null by flushFormatters.
     */
    private static SimpleDateFormat fullDateFormat = null;				// format: EEEE d MMMM yyyy e.g. "Tuesday 10 April 2012"
    private static SimpleDateFormat weekdayDayMonthFormat = null; 		// format: EEEE d MMMM e.g. "Tuesday 10 April"
    private static SimpleDateFormat weekdayDayFormat = null; 			// format: EEEE d e.g. "Tuesday 10"
    private static SimpleDateFormat dayMonthShortFormat = null; 		// format: d MMM e.g. "10 Apr"
    private static SimpleDateFormat hourMinuteFormat = null; 			// format: HH:mm e.g. "20:00"
    private static SimpleDateFormat weekdayDayMonthHourMinuteFormat = null; // format: EEEE d MMMM HH:mm e.g. "Wednesday 11 April 20:00"
    private static SimpleDateFormat fullDateTimeFormat = null;			// format: EEEE d MMMM yyyy HH:mm e.g. "Wednesday 11 April 2012 20:00"
    
    private static SimpleDateFormat weekdayDayMonthShortFormat = null;	// format: EEE d MMM e.g. "Mon 27 Aug"
    private static SimpleDateFormat monthNameFormat = null;				// format: MMMM e.g. "September"
    private static SimpleDateFormat monthShortFormat = null;			// format: MMM e.g. "Sep"
    private static SimpleDateFormat dayOfMonthFormat = null;			// format: d e.g. "4"
    private static SimpleDateFormat weekdayFullFormat = null;			// format: EEEEEEEE e.g. "Tuesday"
    private static SimpleDateFormat weekdayShortFormat = null;			// format: EE e.g. "Tue"
    private static SimpleDateFormat dayMonthYearFormat = null;			// format: d MMMM yyyy
    private static SimpleDateFormat hourFormat = null;					// format: HH'h' e.g. "20h"
    private static SimpleDateFormat monthDayFormat = null;				// format: MMM dd, e.g. "May 06"
    private static SimpleDateFormat weekdayFormat = null; 				// format: EEE, e.g. "Mon"
    
    /**
     * Keyed by the pattern string only. The locale is fixed when an entry is created and stays
     * until flushFormatters clears the map; the map grows by one entry per distinct pattern.
     */
    private static HashMap<String, SimpleDateFormat> formatterCache = new HashMap<String, SimpleDateFormat>();

	/**
	 * Tells if the two given dates are of the same year or not.
	 * 
	 * @param aFirstDate The 1st date.
	 * @param aSecondDate The 2nd date.
	 * @return True if the two times are of the same year, false otherwise.
	 */
	public static boolean isSameYear(final Date aFirstDate, final Date aSecondDate) {
		// A null on either side gives false. The deprecated Date getters read fields in the
		// device's default time zone.
		return aFirstDate != null && aSecondDate != null && aFirstDate.getYear() == aSecondDate.getYear();
	}

	/**
	 * Tells if the two given dates are of the same month or not.
	 * 
	 * @param aFirstDate The 1st date.
	 * @param aSecondDate The 2nd date.
	 * @return True if the two times are of the same month, false otherwise.
	 */
	public static boolean isSameMonth(final Date aFirstDate, final Date aSecondDate) {
		// isSameYear runs first and already rejects nulls, so the getters after && only see
		// non-null dates.
		return isSameYear(aFirstDate, aSecondDate) && aFirstDate.getMonth() == aSecondDate.getMonth();
	}

	/**
	 * Tells if the two given dates are of the same day or not.
	 * 
	 * @param aFirstDate The 1st date.
	 * @param aSecondDate The 2nd date.
	 * @return True if the two times are of the same day, false otherwise.
	 */
	public static boolean isSameDay(final Date aFirstDate, final Date aSecondDate) {
		return isSameMonth(aFirstDate, aSecondDate) && aFirstDate.getDate() == aSecondDate.getDate();
	}

	/**
	 * Tells if the two given dates are in the same hour of the same day, or not.
	 * 
	 * @param aFirstDate The 1st date.
	 * @param aSecondDate The 2nd date.
	 * @return True if the two times are in the same hour of the same day, false otherwise.
	 */
	public static boolean isSameHour(final Date aFirstDate, final Date aSecondDate) {
		// Minutes are ignored: 10:05 and 10:55 of the same day match.
		return isSameDay(aFirstDate, aSecondDate) && aFirstDate.getHours() == aSecondDate.getHours();
	}
	
	/**
	 * Get the date in the given parameter, and return the milliseconds representation of its
	 * time of day: the year and month are cleared and the day of month is set to 1.
	 * 
	 * @param date A date representation as a <code>Date</code> object.
	 * @return The milliseconds representation of the time of day of the given date.
	 */
	public static long getDayMilliseconds(Date date) {
		// Uses the default time zone; a null date throws NullPointerException at setTime.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Cleared YEAR and MONTH fall back to the calendar defaults, 1970 and January, so the
		// result is the time of day on 1 January 1970 in the default zone. In a UTC zone, 14:30:00
		// gives 52,200,000.
		calendar.clear(Calendar.YEAR);
		calendar.clear(Calendar.MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}

	/**
	 * Create a datetime with the date parts, year, month and day, from the first aDate given
	 * in parameter, and the time parts them from the second aDate given in parameter.
	 * 
	 * @param aDate A date object representing the datetime to construct.
	 * @param aTime A date object representing the time to extract.
	 * @return The datetime built with the aDate and aTime in parameters.
	 */
	public static Date datetimeWithDateAndTime(final Date aDate, final Date aTime) {
		// Takes year, month and day from aDate and hours, minutes and seconds from aTime, in the
		// default time zone; the milliseconds of both are dropped. A null argument throws
		// NullPointerException.
		return new Date(aDate.getYear(), aDate.getMonth(), aDate.getDate(), aTime.getHours(), aTime.getMinutes(), aTime.getSeconds());
	}
	
	/**
	 * With no reference datetime the start is never treated as being on the reference day, so its
	 * date is always shown.
	 */
	public static String formatWith(final Context context, final Date startDate, final Date startTime, final Date endDate, final Date endTime) {
		return formatWith(context, startDate, startTime, endDate, endTime, null);
	}
	
	/**
	 * From the given start date, start time, end date and end time, format a readable datetime,
	 * depending on if it begins and/or ends on the same day (@see reference datetime parameter) or not.
	 * 
	 * @param context The context of the application.
	 * @param startDate The start date.
	 * @param startTime The start time.
	 * @param endDate The end date.
	 * @param endTime The end time .
	 * @param referenceDatetime A date In case one of the given times starts the same day than an origin
	 * 		 datetime.
	 * 
	 * @return The time as a user-readable String.
	 */
	public static String formatWith(final Context context, final Date startDate, final Date startTime, final Date endDate, final Date endTime, final Date referenceDatetime) {
		String dateAsString = null;
		
		// if there is no date specified, we return null.
		if (startDate == null) {
			// Only a null startDate returns null; every other path returns text, which can be
			// empty.
			return dateAsString;
		}
		
		boolean startDateIsSameAsReference = false;
		if (referenceDatetime != null) {
			// Only the start date is compared. A reference on the same calendar day selects the
			// shorter forms that leave out the start date.
			startDateIsSameAsReference = GCDateUtils.isSameDay(startDate, referenceDatetime);
		}

		if (endDate != null) {
			if (startDateIsSameAsReference) {
				
				if (startTime != null) {
					if (endTime != null) {
						
						// start: today | start time: YES | end time: YES
						
						Date startDatetime = datetimeWithDateAndTime(startDate, startTime);
						Date endtDatetime = datetimeWithDateAndTime(endDate, endTime);
						// abs makes an end before the start count the same as an end after it.
						long duration = Math.abs(startDatetime.getTime() - endtDatetime.getTime());
						
						sharedBuilder.setLength(0);
						// A null from formatDate is appended as the text "null".
						sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.HHmm, startTime));
						sharedBuilder.append(" - ");

						// check if the end is more than a day after the start
						if (duration > 24 * 60 * 60 * 1000) {
							sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEdMMMMHHmm, endtDatetime));
						}
						else {
							sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.HHmm, endTime));
						}
						
						// This branch returns at once; all the others set dateAsString and reach
						// the final return.
						return sharedBuilder.toString();
						
					} else {

						// start: today | start time: YES | end time: NO
						// e.g. from 12:00

						// check if the endDate is the same day than startDate
						if (GCDateUtils.isSameDay(startDate, endDate)) {
							// With the end on the same day and no end time, only the start time is
							// shown, e.g. "12:00".
							dateAsString = GCDateUtils.formatDate(context, DateFormat.HHmm, startTime);
						}
						else {
							sharedBuilder.setLength(0);
							sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.HHmm, startTime));
							sharedBuilder.append(" - ");
							sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEEdMMMM, endDate));
							dateAsString = sharedBuilder.toString();
						}
						
					}
				} else {
					
					// start: today	| start time: NO | end time: (NO)
					
					// check if the endDate is the same day than startDate
					if (GCDateUtils.isSameDay(startDate, endDate)) {
						// This is an empty string, not null: there is nothing to show for an event
						// on the reference day with no time.
						dateAsString = "";
					}
					else {
						sharedBuilder.setLength(0);
						sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEEdMMMM, startDate));
						sharedBuilder.append(" - ");
						sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEEdMMMM, endDate));
						dateAsString = sharedBuilder.toString();
					}
					
				}
				
			} else {

				if (startTime != null) {
					if (endTime != null) {
						
						Date startDatetime = datetimeWithDateAndTime(startDate, startTime);
						Date endtDatetime = datetimeWithDateAndTime(endDate, endTime);
						long duration = Math.abs(startDatetime.getTime() - endtDatetime.getTime());
						
						// start: day	| end: day	| start time: YES | end time: YES
						// e.g. Fri 7 Dec 12:00 - Sun 9 Dec 10:00
						
						sharedBuilder.setLength(0);
						// startDatetime is used rather than startDate because this format needs
						// both the day and the time in one Date.
						sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEdMMMMHHmm, startDatetime));
						sharedBuilder.append(" - ");

						// check if the end is more than a day after the start
						if (duration > 24 * 60 * 60 * 1000) {
							sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEdMMMMHHmm, endtDatetime));
						}
						else {
							// Within 24 hours the end keeps only its time, even when it falls on
							// the next day, e.g. "Fri 7 Dec 22:00 - 01:00".
							sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.HHmm, endTime));
						}
						
						dateAsString = sharedBuilder.toString();
						
					} else {
						
						// start: day	| end: day	| start time: YES	| end time: NO
						
						Date startDatetime = datetimeWithDateAndTime(startDate, startTime);
						
						// check if the endDate is the same day than startDate
						if (GCDateUtils.isSameDay(startDate, endDate)) {
							dateAsString = GCDateUtils.formatDate(context, DateFormat.EEdMMMMHHmm, startDatetime);
						}
						else {
							sharedBuilder.setLength(0);
							sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEdMMMMHHmm, startDatetime));
							sharedBuilder.append(" - ");
							sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEEdMMMM, endDate));
							dateAsString = sharedBuilder.toString();
						}
						
					}
				} else {
					
					// start: day	| end: day	| start time: NO	| end time: (NO)
					
					// check if the startDate is the same day than endDate
					if (GCDateUtils.isSameDay(startDate, endDate)) {
						dateAsString = GCDateUtils.formatDate(context, DateFormat.EEEdMMMM, startDate);
					}
					else {
						sharedBuilder.setLength(0);
						sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEEdMMMM, startDate));
						sharedBuilder.append(" - ");
						sharedBuilder.append(GCDateUtils.formatDate(context, DateFormat.EEEdMMMM, endDate));
						dateAsString = sharedBuilder.toString();
					}
					
				}
				
			}
		} else {
			// With no end date, only the start is shown.
			if (startDateIsSameAsReference) {

				if (startTime != null) {
					
					// start: today	| end: NO	| start time: YES
					// only the time is shown
					dateAsString = GCDateUtils.formatDate(context, DateFormat.HHmm, startTime);
				} else {
					
					// start: today	| end: NO	| start time: NO
					dateAsString = "";
				}
				
			} else {

				if (startTime != null) {
					
					// start: day	| end: NO	| start time: YES
					// e.g. Wed 11 Apr 20:00
					
					Date startDatetime = datetimeWithDateAndTime(startDate, startTime);
					dateAsString = GCDateUtils.formatDate(context, DateFormat.EEdMMMMHHmm, startDatetime);
					
				} else {
					
					// start: day	| end: NO	| start time: NO
					dateAsString = GCDateUtils.formatDate(context, DateFormat.EEEdMMMM, startDate);
				}
				
			}
		}

		return dateAsString;
	}

	/**
	 * Add the given amount of days to the given date, and return the result date
	 * in parameter.
	 * Here is an example for 1 day:
	 * 
	 * <p>date = 21-01-2012 08:00:00
	 * <p>days count = 1
	 * <p>→ result = 22-01-2012 08:00:00
	 * 
	 * @param date A Date object, representing the date to modify.
	 * @param daysToAdd The amount of days to add to the date.
	 * @return The new date, with daysToAdd days added.
	 */
	public static Date dateByAddingDays(final Date date, final long daysToAdd) {
		// Adds a fixed 86,400,000 ms per day, so across a daylight-saving change the local clock
		// time moves by an hour. The 1000l literal keeps the product in long: 30 days is
		// 2,592,000,000 ms, which is beyond the int range. Negative counts move the date back.
		return new Date(date.getTime() + 1000l * 60 * 60 * 24 * daysToAdd);
	}

	/**
	 * Add the given amount of hours to the given date, and return the result date
	 * in parameter.
	 * Here is an example for 1 hour:
	 * 
	 * <p>date = 21-01-2012 08:00:00
	 * <p>hours count = 1
	 * <p>→ result = 21-01-2012 09:00:00
	 * 
	 * @param date A Date object, representing the date to modify.
	 * @param hoursToAdd The amount of hours to add to the date.
	 * @return The new date, with hoursToAdd hours added.
	 */
	public static Date dateByAddingHours(final Date date, final long hoursToAdd) {
		// Uses the same fixed arithmetic at 3,600,000 ms per hour; negative counts move the date
		// back.
		return new Date(date.getTime() + 1000l * 60 * 60 * hoursToAdd);
	}

	/**
	 * Tells the interval of time from the given date and the current time, as milliseconds.
	 * 
	 * @param date A {@link Date} object.
	 * @return The interval of time between <code>date</code> and now, as milliseconds.
	 */
	public static long intervalFromNow(final Date date) {

		// Positive when date is in the future and negative once it has passed. A null date throws
		// NullPointerException.
		return date.getTime() - System.currentTimeMillis();
	}

	/**
	 * Counts down to startDate. More than a day ahead shows days, more than 6,000,000 ms (100
	 * minutes) shows hours, any other positive interval shows minutes, and a start now or in the
	 * past shows the on-air text.
	 */
	public static String whatsonRelativeIntervalFromNow(final Context context, final Date startDate) {
		long timeFromNow = intervalFromNow(startDate);

		String relativeTime;
		if (timeFromNow > 24 * 60 * 60 * 1000) {

			// Rounded up: 25 hours ahead gives 2 days.
			int relativeTimeInDays = (int) Math.ceil(timeFromNow / (24d * 60d * 60d * 1000d));
			relativeTime = GOTextManager.from(context).getStringQuantity(GOTextManager.StringKey.plural_whatson_day, relativeTimeInDays, relativeTimeInDays);
		}
		else if (timeFromNow > 6000000L) {

			// Rounded up: 101 minutes ahead gives 2 hours.
			int relativeTimeInHours = (int) Math.ceil(timeFromNow / (60d * 60d * 1000d));
			relativeTime = GOTextManager.from(context).getStringQuantity(GOTextManager.StringKey.plural_whatson_hour, relativeTimeInHours, relativeTimeInHours);
		}
		else if (timeFromNow > 0) {
			// Rounded up: 90,000 ms gives 2 minutes, and 1 ms gives 1.
			int relativeTimeInMinutes = (int) Math.ceil(timeFromNow / (60d * 1000d));
			relativeTime =  GOTextManager.from(context).getStringQuantity(GOTextManager.StringKey.plural_whatson_minute, relativeTimeInMinutes, relativeTimeInMinutes);
		} else {

			relativeTime = GOTextManager.from(context).getString(GOTextManager.StringKey.whatsonPopup_item_onair);
		}

		return relativeTime;
	}
	
	
/**
	 * Return the interval from the last location of a friend to now
	 * 
	 * @param context : The context of the application.
	 * @param date : The date of friend last location update
	 * @return A {@code String} that gives the interval from the date of last location to now. Ex : 16 min ago
	 */
	public static String friendFinderLastLocationIntervalFromNow(Context context, Date date) {
		// Negated so that a past date gives a positive age.
		long interval = -GCDateUtils.intervalFromNow(date);
		// Rounded up: 30 seconds gives 1 minute, and 16 minutes 12 seconds gives 17.
		int intervalInMinutes = (int) Math.ceil(interval / (60d * 1000d));
		
		// Under one minute the recent string is used. A future date gives a negative interval and
		// also lands here.
		if (interval < 60000) {
			return String.format(GOTextManager.from(context).getString(GOTextManager.StringKey.friend_finder_location_time_recent), intervalInMinutes);
		}
		else {
			return String.format(GOTextManager.from(context).getString(GOTextManager.StringKey.friend_finder_location_time_old), intervalInMinutes);
		}
	}

	/**
	 * From now, gets the interval between the date given in parameter and now, and
	 * returns it in most relevant unit. These units are either seconds, minutes or hours;
	 * beyond a day, the formatted date is returned.
	 * 
	 * @param context The context used to retrieve resources stored in localized strings files.
	 * @param date A {@link Date} object.
	 * @return The amount of time, as seconds, minutes or hours, or the formatted date.
	 */
	public static String relativeTime(final Context context, final Date date) {
		String relativeTime;

		// abs treats past and future dates alike; the units switch at one minute, one hour and one
		// day.
		long interval = Math.abs(intervalFromNow(date));
		if (interval < 60000l) {

			// Rounded up: 59,999 ms gives 60 seconds, 1,500 ms gives 2, and 0 gives 0.
			int timeInSeconds = (int) Math.ceil(interval / (1000d));
			relativeTime = GOTextManager.from(context).getStringQuantity(GOTextManager.StringKey.plural_relative_second, timeInSeconds, timeInSeconds);
		} else if (interval < 60000l * 60) {

			int timeInMinutes = (int) Math.ceil(interval / (60d * 1000d));
			relativeTime = GOTextManager.from(context).getStringQuantity(GOTextManager.StringKey.plural_relative_minute, timeInMinutes, timeInMinutes);
		} else if (interval < 1000l * 60 * 60 * 24) {

			int timeInHours = (int) Math.ceil(interval / (60d * 60d * 1000d));
			relativeTime = GOTextManager.from(context).getStringQuantity(GOTextManager.StringKey.plural_relative_hour, timeInHours, timeInHours);
		} else {
			// At a day or more, the date and time are shown instead of a count.
			relativeTime = GCDateUtils.formatDate(context, DateFormat.EEdMMMMHHmm, date);
		}

		return relativeTime;
	}

	/**
	 * Get the time or the date $date formatted depending on $date value:
	 * <ul>
	 * <li>If its value is within the last day, formats the time: 22:42</li>
	 * <li>If its value is within five days, formats the day: Monday</li>
	 * <li>Otherwise, formats the date: 28 August 2012</li>
	 * </ul> 
	 * 
	 * @param context The context used to retrieve resources stored in localized strings files.
	 * @param date A {@link Date} object to represent.
	 * @return The {@link Date} <code>date</code> as a String value, as specified above.
	 */
	public static String twitterTime(final Context context, final Date date) {
		String relativeTime;
		long interval = Math.abs(intervalFromNow(date));

		// check whether the tweet is older than a day or not
		if ((((new Date()).getTime() - date.getTime())) < (1000l * 60 * 60 * 24)) {
			relativeTime = GCDateUtils.formatDate(context, DateFormat.HHmm, date);
		}
		// check whether the tweet is older than five days or not
		else if (interval <= 1000l * 60 * 60 * 24 * 5) {
			relativeTime = GCDateUtils.formatDate(context, DateFormat.EEEEEEEE, date);
		}
		else {
			relativeTime = GCDateUtils.formatDate(context, GCDateUtils.DateFormat.dMMMMyyyy, date);
		}

		return relativeTime;
	}

	/**
	 * Call this after the locale or the localized date patterns change. Every cached formatter
	 * keeps the pattern and locale it was built with, and the next format call rebuilds it.
	 */
	public static void flushFormatters() {
		fullDateFormat = null;
		weekdayDayMonthFormat = null;
		weekdayDayMonthShortFormat = null;
		weekdayDayFormat = null;
		hourMinuteFormat = null;
		weekdayDayMonthHourMinuteFormat = null;
		fullDateTimeFormat = null;
		dayMonthShortFormat = null;
		monthNameFormat = null;
		monthShortFormat = null;
		dayOfMonthFormat = null;
		weekdayFullFormat = null;
		weekdayShortFormat = null;
		dayMonthYearFormat = null;
		hourFormat = null;
		monthDayFormat = null;
		weekdayFormat = null;

		formatterCache.clear();
	}

	/**
	 * Format a given date into a String representation, as specified by <code>pattern</code> format.
	 * @param context The current Context of the application.
	 * @param dateFormatType The type of {@link SimpleDateFormat} to use to process the {@link Date} object.
	 * @param date The {@link Date} object.
	 * @return the date as String, in the pattern specified, or null in case of error.
	 */
	public static String formatDate(final Context context, final DateFormat dateFormatType, final Date date) {
		// Delegates to the constant, so null means the formatter could not be built or the date
		// could not be formatted.
		return dateFormatType.format(context, date);
	}

	/**
	 * Format a given {@link Date} object into a String representation, as specified by <code>pattern</code>
	 * String format.
	 * @param context The current Context of the application.
	 * @param pattern The String that specifies the pattern.
	 * @param date The {@link Date} object.
	 * @return the date as String, in the pattern specified, or null in case of error.
	 */
	public static String formatDate(final Context context, final String pattern, final Date date) {
		// A cache hit skips the locale lookup, so a later locale change has no effect for this
		// pattern until flushFormatters.
		SimpleDateFormat formatter = formatterCache.get(pattern);
		try {
			if (formatter == null) {
				formatter = new SimpleDateFormat(pattern, GOLocaleManager.from(context).getLocale());
				// An entry is stored only after construction succeeds, so an invalid pattern is
				// tried again on every call and returns null each time.
				formatterCache.put(pattern, formatter);
			}
			return formatter.format(date);
		} catch (Exception e) {
			return null;
		}
	}
}
