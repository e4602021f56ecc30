/*
 * Downloads the video-on-demand catalogue as JSON from a web service and stores it in the local
 * SQLite database. The catalogue has three levels: libraries, the shows of one library, and the
 * media stories of one show. Each load method builds a URL that carries the device's default
 * language, fetches it through JsonHelper, and pulls out the array. It then writes that array in a
 * single transaction through the matching adapter. The status methods compare today's date with a
 * loading date read from AppSettings; nothing here writes those dates, so a level reports
 * UP_TO_DATE only once something else has recorded it.
 */
package de.garsanix.hopechannel.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.DatabaseHelper;
import de.garsanix.hopechannel.db.VODLibrariesAdapter;
import de.garsanix.hopechannel.db.VODMediaStoriesAdapter;
import de.garsanix.hopechannel.db.VODShowsAdapter;
import de.garsanix.hopechannel.json.JsonHelper;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodManager {

	/**
	 * All three status methods return these same three values.
	 */
	public enum LibrariesStatus {NOT_LOADED, OUT_OF_DATE, UP_TO_DATE};
	public enum ShowsStatus {NOT_LOADED, OUT_OF_DATE, UP_TO_DATE};
	public enum MediaStoriesStatus {NOT_LOADED, OUT_OF_DATE, UP_TO_DATE};
	
	/**
	 * The format arguments must be passed in placeholder order: library id, then show id (as %d),
	 * then the language code (as %s).
	 */
	private static final String URL_JSON_VOD_LIBRARIES = "http://vod.mediaservice.example/index.php?id=69&type=555&tx_amsmedialibrary_pi2[device]=android_phone"
			+ "&tx_amsmedialibrary_pi2[type]=libraries&tx_amsmedialibrary_pi2[language]=%s";

	private static final String URL_JSON_VOD_SHOWS = "http://vod.mediaservice.example/index.php?id=69&type=555&tx_amsmedialibrary_pi2[device]=android_phone"
			+ "&tx_amsmedialibrary_pi2[type]=shows&tx_amsmedialibrary_pi2[library]=%d&tx_amsmedialibrary_pi2[language]=%s";
	
	private static final String URL_JSON_VOD_MEDIASTORIES = "http://vod.mediaservice.example/index.php?id=69&type=555&tx_amsmedialibrary_pi2[device]=android_phone"
			+ "&tx_amsmedialibrary_pi2[type]=mediastories&tx_amsmedialibrary_pi2[library]=%d&tx_amsmedialibrary_pi2[show]=%d&tx_amsmedialibrary_pi2[language]=%s";
	
	/**
	 * JsonHelper's result is returned unchanged; the load methods treat null as a failed download.
	 */
	private static JSONObject getLibraries() {
		return JsonHelper.getJSONObject(getLibrariesWebserviceUrl());
	}
	
	private static JSONObject getShows(long idLibrary) {
		return JsonHelper.getJSONObject(getShowsWebserviceUrl(idLibrary));
	}
	
	private static JSONObject getMediaStories(long idLibrary, long idShow) {
		return JsonHelper.getJSONObject(getMediaStoriesWebserviceUrl(idLibrary, idShow));
	}
	
	/**
	 * Returns true only when a non-empty "libraries" array was stored; a failed fetch, a missing
	 * key or an empty array leaves the database untouched.
	 */
	public static boolean loadLibrariesFromWeb(Context context, boolean deleteOldDataBeforeInsert) {
		boolean bSuccess = false;
		JSONObject jobj;
		// Starts empty so that every failure path reaches the length check with zero entries and
		// skips the database.
		JSONArray jarr = new JSONArray();
		
		// Get Json data
		jobj = getLibraries();
		if (jobj != null) {
			try {
				// getJSONArray throws when the key is missing; the exception is swallowed and jarr
				// stays empty.
				jarr = jobj.getJSONArray("libraries");
			} catch (JSONException e) {
			}
		}
		
		if (jarr != null && jarr.length() > 0) {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Delete and insert share one transaction, so a failing insert rolls back the delete
			// as well and the old rows survive.
			db.beginTransaction();
			try {
				VODLibrariesAdapter adapterVodLibraries = new VODLibrariesAdapter(context);
				if (deleteOldDataBeforeInsert == true) adapterVodLibraries.deleteLibraries(db);
				adapterVodLibraries.insertLibraries(jarr, db);
				// Only marking the transaction successful makes endTransaction commit; an
				// exception skips this line, so the work is rolled back.
				db.setTransactionSuccessful();
				bSuccess = true;
			} catch (Exception e) {
				bSuccess = false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		
		return bSuccess;
	}	
	
	/**
	 * Unlike libraries, shows are written even when the "shows" array is empty, as long as
	 * "global.img_path" and "shows" were both read. With deleteOldDataBeforeInsert set, an empty
	 * array therefore clears that library's shows.
	 */
	public static boolean loadShowsFromWeb(Context context, long idLibrary, boolean deleteOldDataBeforeInsert) {
		boolean bJSONLoaded = false;
		boolean bSuccess = false;
		JSONObject jobj = new JSONObject();
		String urlPathImage = null;
		JSONArray jarr = new JSONArray();

		// Get Json data
		jobj = getShows(idLibrary);
		if (jobj != null) {
			try {
				JSONObject jobjGlobal = jobj.getJSONObject("global");
				urlPathImage = jobjGlobal.getString("img_path");
								
				jarr = jobj.getJSONArray("shows");
				// Reached only after "global", "img_path" and "shows" were all read; any missing
				// key leaves the flag false.
				bJSONLoaded = true;
			} catch (JSONException e) {
			}
		}
		
		if (bJSONLoaded) {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {				
				VODShowsAdapter adapterVodShows = new VODShowsAdapter(context);
				if (deleteOldDataBeforeInsert == true) adapterVodShows.deleteShows(idLibrary, db);
				adapterVodShows.insertShows(idLibrary, jarr, urlPathImage, db);
				db.setTransactionSuccessful();
				bSuccess = true;
			} catch (Exception e) {
				bSuccess = false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * idLibrary is used only to build the URL; the stored rows and the delete are keyed by idShow
	 * alone.
	 */
	public static boolean loadMediaStoriesFromWeb(Context context, long idLibrary, long idShow, boolean deleteOldDataBeforeInsert) {
		boolean bJSONLoaded = false;
		boolean bSuccess = false;
		JSONObject jobj = new JSONObject();
		String urlPathImage = null;
		JSONArray jarr = new JSONArray();

		// get Json data
		jobj = getMediaStories(idLibrary, idShow);
		if (jobj != null) {
			try {
				JSONObject jobjGlobal = jobj.getJSONObject("global");
				urlPathImage = jobjGlobal.getString("img_path");
						
				// As with shows, an empty "mediastories" array still counts as loaded.
				jarr = jobj.getJSONArray("mediastories");
				bJSONLoaded = true;
			} catch (JSONException e) {
			}
		}
		
		if (bJSONLoaded) {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				VODMediaStoriesAdapter adapterVodMediaStories = new VODMediaStoriesAdapter(context);
				// Only this show's stories are removed, and only inside the transaction opened
				// above.
				if (deleteOldDataBeforeInsert == true) adapterVodMediaStories.deleteMediaStories(idShow, db);
				adapterVodMediaStories.insertMediaStories(idShow, jarr, urlPathImage, db);
				db.setTransactionSuccessful();
				bSuccess = true;
			} catch (Exception e) {
				bSuccess = false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		
		return bSuccess;
	}
	

/******************************************************************************************************************/

	/*
	 * Web Service URL
	 */
	private static String getLibrariesWebserviceUrl() {
		// Example: on a device whose default locale is German, getLanguage returns "de", which
		// fills the language parameter.
		return String.format(URL_JSON_VOD_LIBRARIES, Locale.getDefault().getLanguage());
	}

	private static String getShowsWebserviceUrl(long idLibrary) {
		// Example: idLibrary 3 with an English locale fills the library parameter with 3 and the
		// language parameter with en.
		return String.format(URL_JSON_VOD_SHOWS, idLibrary, Locale.getDefault().getLanguage());
	}
	
	private static String getMediaStoriesWebserviceUrl(long idLibrary, long idShow) {
		return String.format(URL_JSON_VOD_MEDIASTORIES, idLibrary, idShow, Locale.getDefault().getLanguage());
	}

/******************************************************************************************************************/
	
	/*
	 * Check Libraries status (NOT_LOADED, OUT_OF_DATE, UP_TO_DATE)
	 */
	public static LibrariesStatus getLibrariesStatus(Context context) {
		// A stored date earlier than today is OUT_OF_DATE, and so is any other mismatch, including
		// a date later than today. UP_TO_DATE requires Calendar.equals to hold. That method also
		// compares time zone and other calendar settings, so two calendars for the same instant
		// with different settings still give OUT_OF_DATE.
		LibrariesStatus status = LibrariesStatus.NOT_LOADED;
		
		Calendar today = DateTimeUtils.getDateToday();
		Calendar loadingDate = AppSettings.getVodLibrariesLoadingDate(context);
		
		if (loadingDate == null) {
			status = LibrariesStatus.NOT_LOADED;
		} else if (today.after(loadingDate)) {
			status = LibrariesStatus.OUT_OF_DATE;
		} else if (!today.equals(loadingDate)) {
			status = LibrariesStatus.OUT_OF_DATE;
		} else {
			status = LibrariesStatus.UP_TO_DATE;
		}
		
		return status;
	}
	
	/*
	 * Check Shows status (NOT_LOADED, OUT_OF_DATE, UP_TO_DATE)
	 */
	public static ShowsStatus getShowsStatus(Context context, long idLibrary) {
		ShowsStatus status = ShowsStatus.NOT_LOADED;
		
		Calendar today = DateTimeUtils.getDateToday();
		// The loading date is stored separately for each library.
		Calendar loadingDate = AppSettings.getVodShowsLoadingDate(context, idLibrary);
		
		if (loadingDate == null) {
			status = ShowsStatus.NOT_LOADED;
		} else if (today.after(loadingDate)) {
			status = ShowsStatus.OUT_OF_DATE;
		} else if (!today.equals(loadingDate)) {
			status = ShowsStatus.OUT_OF_DATE;
		} else {
			status = ShowsStatus.UP_TO_DATE;
		}
		
		return status;
	}
	
	/*
	 * Check MediaStories status (NOT_LOADED, OUT_OF_DATE, UP_TO_DATE)
	 */
	public static MediaStoriesStatus getMediaStoriesStatus(Context context, long idShow) {
		MediaStoriesStatus status = MediaStoriesStatus.NOT_LOADED;
		
		Calendar today = DateTimeUtils.getDateToday();
		// The loading date is stored separately for each show, matching the idShow key used when
		// the stories are stored.
		Calendar loadingDate = AppSettings.getVodMediaStoriesLoadingDate(context, idShow);
		
		if (loadingDate == null) {
			status = MediaStoriesStatus.NOT_LOADED;
		} else if (today.after(loadingDate)) {
			status = MediaStoriesStatus.OUT_OF_DATE;
		} else if (!today.equals(loadingDate)) {
			status = MediaStoriesStatus.OUT_OF_DATE;
		} else {
			status = MediaStoriesStatus.UP_TO_DATE;
		}
		
		return status;
	}
	
}
