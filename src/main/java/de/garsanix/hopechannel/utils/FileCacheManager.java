package de.garsanix.hopechannel.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.Calendar;

/**
 * File cache manager class.
 */
public class FileCacheManager {

	/**
	 * Message.what values sent to the handler by the asynchronous delete methods.
	 */
	public final static int HANDLER_MESSAGE_SCHEDULE_CACHE_ERROR = 0;
	public final static int HANDLER_MESSAGE_SCHEDULE_CACHE_SUCCESS = 1;
	public final static int HANDLER_MESSAGE_MEDIA_LIBRARY_CACHE_ERROR = 2;
	public final static int HANDLER_MESSAGE_MEDIA_LIBRARY_CACHE_SUCCESS = 3;

	/**
	 * Deletes all cached image files that are older than today starting at midnight.
	 * 
	 * @param context
	 *            The app context.
	 */
	public static void deleteExpiredScheduleImages(Context context) {
		deleteScheduleImages(context, true, null);
	}

	/**
	 * Deletes all cached image files that are older than today starting at midnight.
	 * 
	 * @param context
	 *            The app context.
	 */
	public static void deleteExpiredScheduleImages(Context context, Handler handler) {
		deleteScheduleImages(context, true, handler);
	}

	/**
	 * Deletes all cached image files for the TV schedules.
	 * 
	 * @param context
	 *            The app context.
	 */
	public static void deleteScheduleImages(Context context) {
		deleteScheduleImages(context, false, null);
	}

	/**
	 * Deletes all cached image files for the TV schedules.
	 * 
	 * @param context
	 *            The app context.
	 */
	public static void deleteScheduleImages(Context context, Handler handler) {
		deleteScheduleImages(context, false, handler);
	}

	/**
	 * Deletes all cached image files for the media library.
	 * 
	 * @param context
	 *            The app context.
	 */
	public static void deleteMediaLibraryImages(Context context) {
		deleteMediaLibraryImages(context, null);
	}

	/**
	 * Deletes all cached image files for the media library.
	 * 
	 * @param context
	 *            The app context.
	 * @param handler
	 *            A handler that receives the success or error message.
	 */
	public static void deleteMediaLibraryImages(final Context context, final Handler handler) {
		// Without a handler, the work runs on the calling thread and exceptions reach the caller.
		if (handler == null) {
			File imageCacheOnCard = getExternalCacheDir(context, "medialibrary");
			// listFiles() returns null when the directory does not exist; deleteFiles accepts
			// that.
			deleteFiles(imageCacheOnCard.listFiles());
		}
		else {
			// Any exception in the background thread becomes an error message; success is reported
			// only after all deletes.
			new Thread() {
				public void run() {
					try {
						File imageCacheOnCard = getExternalCacheDir(context, "medialibrary");
						deleteFiles(imageCacheOnCard.listFiles());
						handler.sendEmptyMessage(HANDLER_MESSAGE_MEDIA_LIBRARY_CACHE_SUCCESS);
					}
					catch (Exception e) {
						handler.sendEmptyMessage(HANDLER_MESSAGE_MEDIA_LIBRARY_CACHE_ERROR);
					}
				}
			}.start();
		}
	}

	/**
	 * Deletes the cached advertising images of earlier days; today's, which the start-up has just
	 * loaded, stay.
	 * 
	 * @param context
	 *            The app context.
	 */
	public static void deleteAdImages(Context context) {
		// Also scans the internal cache directory, which the schedule image deletes scan as well,
		// so a date-prefixed file there is subject to both.
		File imageCacheOnCard = getExternalCacheDir(context, "ads");
		deleteDatedImages(imageCacheOnCard.listFiles(), true);
		deleteDatedImages(context.getCacheDir().listFiles(), true);
	}

	/**
	 * Gets the size of the app-specific cache in bytes.
	 * 
	 * @param context
	 *            The app context.
	 * @return The cache size in bytes.
	 */
	public static long getCacheSize(Context context) {
		// Counts only regular files directly in the cache directory; subdirectories add nothing.
		long size = 0;
		File[] files = context.getCacheDir().listFiles();
		for (File file : files)
			if (file.isFile())
				size += file.length();

		return size;
	}

	/**
	 * Deletes the app-specific cache in internal storage.
	 * 
	 * @param context
	 *            The app context.
	 */
	public static void deleteAppSpecificCache(Context context) {
		File[] files = context.getCacheDir().listFiles();
		deleteFiles(files);
	}

	/**
	 * Gets the app-specific cache directory on the external storage.
	 * 
	 * @param context
	 *            The app context.
	 * @param cachePath
	 *            The cache path appendix.
	 * @return The cache directory.
	 */
	private static File getExternalCacheDir(Context context, String cachePath) {
		final String API_7_PATH = "/Android/data/";
		final String API_8_PATH_POST = "/cache/";

		// Get the package name and construct the path
		String packageName = context.getApplicationInfo().packageName;
		// Example: "/Android/data/" + package + "/cache/" + "schedule", resolved under the
		// external storage root.
		String externalCacheDirPath = String.format("%s%s%s%s", API_7_PATH, packageName, API_8_PATH_POST, cachePath);
		return new File(Environment.getExternalStorageDirectory(), externalCacheDirPath);
	}

	/**
	 * Deletes date-specific image files from cache (all or only the expired items).
	 * 
	 * @param context
	 *            The app context.
	 * @param deleteExpiredOnly
	 *            True to delete only expired image files.
	 */
	private static void deleteScheduleImages(final Context context, final boolean deleteExpiredOnly, final Handler handler) {
		// Run synchronously?
		if (handler == null) {
			File imageCacheOnCard = getExternalCacheDir(context, "schedule");
			deleteDatedImages(imageCacheOnCard.listFiles(), deleteExpiredOnly);
			deleteDatedImages(context.getCacheDir().listFiles(), deleteExpiredOnly);
		}
		else {
			// Run in a background thread and report to the handler
			new Thread() {
				public void run() {
					try {
						File imageCacheOnCard = getExternalCacheDir(context, "schedule");
						deleteDatedImages(imageCacheOnCard.listFiles(), deleteExpiredOnly);
						deleteDatedImages(context.getCacheDir().listFiles(), deleteExpiredOnly);
						handler.sendEmptyMessage(HANDLER_MESSAGE_SCHEDULE_CACHE_SUCCESS);
					}
					catch (Exception e) {
						handler.sendEmptyMessage(HANDLER_MESSAGE_SCHEDULE_CACHE_ERROR);
					}
				}
			}.start();
		}
	}

	/**
	 * Deletes date-specific image files as specified.
	 * 
	 * @param files
	 *            The files to be deleted.
	 * @param deleteExpiredOnly
	 *            True to delete only expired image files.
	 */
	private static void deleteDatedImages(File[] files, boolean deleteExpiredOnly) {
		// A null listing (missing directory) or an empty one returns without work.
		if (files == null || files.length <= 0)
			return;
		// Get today's date
		String todayString = String.format("%1$ty%1$tm%1$td", Calendar.getInstance());
		int today = Integer.valueOf(todayString);
		// Walk through the files
		for (File file : files) {
			// Split the file name by its underscore and validate the name length
			String[] filenameTokens = file.getName().split("_");
			// Only names with exactly one underscore are handled. The part before it must be the
			// yyMMdd date, or Integer.valueOf throws NumberFormatException, even when deleting
			// everything.
			if (filenameTokens.length != 2)
				continue;
			// Extract the date
			int imageDate = Integer.valueOf(filenameTokens[0]);
			// Delete the image file?
			if (!deleteExpiredOnly)
				file.delete();
			else if (deleteExpiredOnly && (imageDate < today))
				file.delete();
		}
	}

	/**
	 * Deletion results are ignored; non-empty subdirectories stay because File.delete only removes
	 * empty ones.
	 */
	private static void deleteFiles(File[] files) {
		if (files != null)
			// Delete the files
			for (File file : files)
				file.delete();
	}

}
