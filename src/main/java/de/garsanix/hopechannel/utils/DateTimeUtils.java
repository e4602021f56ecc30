package de.garsanix.hopechannel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Datetime helper class.
 * 
 */
public class DateTimeUtils {

	/**
	 * Gets the calendar date as a string in the specified format.
	 * 
	 * @param calendar
	 *            The calendar to get the date from.
	 * @param dateFormat
	 *            The date format as used in {@link SimpleDateFormat}.
	 * @return The date as a string.
	 */
	public static String getDateAsString(Calendar calendar, String dateFormat) {
		// A new SimpleDateFormat is made per call because instances are not thread-safe, so none
		// is shared.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateFormat);
		return dateTimeFormat.format(calendar.getTime());
	}

	/**
	 * Gets a date from a string.
	 * 
	 * @param dateString
	 *            The date as a string.
	 * @param dateFormat
	 *            The date format as used in {@link SimpleDateFormat}.
	 * @param toEndOfDay
	 *            Converts the date to the last millisecond of the day.
	 * @return The date as a calendar or null.
	 */
	public static Calendar getDateFromString(String dateString, String dateFormat, boolean toEndOfDay) {
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateFormat);
		Calendar calendar;
		try {
			calendar = Calendar.getInstance();
			// Parsing uses the default time zone; fields missing from the format take their epoch
			// defaults.
			calendar.setTime(dateTimeFormat.parse(dateString));
			if (toEndOfDay) {
				// Get the last millisecond of the day
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				calendar.add(Calendar.MILLISECOND, -1);
			}
		}
		catch (ParseException e) {
			// A string the format cannot parse gives null rather than an exception.
			calendar = null;
		}

		return calendar;
	}

	/**
	 * Gets a date from a string.
	 * 
	 * @param dateString
	 *            The date as a string.
	 * @param dateFormat
	 *            The date format as used in {@link SimpleDateFormat}.
	 * @return The date as a calendar or null.
	 */
	public static Calendar getDateFromString(String dateString, String dateFormat) {
		return getDateFromString(dateString, dateFormat, false);
	}

	/**
	 * Gets a calendar date set to today with the time set to midnight.
	 * 
	 * @return The date as a calendar.
	 */
	public static Calendar getDateToday() {
		Calendar dateToday = Calendar.getInstance();
		// HOUR_OF_DAY rather than HOUR, so the AM/PM field cannot leave the result at noon.
		dateToday.set(Calendar.HOUR_OF_DAY, 0);
		dateToday.set(Calendar.MINUTE, 0);
		dateToday.set(Calendar.SECOND, 0);
		dateToday.set(Calendar.MILLISECOND, 0);
		return dateToday;
	}

	/**
	 * Checks if the calendar date is equal to today.
	 * 
	 * @param calendar
	 *            The calendar to check.
	 * @return True, if the date is set to today.
	 */
	public static boolean isDateToday(Calendar calendar) {
		Calendar today = Calendar.getInstance();
		// Era is compared too, so the same year number in different eras does not match.
		return today.get(Calendar.ERA) == calendar.get(Calendar.ERA) && today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Gets the default time zone offset to UTC in seconds.
	 * 
	 * @return The offset value in seconds.
	 */
	public static int getTimezoneOffset() {
		// The raw offset leaves out daylight saving; UTC+1 gives 3600 even in summer.
		return TimeZone.getDefault().getRawOffset() / 1000;
	}

	/**
	 * Gets the specified date as a Unix timestamp.
	 * 
	 * @param calendar
	 *            The calendar to create the timestamp from.
	 * @return The timestamp in seconds.
	 */
	public static long getUnixTimestamp(Calendar calendar) {
		// Integer division drops the milliseconds, so 1999 ms gives 1 s.
		return calendar.getTimeInMillis() / 1000;
	}

	/**
	 * Gets the current date as a Unix timestamp.
	 * 
	 * @return The timestamp in seconds.
	 */
	public static long getUnixTimestampNow() {
		return getUnixTimestamp(Calendar.getInstance());
	}

}
