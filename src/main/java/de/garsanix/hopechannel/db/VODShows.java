/*
 * Holds the schema of the vod_shows table as string constants: column names, prefixed aliases for
 * joined queries, and the create, drop, insert and delete-by-library statements.
 */
package de.garsanix.hopechannel.db;

public class VODShows {
	
	public static final String TABLE_NAME = "vod_shows";
	
	private static final String ALIAS = "vod_show_";
	public static final String COLUMN_ID = "_id";
	/**
	 * Stripping the underscore gives "vod_show_id", the same string as
	 * VODMediaStories.COLUMN_VOD_SHOW_ID, which the media-story queries use as the alias for the
	 * show's _id.
	 */
	public static final String COLUMN_ID_WITH_ALIAS = ALIAS + COLUMN_ID.replace("_", "");
	public static final String COLUMN_VOD_LIBRARY_ID = "vod_library_id";
	public static final String COLUMN_VOD_LIBRARY_ID_WITH_ALIAS = ALIAS + COLUMN_VOD_LIBRARY_ID;
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_TITLE_WITH_ALIAS = ALIAS + COLUMN_TITLE;
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_DESCRIPTION_WITH_ALIAS = ALIAS + COLUMN_DESCRIPTION;
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_IMAGE_WITH_ALIAS = ALIAS + COLUMN_IMAGE;
	public static final String COLUMN_THUMBNAIL = "thumbnail";
	public static final String COLUMN_THUMBNAIL_WITH_ALIAS = ALIAS + COLUMN_THUMBNAIL;
	public static final String COLUMN_CREDITS = "credits";
	public static final String COLUMN_CREDITS_WITH_ALIAS = ALIAS + COLUMN_CREDITS;
	
	public static final String SQL_CREATE =
		"CREATE TABLE " + TABLE_NAME +
		" ("+
			COLUMN_ID + " INTEGER PRIMARY KEY, " +
			COLUMN_VOD_LIBRARY_ID + " INTEGER, " +
			COLUMN_TITLE + " TEXT, " +
			COLUMN_DESCRIPTION + " TEXT, " +
			COLUMN_IMAGE + " TEXT, " +
			COLUMN_THUMBNAIL + " TEXT, " +
			COLUMN_CREDITS + " TEXT " +
		");";

	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Seven placeholders, bound by index in VODShowsAdapter.insertShows in this column order.
	 */
	public static final String SQL_INSERT =
		"INSERT INTO " + TABLE_NAME + " (" +
			COLUMN_ID + "," +
			COLUMN_VOD_LIBRARY_ID + "," +
			COLUMN_TITLE + "," +
			COLUMN_DESCRIPTION + "," +
			COLUMN_IMAGE + "," +
			COLUMN_THUMBNAIL + "," +
			COLUMN_CREDITS + ") " +
		"VALUES (?, ?, ?, ?, ?, ?, ?)";
	
	/**
	 * Takes the library ID as its single argument and removes all shows of that library, leaving
	 * their media stories in place.
	 */
	public static final String SQL_DELETE_BY_LIBRARY = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_VOD_LIBRARY_ID + " = ?";
}
