/*
 * Reads and writes every app setting in one private preferences file and commits each change
 * synchronously. Plain values live under fixed keys. Per-channel selection flags and per-id
 * loading dates live under a fixed prefix followed by the id; the get methods find them by
 * scanning keys, and the reset methods delete a whole family at once. Dates are stored as
 * yyyy-MM-dd text, so only the day survives.
 */
package de.garsanix.hopechannel.config;

import android.content.Context;
import android.content.SharedPreferences;

import de.garsanix.common.helpers.StringHelpers;
import de.garsanix.hopechannel.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's settings, kept in the preferences file that PreferencesActivity edits.
 */
public class AppSettings {

	private static final String PREFERENCES_NAME = "hopechannel_preferences";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final String KEY_DISPLAY_CHANNEL = "pref_displayChannel";
	private static final String KEY_AVAILABLE_CHANNELS = "availableChannels";
	private static final String KEY_ENABLE_ANALYTICS = "pref_enableAnalytics";
	private static final String KEY_VOD_PLAYER = "pref_mediaLibraryPlayer";
	private static final String KEY_SCHEDULE_DAYS = "pref_scheduleNumberOfDays";
	private static final String KEY_AD_IMAGE_URL = "adImageUrl";
	private static final String KEY_AD_URL = "adUrl";
	private static final String KEY_DATABASE_VERSION = "installedDatabaseVersion";
	private static final String KEY_SCHEDULE_FIRST_TIME = "loadingScheduleFirstTime";
	private static final String KEY_SCHEDULE_START_DATE = "scheduleStartDate";
	private static final String KEY_SCHEDULE_END_DATE = "scheduleEndDate_";
	private static final String KEY_LIBRARIES_DATE = "vodLibrariesLoadingDate";
	private static final String KEY_SHOWS_DATE = "vodShowsLoadingDate_";
	private static final String KEY_MEDIASTORIES_DATE = "vodMediaStoriesLoadingDate_";

	/**
	 * Every accessor reopens the same named file through the context, so all methods see one
	 * shared store.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	// Channels

	public static List<Long> getSelectedChannels(Context context) {
		List<Long> channelIds = new ArrayList<Long>();
		// Every key with the display prefix whose flag is true contributes its suffix as an id,
		// e.g. pref_displayChannel7 set to true adds 7. The suffix must be numeric or Long.valueOf
		// throws, and the order follows the map's key set, not the channels' sort order.
		for (String key : getPreferences(context).getAll().keySet()) {
			if (key.startsWith(KEY_DISPLAY_CHANNEL) && getPreferences(context).getBoolean(key, false)) {
				channelIds.add(Long.valueOf(key.substring(KEY_DISPLAY_CHANNEL.length())));
			}
		}
		return channelIds;
	}

	/**
	 * With replace, exactly the given channels are selected; else they are added to the selection.
	 */
	public static void setSelectedChannels(Context context, List<Long> channelIds, boolean replace) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Replacing writes false for the old selection instead of removing the keys. Both loops
		// use one editor and the later put for a key wins, so a channel in both the old and the
		// new list ends up true.
		if (replace) {
			for (Long channelId : getSelectedChannels(context)) {
				editor.putBoolean(KEY_DISPLAY_CHANNEL + channelId, false);
			}
		}
		for (Long channelId : channelIds) {
			editor.putBoolean(KEY_DISPLAY_CHANNEL + channelId, true);
		}
		editor.commit();
	}

	public static List<Long> getAvailableChannels(Context context) {
		List<Long> channelIds = new ArrayList<Long>();
		// An absent value reads as the empty string, whose split gives one empty token that is
		// skipped, so the result is an empty list; "3,5" gives 3 and 5.
		for (String channelId : getPreferences(context).getString(KEY_AVAILABLE_CHANNELS, "").split(",")) {
			if (!channelId.isEmpty()) {
				channelIds.add(Long.valueOf(channelId));
			}
		}
		return channelIds;
	}

	/**
	 * The given channels are added to the ones stored.
	 */
	public static void setAvailableChannels(Context context, List<Long> channelIds) {
		// Merges instead of replacing: ids keep their first position and duplicates are dropped,
		// so this method never removes an available channel.
		List<Long> available = getAvailableChannels(context);
		for (Long channelId : channelIds) {
			if (!available.contains(channelId)) {
				available.add(channelId);
			}
		}
		getPreferences(context).edit().putString(KEY_AVAILABLE_CHANNELS, StringHelpers.getCsv(available)).commit();
	}

	// Settings screen

	public static boolean getEnableAnalytics(Context context) {
		return getPreferences(context).getBoolean(KEY_ENABLE_ANALYTICS, true);
	}

	public static int getVodPlayerType(Context context) {
		// Kept as a string, so it is parsed on each read; the default is 1, and a non-numeric
		// stored value makes parseInt throw.
		return Integer.parseInt(getPreferences(context).getString(KEY_VOD_PLAYER, "1"));
	}

	public static int getScheduleNumberOfDays(Context context) {
		return Integer.parseInt(getPreferences(context).getString(KEY_SCHEDULE_DAYS, "3"));
	}

	public static void setScheduleNumberOfDays(Context context, int days) {
		// Written as text so that the getter's parseInt can read it.
		getPreferences(context).edit().putString(KEY_SCHEDULE_DAYS, String.valueOf(days)).commit();
	}

	// Ad and start-up

	public static String getAdImageUrl(Context context) {
		return getPreferences(context).getString(KEY_AD_IMAGE_URL, "");
	}

	public static void setAdImageUrl(Context context, String url) {
		getPreferences(context).edit().putString(KEY_AD_IMAGE_URL, url).commit();
	}

	public static String getAdUrl(Context context) {
		return getPreferences(context).getString(KEY_AD_URL, "");
	}

	public static void setAdUrl(Context context, String url) {
		getPreferences(context).edit().putString(KEY_AD_URL, url).commit();
	}

	public static int getInstalledDatabaseVersion(Context context) {
		// 0 when no version was ever stored.
		return getPreferences(context).getInt(KEY_DATABASE_VERSION, 0);
	}

	public static void setInstalledDatabaseVersion(Context context, int version) {
		getPreferences(context).edit().putInt(KEY_DATABASE_VERSION, version).commit();
	}

	public static boolean getLoadingScheduleFirstTime(Context context) {
		return getPreferences(context).getBoolean(KEY_SCHEDULE_FIRST_TIME, true);
	}

	public static void setLoadingScheduleFirstTime(Context context, boolean firstTime) {
		getPreferences(context).edit().putBoolean(KEY_SCHEDULE_FIRST_TIME, firstTime).commit();
	}

	// Dates, stored as days

	private static Calendar getDate(Context context, String key, boolean toEndOfDay) {
		String date = getPreferences(context).getString(key, null);
		// An absent key gives null rather than a default date. The flag is passed through to
		// DateTimeUtils, and only the schedule end date asks for true.
		return date == null ? null : DateTimeUtils.getDateFromString(date, DATE_FORMAT, toEndOfDay);
	}

	private static void setDate(Context context, String key, Calendar date) {
		getPreferences(context).edit().putString(key, DateTimeUtils.getDateAsString(date, DATE_FORMAT)).commit();
	}

	/**
	 * Deletes every key beginning with the prefix. For a plain key such as the schedule start
	 * date, it removes that key together with any key that merely begins with it.
	 */
	private static void removeAll(Context context, String keyPrefix) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (String key : getPreferences(context).getAll().keySet()) {
			if (key.startsWith(keyPrefix)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	public static Calendar getScheduleStartDate(Context context) {
		return getDate(context, KEY_SCHEDULE_START_DATE, false);
	}

	public static void setScheduleStartDate(Context context, Calendar date) {
		setDate(context, KEY_SCHEDULE_START_DATE, date);
	}

	public static void resetScheduleStartDate(Context context) {
		removeAll(context, KEY_SCHEDULE_START_DATE);
	}

	public static Calendar getScheduleEndDate(Context context, long channelId) {
		// One key per channel, e.g. scheduleEndDate_12 for channel 12; resetScheduleEndDates drops
		// all of them through the shared prefix.
		return getDate(context, KEY_SCHEDULE_END_DATE + channelId, true);
	}

	public static void setScheduleEndDate(Context context, long channelId, Calendar date) {
		setDate(context, KEY_SCHEDULE_END_DATE + channelId, date);
	}

	public static void resetScheduleEndDates(Context context) {
		removeAll(context, KEY_SCHEDULE_END_DATE);
	}

	public static Calendar getVodLibrariesLoadingDate(Context context) {
		return getDate(context, KEY_LIBRARIES_DATE, false);
	}

	public static void setVodLibrariesLoadingDate(Context context, Calendar date) {
		setDate(context, KEY_LIBRARIES_DATE, date);
	}

	public static void resetVodLibrariesLoadingDate(Context context) {
		removeAll(context, KEY_LIBRARIES_DATE);
	}

	public static Calendar getVodShowsLoadingDate(Context context, long libraryId) {
		// Same per-id scheme as the schedule end dates, keyed by library id, but read with the
		// flag set to false.
		return getDate(context, KEY_SHOWS_DATE + libraryId, false);
	}

	public static void setVodShowsLoadingDate(Context context, long libraryId, Calendar date) {
		setDate(context, KEY_SHOWS_DATE + libraryId, date);
	}

	public static void resetVodShowsLoadingDates(Context context) {
		removeAll(context, KEY_SHOWS_DATE);
	}

	public static Calendar getVodMediaStoriesLoadingDate(Context context, long showId) {
		return getDate(context, KEY_MEDIASTORIES_DATE + showId, false);
	}

	public static void setVodMediaStoriesLoadingDate(Context context, long showId, Calendar date) {
		setDate(context, KEY_MEDIASTORIES_DATE + showId, date);
	}

	public static void resetVodMediaStoriesLoadingDates(Context context) {
		removeAll(context, KEY_MEDIASTORIES_DATE);
	}
}
