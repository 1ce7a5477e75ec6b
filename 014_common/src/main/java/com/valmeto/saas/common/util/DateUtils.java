package com.valmeto.saas.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	public static String DATE_PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 24 * 60 * 60 * 1000.
	 */
	private static final long MILLISECONDS_PER_DAY = 86400000;
	/**
	 * Converts a date string to a date object using 
	 * yyyy-MM-dd HH:mm:ss format and the system's default time zone
	 * @param dateStr
	 * @return Date object corresponding to the date string or
	 * null if the date string cannot be parsed
	 */
	public static Date convertToDate(String dateStr) 
	{
		return convertToDate2(dateStr, DATE_PATTERN_FULL, null);
	}
	
	/**
	 * Converts a date string to a date object using 
	 * yyyy-MM-dd HH:mm:ss format in the given timezone
	 * @param dateStr
	 * @return Date object corresponding to the date string or
	 * null if the date string cannot be parsed
	 */
	public static Date convertToDateWithTimeZone(String dateStr, TimeZone tz) 
	{
		return convertToDate2(dateStr, DATE_PATTERN_FULL, tz);
	}
	
	/**
	 * Converts a date string to a date object using 
	 * given format in the given timezone
	 * @param dateStr
	 * @return Date object corresponding to the date string or
	 * null if the date string cannot be parsed
	 */
	public static Date convertToDate2(String dateStr, String pattern, TimeZone tz) {
		Date d = null;
		// Created per call; SimpleDateFormat instances must not be shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		if(tz != null){
			sdf.setTimeZone(tz);
		}
		try {
			// A null dateStr throws here instead of returning null. Parsing is lenient and ignores
			// trailing text, so month 13 rolls into January of the next year.
			d = sdf.parse(dateStr);
		} catch(ParseException e) {
			return null;
		}
		return d;
	}

	/**
	 * Gets the number of days between two Calendar dates
	 *
	 * @param startCal Estimated Date
	 * @param endCal Corresponding date
	 */
	public static int getDaysBetweenDates(Calendar startCal, Calendar endCal) {
		// Null on either side yields Integer.MAX_VALUE instead of throwing.
		if (startCal == null || endCal == null) {
			return Integer.MAX_VALUE;
		}

		// Both calendars are changed in place, and callers see their times reset to midnight.
		setTo12AM(startCal);
		setTo12AM(endCal);

		long diff = endCal.getTimeInMillis() - startCal.getTimeInMillis();
		// Rounding absorbs a one-hour daylight-saving shift. Example: after the reset, 3 days apart gives 259200000
		// / 86400000 = 3. The absolute value makes argument order irrelevant.
		int days = (int) Math.round((double) diff / MILLISECONDS_PER_DAY);
		return Math.abs(days);
	}

	/**
	 * Gets the GMT calendar from given date.
	 *
	 * @param date
	 * @return GMT calendar
	 */
	public static Calendar getGMTCalendar(Date date) {
		if (date == null) {
			return null;
		}

		// Same instant as date; only the field values are read in GMT.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(date.getTime());
		return cal;
	}

	/**
	 * Sets the time on cal to 12 AM
	 * @param cal calendar to set the time to 12 AM
	 */
	public static void setTo12AM(Calendar cal) {
		if (cal != null) {
			// Midnight is taken in the calendar's own time zone.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
	}

	/**
	 * Compares two dates.
	 *
	 * @param date1
	 * @param date2
	 * @return If both date1 and date2 are not null, then it returns values as
	 * in comparable contract: 	0 if the argument Calendar is equal to date1;
	 * 							a value less than 0 if date1 is before the Calendar
	 * 							a value greater than 0 if date1 is after the Calendar
	 * If date1 is null and date2 is not null, then it returns 1.
	 * If date1 is not null and date2 is null, then it returns -1.
	 * If both are null, then it returns 0.
	 */
	public static int compareDates(Calendar date1, Calendar date2) {
		if (date1 != null && date2 != null) {
			return date1.compareTo(date2);
		} else if (date1 == null && date2 != null) {
			// A null date counts as later, so nulls sort after every non-null date.
			return 1;
		} else if (date1 != null && date2 == null) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Compares two dates.
	 *
	 * @param date1
	 * @param date2
	 * @return If both date1 and date2 are not null, then it returns values as
	 * in comparable contract: 	0 if the argument Date is equal to date1;
	 * 							a value less than 0 if date1 is before the Date
	 * 							a value greater than 0 if date1 is after the Date
	 * If date1 is null and date2 is not null, then it returns 1.
	 * If date1 is not null and date2 is null, then it returns -1.
	 * If both are null, then it returns 0.
	 */
	public static int compareDates(Date date1, Date date2) {
		if (date1 != null && date2 != null) {
			return date1.compareTo(date2);
		} else if (date1 == null && date2 != null) {
			// Nulls sort last, as in the Calendar version.
			return 1;
		} else if (date1 != null && date2 == null) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Creates a Date whose time in the default time zone equals
	 * the time of the given date in the given timeZone
	 *
	 * @param date
	 * @param timeZone
	 * @throws Exception
	 */
	public static Date convertDateWithTimeZone(Date date, TimeZone timeZone) throws Exception{
		// Shifts the instant. Example: 12:00 UTC with a UTC+2 zone formats as 14:00, parsed back
		// as 14:00 in the default zone. Milliseconds are dropped by the pattern.
		String dateTimezoneString = convertDateToTimeZoneString(date, timeZone);
		return parseDate(dateTimezoneString);
	}

	/**
	 * Formats a date in the given timeZone and returns it as a string
	 * @param localDate
	 * @param timeZone
	 */
	public static String convertDateToTimeZoneString(Date localDate, TimeZone timeZone) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN_FULL);
		simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(localDate);
	}

	/**
	 * Creates a Date object from the given string
	 *
	 * @param dateString
	 * @throws Exception
	 */
	public static Date parseDate(String dateString) throws Exception {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN_FULL);
		// Uses the default zone and throws ParseException, where convertToDate returns null.
		return simpleDateFormat.parse(dateString);
	}

}
