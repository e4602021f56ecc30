/*
 * Reads time zone data: the raw offset in seconds, the zone id, and whether a calendar's instant
 * falls in daylight time. Each overload without a zone uses the default zone.
 */
package de.garsanix.common.helpers;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeZoneHelpers {

    public static int getDefaultTimeZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        return getTimeZoneOffset(timeZone);
    }

    public static int getTimeZoneOffset(TimeZone timeZone){
        // The raw offset leaves out daylight saving; dividing milliseconds by 1000 gives seconds,
        // so 3600000 becomes 3600.
        return timeZone.getRawOffset() / 1000;
    }

    public static String getDefaultTimeZoneID() {
        TimeZone timeZone = TimeZone.getDefault();
        return getTimeZoneID(timeZone);
    }

    public static String getTimeZoneID(TimeZone timeZone) {
        return timeZone.getID();
    }

    public static boolean inDaylightTime(Calendar calendar)
    {
        TimeZone timeZone = TimeZone.getDefault();
        return inDaylightTime(calendar, timeZone);
    }

    public static boolean inDaylightTime(Calendar calendar, TimeZone timeZone) {
        return timeZone.inDaylightTime(calendar.getTime());
    }
}
