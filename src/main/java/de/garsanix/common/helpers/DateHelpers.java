package de.garsanix.common.helpers;

import android.content.Context;

import java.util.Calendar;

/**
 * Timestamps taken or returned as long are Unix seconds, not milliseconds.
 */
public class DateHelpers {
	
	public final static String JSON_DATE_PATTERN = "yyyy-MM-dd";
	public final static String DATE_AND_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Gets a date string of the given timestamp, formatted according to the user's locale settings.
	 * 
	 * @param long timestamp The unix timestamp.
	 * @return String Formatted date string.
	 */
	public static String getDateAsString(Context context, long timestamp) {
		return getDateAsString(context, getDateFromTimestamp(timestamp));
	}
	
	/**
	 * Gets a date string of the given dateTime, formatted according to the user's locale settings.
	 * 
	 * @param Calendar dateTime The dateTime.
	 * @return String Formatted date string.
	 */
	public static String getDateAsString(Context context, Calendar calendar) {
		java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(context);
		return formatter.format(calendar.getTime());		
	}

	/**
	 * Gets a formatted date string of the given dateTime with the name of the day of the week.
	 *
	 * @param Calendar dateTime The dateTime.
	 * @return String Formatted date string with day of the week (Weekday, date).
	 */
	public static String getDateWithDayOfWeek(Context context, Calendar calendar) {
		java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(context);
		// %tA prints the full weekday name from the Calendar in the default locale, followed by
		// the context's short date format.
		return String.format("%tA, %s", calendar, formatter.format(calendar.getTime()));
	}

	/**
	 * Returns a formatted date string of the given dateTime and format pattern.
	 * 
	 * @param Calendar dateTime The dateTime.
	 * @param String format Format pattern, @see java.text.SimpleDateFormat
	 * @return String Formatted date string.
	 */
	public static String getDateAsString(Calendar dateTime, String pattern) {
		// The pattern uses the default locale, and each call builds its own formatter, so no
		// instance is shared between threads.
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(pattern);
		return formatter.format(dateTime.getTime());		
	}

	/**
	 * Gets the time string of the unix timestamp, formatted according to the user's locale settings.
	 * 
	 * @param long timestamp The timestamp.
	 * @return String The time string.
	 */ 
	public static String getTimeAsString(Context context, long timestamp) {
		return getTimeAsString(context, getDateFromTimestamp(timestamp));
	}
	
	/**
	 * Gets the time string of the given dateTime, formatted according to the user's locale settings.
	 * 
	 * @param Calendar dateTime The dateTime.
	 * @return String The time string.
	 */ 
	public static String getTimeAsString(Context context, Calendar calendar) {
		java.text.DateFormat formatter = android.text.format.DateFormat.getTimeFormat(context);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Gets the formatted date and time string of the unix timestamp.
	 * 
	 * @param long timestamp The unix timestamp.
	 * @return String The date and time string.
	 */
	public static String getDateTimeAsString(Context context, long timestamp) {
		return getDateTimeAsString(context, getDateFromTimestamp(timestamp));
	}

	/**
	 * Gets the formatted date and time string of the given dateTime.
	 *
	 * @param Calendar dateTime The dateTime.
	 * @return String The date and time string.
	 */
	public static String getDateTimeAsString(Context context, Calendar calendar) {
		// Date and time are joined by one space, each in the context's locale format.
		return String.format("%s %s", getDateAsString(context, calendar), getTimeAsString(context, calendar));
	}

	/**
	 * Gets a dateTime object of the current date and time.
	 * @return Calendar
	 */
	public static Calendar getDateTimeNow() {
		return Calendar.getInstance();
	}

	/**
	 * Converts a unix timestamp to a dateTime object.
	 * 
	 * @param long timestamp The unix timestamp.
	 * @return Calendar The dateTime object.
	 */
	public static Calendar getDateFromTimestamp(long timestamp) {
		Calendar dateTime = Calendar.getInstance();
		// Seconds are turned into the milliseconds Calendar expects, e.g. 1,000 becomes 1,000,000
		// ms.
		dateTime.setTimeInMillis(timestamp * 1000);
		
		return dateTime;
	}
	
	/**
	 * Gets the unix timestamp from a dateTime object.
	 *
	 * @param Calendar dateTime
	 * @return long A unix timestamp
	 */
	public static long getUnixTimestamp(Calendar calendar) {
		// Integer division drops the sub-second part, e.g. 1,500 ms gives 1 s.
		return calendar.getTimeInMillis() / 1000L;
	}

	/**
	 * Gets the unix timestamp of the current date and time.
	 *
	 * @return long A unix timestamp
	 */
	public static long getUnixTimestampNow() {
		return getUnixTimestamp(Calendar.getInstance());
	}

	/**
	 * Gets the unix timestamp of the start of the current day.
	 * 
	 * @return long The unix timestamp.
	 */
	public static long getUnixTimestampStartOfDay() {
		Calendar dateTime = Calendar.getInstance();
		return getUnixTimestampStartOfDay(dateTime);
	}


	/**
	 * Gets the unix timestamp of the start of the given day.
	 * 
	 * @return long The unix timestamp.
	 */
	public static long getUnixTimestampStartOfDay(Calendar dateTime) {
		// This changes the Calendar that is passed in: after the call it points at midnight of
		// that day.
		dateTime.set(Calendar.HOUR_OF_DAY, 0);
		dateTime.set(Calendar.MINUTE, 0);
		dateTime.set(Calendar.SECOND, 0);
		dateTime.set(Calendar.MILLISECOND, 0);

		return getUnixTimestamp(dateTime);
	}
	
	/**
	 * Gets the unix timestamp of the end of the current day. 
	 * 
	 * @return long The unix timestamp.
	 */
	public static long getUnixTimestampEndOfDay() {
		Calendar dateTime = Calendar.getInstance();
		return getUnixTimestampEndOfDay(dateTime);
	}

	/**
	 * Gets the unix timestamp of the end of the given day.
	 * 
	 * @return long The unix timestamp.
	 */
	public static long getUnixTimestampEndOfDay(Calendar dateTime) {
		// One second before the next day's midnight, so a day of 23 or 25 hours (daylight saving)
		// ends right. It moves the passed Calendar to the next day's midnight.
		getUnixTimestampStartOfDay(dateTime);
		dateTime.add(Calendar.DAY_OF_MONTH, 1);
		return getUnixTimestamp(dateTime) - 1; // Unix timestamp of the end of the day

	}
	
	/**
	 * Checks if the given unix timestamp equals the current day.
	 * 
	 * @param long timestamp Unix timestamp.
	 * @return boolean true if timestamp equals the current day, else false.
	 */
	public static boolean isToday(long timestamp) {
		// DateUtils.isToday wants milliseconds and compares with the current day in the default
		// time zone.
		return android.text.format.DateUtils.isToday(timestamp * 1000L);
	}

	/**
	 * Checks if the given date equals the current day.
	 *
	 * @param Calendar date
	 * @return boolean true if calendar equals the current day, else false.
	 */
	public static boolean isToday(Calendar date) {
		// Dropping milliseconds in the conversion never changes which day it is.
		return isToday(getUnixTimestamp(date));
	}
}
