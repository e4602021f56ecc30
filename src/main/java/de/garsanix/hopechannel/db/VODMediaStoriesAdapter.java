/*
 * Queries and fills the vod_mediastories table. getMediaStories lists one show's stories joined
 * with that show, newest first, and getMediaStory returns a single story with its show and library
 * details through left joins. insertMediaStories bulk-inserts a JSON array for one show, skipping
 * IDs already stored and deriving image URLs from the story ID, and deleteMediaStories removes a
 * show's stories. Write methods use the caller's SQLiteDatabase, and the read and insert methods
 * keep their handle in the inherited database field.
 */
package de.garsanix.hopechannel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODMediaStoriesAdapter extends DatabaseAdapter {

	public VODMediaStoriesAdapter(Context context) {
		super(context);
	}
	
	public List<Long> getMediaStoryIds() {
		return getMediaStoryIds(null);
	}
	
	/**
	 * With a null argument a readable database is opened; insertMediaStories passes its own
	 * handle. Returns IDs from the whole table, not from one show.
	 */
	private List<Long> getMediaStoryIds(SQLiteDatabase database) {
		List<Long> mediaStoryIds = new ArrayList<Long>();
		this.database = database == null ? databaseHelper.getReadableDatabase() : database;
		Cursor cursor = this.database.rawQuery("SELECT DISTINCT _id FROM " + VODMediaStories.TABLE_NAME, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			mediaStoryIds.add(cursor.getLong(0));
		}
		cursor.close();
		return mediaStoryIds;
	}
	
	/**
	 * The inner join drops stories whose show row is missing. Image and thumbnail columns come
	 * back as empty strings instead of NULL, and the show ID is returned under the column name
	 * vod_show_id.
	 */
	public Cursor getMediaStories(long showId) {
		database = databaseHelper.getWritableDatabase();
		return database.rawQuery(
			"SELECT" +
			" m." + VODMediaStories.COLUMN_ID + "," +
			" m." + VODMediaStories.COLUMN_LANGUAGE +
				" AS " + VODMediaStories.COLUMN_LANGUAGE_WITH_ALIAS + "," +
			" m." + VODMediaStories.COLUMN_TITLE +
				" AS " + VODMediaStories.COLUMN_TITLE_WITH_ALIAS + "," +
			" m." + VODMediaStories.COLUMN_DESCRIPTION +
				" AS " + VODMediaStories.COLUMN_DESCRIPTION_WITH_ALIAS + "," +
			" IFNULL(m." + VODMediaStories.COLUMN_IMAGE +
				", '') AS " + VODMediaStories.COLUMN_IMAGE_WITH_ALIAS + "," +
			" IFNULL(m." + VODMediaStories.COLUMN_THUMBNAIL +
				", '') AS " + VODMediaStories.COLUMN_THUMBNAIL_WITH_ALIAS + "," +
			" m." + VODMediaStories.COLUMN_CREDITS +
				" AS " + VODMediaStories.COLUMN_CREDITS_WITH_ALIAS + "," +
			" m." + VODMediaStories.COLUMN_MEDIA_URL +
				" AS " + VODMediaStories.COLUMN_MEDIA_URL_WITH_ALIAS + "," +
			" m." + VODMediaStories.COLUMN_CREATED +
				" AS " + VODMediaStories.COLUMN_CREATED_WITH_ALIAS + "," +
			" s." + VODShows.COLUMN_ID +
				" AS " + VODMediaStories.COLUMN_VOD_SHOW_ID + "," +
			" s." + VODShows.COLUMN_TITLE +
				" AS " + VODShows.COLUMN_TITLE_WITH_ALIAS + "," +
			" s." + VODShows.COLUMN_DESCRIPTION +
				" AS " + VODShows.COLUMN_DESCRIPTION_WITH_ALIAS + "," +
			" IFNULL(s." + VODShows.COLUMN_THUMBNAIL +
				", '') AS " + VODShows.COLUMN_THUMBNAIL_WITH_ALIAS +
			" FROM " + VODMediaStories.TABLE_NAME + " m " +
			" JOIN " + VODShows.TABLE_NAME + " s ON s." + VODShows.COLUMN_ID + " = m." + VODMediaStories.COLUMN_VOD_SHOW_ID +
			" WHERE m." + VODMediaStories.COLUMN_VOD_SHOW_ID + " = ?" +
			" ORDER BY m." + VODMediaStories.COLUMN_CREATED + " DESC",
			new String[]{
				Long.toString(showId)
			}
		);
	}
	
	/**
	 * The left joins keep the story even when its show or library row is absent; the show title,
	 * library media-story URL and images then come back as empty strings. The cursor holds at most
	 * one row, since _id is the primary key.
	 */
	public Cursor getMediaStory(long mediastoryId) {
		database = databaseHelper.getWritableDatabase();
		return database.rawQuery(
			"SELECT" +
			" m._id, " +
			" m.language AS " + VODMediaStories.COLUMN_LANGUAGE_WITH_ALIAS + "," +
			" IFNULL(s.title, '') AS " + VODShows.COLUMN_TITLE_WITH_ALIAS + "," +
			" m.title AS " + VODMediaStories.COLUMN_TITLE_WITH_ALIAS + "," +
			" IFNULL(m.description, '') AS " + VODMediaStories.COLUMN_DESCRIPTION_WITH_ALIAS + "," +
			" IFNULL(l.mediastory_url, '') AS vod_library_mediastory_url," +
			" s._id AS " + VODMediaStories.COLUMN_VOD_SHOW_ID + "," +
			" IFNULL(s.image, '') AS " + VODShows.COLUMN_IMAGE_WITH_ALIAS + "," +
			" IFNULL(m.image, '') AS " + VODMediaStories.COLUMN_IMAGE_WITH_ALIAS +
			" FROM " + VODMediaStories.TABLE_NAME + " m " +
			" LEFT JOIN " + VODShows.TABLE_NAME + " s ON s._id = m." + VODMediaStories.COLUMN_VOD_SHOW_ID +
			" LEFT JOIN vod_libraries l ON l._id = s." + VODShows.COLUMN_VOD_LIBRARY_ID +
			" WHERE m._id = ?",
			new String[]{
				Long.toString(mediastoryId)
			}
		);
	}
	
	public void insertMediaStories(long showId, JSONArray mediaStories, String imageUrl, SQLiteDatabase database) {
		if (mediaStories == null || mediaStories.length() == 0) return;
		SQLiteStatement sql = null;
		try {
			this.database = database;
			sql = database.compileStatement(VODMediaStories.SQL_INSERT);
			List<Long> mediaStoryIds = getMediaStoryIds(this.database);
			// For an imageUrl of base and story ID 42, the image becomes base + "android_m42.jpg"
			// and the thumbnail base + "android_mt42.jpg"; the JSON image and thumbnail values are
			// only checked for presence, not read.
			String imageTemplate = imageUrl + "android_m%d.jpg";
			String thumbnailTemplate = imageUrl + "android_mt%d.jpg";
			for (int i = 0, n = mediaStories.length(); i < n; i++) {
				try {
					JSONObject mediaStory = mediaStories.getJSONObject(i);
					long mediaStoryId = mediaStory.getLong("uid");
					// The ID list is read once before the loop, so IDs repeated within the array
					// itself are not skipped.
					if (mediaStoryIds.contains(mediaStoryId)) continue;
					sql.bindLong(1, mediaStoryId);
					sql.bindLong(2, showId);
					sql.bindString(3, mediaStory.getString("language"));
					sql.bindString(4, mediaStory.getString("title"));
					sql.bindString(5, mediaStory.has("description") ? mediaStory.getString("description") : "");
					// Each optional column is reset to NULL first, because bindings carry over
					// between executeInsert calls on the same statement.
					sql.bindNull(6);
					if (mediaStory.has("image")) sql.bindString(6, String.format(imageTemplate, mediaStoryId));
					sql.bindNull(7);
					if (mediaStory.has("thumbnail")) sql.bindString(7, String.format(thumbnailTemplate, mediaStoryId));
					// Credits are always stored as NULL here.
					sql.bindNull(8);
					sql.bindString(9, mediaStory.getString("media"));
					// The created column has TEXT affinity, so SQLite stores the bound long in its
					// text form, for example -1 as "-1".
					sql.bindLong(10, mediaStory.has("created") ? mediaStory.getLong("created") : -1);
					sql.executeInsert();
				} catch (JSONException e) {
					throw new RuntimeException(e);
				} catch (SQLException e) {
					throw e;
				}
			}
		} catch (SQLiteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} finally {
			// The statement is closed on every path.
			if (sql != null) sql.close();
		}
	}
	
	public void deleteMediaStories(long showId, SQLiteDatabase database) {
		try {
			database.execSQL(VODMediaStories.SQL_DELETE_BY_SHOW, new String[]{
				String.valueOf(showId)
			});
		} catch (SQLException e) {
			throw e;
		}
	}
}
