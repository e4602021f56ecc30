package de.garsanix.hopechannel.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.common.helpers.StringHelpers;
import de.garsanix.common.helpers.TimeZoneHelpers;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.BroadcastsAdapter;
import de.garsanix.hopechannel.db.ChannelsAdapter;
import de.garsanix.hopechannel.db.DatabaseHelper;
import de.garsanix.hopechannel.db.LanguagesAdapter;
import de.garsanix.hopechannel.db.MediaStoriesAdapter;
import de.garsanix.hopechannel.db.ShowsAdapter;
import de.garsanix.hopechannel.json.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to download schedule data from the server.
 * 
 */
public class ScheduleManager {

	/**
	 * Shared static state: every load overwrites these arrays, and both flags are reset at the
	 * start of each call.
	 */
	private static JSONArray jsonLanguages;
	private static JSONArray jsonShows;
	private static JSONArray jsonMediaStories;
	private static JSONArray jsonChannels;
	private static boolean scheduleDownloaded;
	private static boolean scheduleUpdated;

	private static final String URL_JSON_SCHEDULES =
			"http://database.tvstation.example/index.php?id=64&type=555&tx_amsbroadcast_pi2[device]=%s&tx_amsbroadcast_pi2[type]=%s&tx_amsbroadcast_pi2[media]=%s&tx_amsbroadcast_pi2[language]=%s&tx_amsbroadcast_pi2[start]=%s&tx_amsbroadcast_pi2[days]=%s&tx_amsbroadcast_pi2[timezone]=%s&tx_amsbroadcast_pi2[channels]=%s";

	/**
	 * Loads schedule data into the default SQLite database. Loads data only for one day from the start date for one specific channel. If a schedule has
	 * been loaded before, the new or updated items will be added to the old data set.
	 * 
	 * @param context
	 *            The context for database access.
	 * @param startDate
	 *            The start date.
	 * @param channelUid
	 *            The channel uid.
	 * @return TRUE if the schedule has been loaded and updated in the database.
	 */
	public static boolean loadSchedule(Context context, Calendar startDate, Long channelUid) {
		// One day and one channel, keeping existing rows.
		return loadSchedule(context, startDate, 1, Arrays.asList(new Long[] { channelUid }), false);
	}

	/**
	 * Loads schedule data into the default SQLite database. If a schedule has been loaded before, the new or updated items will be added to the old data
	 * set. Use the same method if you want to reload a schedule. By deleting the old database, expired items will be deleted as well as new or updated
	 * items added in one step.
	 * 
	 * @param context
	 *            The context for database access.
	 * @param startDate
	 *            The start date.
	 * @param countDays
	 *            The number of days to load.
	 * @param channelUids
	 *            The channel uids.
	 * @param deleteOldData
	 *            If set TRUE, the old database will be deleted before updating. If FALSE, only new items will be added and existing items overwritten.
	 * @return TRUE if the schedule has been loaded and updated in the database.
	 */
	public static boolean loadSchedule(Context context, Calendar startDate, int countDays, List<Long> channelUids, boolean deleteOldData) {
		final String PARAM_DEVICE = "android";
		final String PARAM_TYPE = "all";
		final String PARAM_MEDIA = "tv";
		final String PARAM_LANGUAGE = Locale.getDefault().getLanguage();

		scheduleDownloaded = false;
		scheduleUpdated = false;

		// Cloned so the caller's start date is left unchanged.
		Calendar endDate = (Calendar) startDate.clone();
		endDate.add(Calendar.DAY_OF_YEAR, countDays - 1);

		String startDateString = DateHelpers.getDateAsString(startDate, "yyyy-MM-dd");
		int timeZoneOffset = TimeZoneHelpers.getDefaultTimeZoneOffset();

		// Send the request
		String url =
				String.format(URL_JSON_SCHEDULES, PARAM_DEVICE, PARAM_TYPE, PARAM_MEDIA, PARAM_LANGUAGE, startDateString, countDays, timeZoneOffset,
						StringHelpers.getCsv(channelUids));

		JSONObject jsonData = JsonHelper.getJSONObject(url);
		// If any of the four arrays is missing, nothing is marked downloaded, the database is left
		// untouched and the method returns false.
		if (jsonData != null)
			try {
				jsonLanguages = jsonData.getJSONArray("languages");
				jsonShows = jsonData.getJSONArray("shows");
				jsonMediaStories = jsonData.getJSONArray("mediastories");
				jsonChannels = jsonData.getJSONArray("channels");
				scheduleDownloaded = true;
			}
			catch (JSONException e) {
			}

		// Update the database
		if (scheduleDownloaded) {
			DatabaseHelper databaseHelper = new DatabaseHelper(context);
			SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
			// All deletes and inserts run in one transaction, so a failure in any table rolls back
			// every table.
			sqliteDatabase.beginTransaction();
			try {
				// Tables are handled in the order languages, shows, media stories, channels,
				// broadcasts; each table is cleared just before its own insert.
				LanguagesAdapter languageRepository = new LanguagesAdapter(context);
				if (deleteOldData)
					languageRepository.deleteLanguages(sqliteDatabase);
				languageRepository.insertLanguages(jsonLanguages, sqliteDatabase);

				ShowsAdapter showRepository = new ShowsAdapter(context);
				if (deleteOldData)
					showRepository.deleteShows(sqliteDatabase);

				showRepository.insertShows(jsonShows, sqliteDatabase);

				MediaStoriesAdapter mediaStoryRepository = new MediaStoriesAdapter(context);
				if (deleteOldData)
					mediaStoryRepository.deleteMediaStories(sqliteDatabase);

				mediaStoryRepository.insertMediaStories(jsonMediaStories, sqliteDatabase);

				ChannelsAdapter channelRepository = new ChannelsAdapter(context);
				if (deleteOldData)
					channelRepository.deleteChannels(sqliteDatabase);

				channelRepository.insertChannels(jsonChannels, sqliteDatabase);

				BroadcastsAdapter broadcastRepository = new BroadcastsAdapter(context);
				if (deleteOldData)
					broadcastRepository.deleteBroadcasts(sqliteDatabase);

				// Broadcasts are read from the channels array, not from a separate one.
				broadcastRepository.insertBroadcasts(jsonChannels, sqliteDatabase);

				// Marked successful only after the last insert; endTransaction then commits, and
				// otherwise it rolls back.
				sqliteDatabase.setTransactionSuccessful();
				scheduleUpdated = true;
			}
			catch (Exception e) {
				scheduleUpdated = false;
			}
			finally {
				sqliteDatabase.endTransaction();
				// The database is closed after every attempt, whether it succeeded or not.
				sqliteDatabase.close();
			}
		}

		return scheduleUpdated;
	}

	/**
	 * Checks if the schedule is out of date.
	 * 
	 * @param context
	 *            The app context.
	 * @return True if no start date has been set or the date is not today.
	 */
	public static boolean isScheduleOutOfDate(Context context) {
		// The stored date must equal today's midnight exactly. Calendar.equals also compares time
		// zone and calendar settings, so a later date or any such difference counts as out of
		// date.
		Calendar todayRounded = DateTimeUtils.getDateToday();
		Calendar scheduleStartDate = AppSettings.getScheduleStartDate(context);
		// Schedule date not set?
		if (scheduleStartDate == null)
			return true;
		// Schedule date before today?
		else if (todayRounded.after(scheduleStartDate))
			return true;
		// Schedule date not equal to today?
		else if (!todayRounded.equals(scheduleStartDate))
			return true;
		else
			return false;
	}

	/**
	 * Returns the ids from channelIds that are not in existingChannelIds, keeping order and
	 * duplicates; each lookup scans the existing list.
	 */
	public static List<Long> compareChannelIds(List<Long> existingChannelIds, List<Long> channelIds) {
		List<Long> nonExistingChannelIds = new ArrayList<Long>();
		for (Long channelId : channelIds)
			if (!existingChannelIds.contains(channelId))
				nonExistingChannelIds.add(channelId);

		return nonExistingChannelIds;
	}

}
