/*
 * Holds the schema of the vod_mediastories table as string constants: column names, prefixed
 * aliases for use in joined queries, and the create, drop, insert and delete-by-show statements
 * built from them.
 */
package de.garsanix.hopechannel.db;

public class VODMediaStories {
	
	public static final String TABLE_NAME = "vod_mediastories";
	
	/**
	 * Prefixed to column names so that media-story columns stay distinct from show columns with
	 * the same name, such as title, when both tables are selected together.
	 */
	private static final String ALIAS = "vod_mediastory_";
	public static final String COLUMN_ID = "_id";
	/**
	 * The underscore is stripped before prefixing, so "_id" yields "vod_mediastory_id" rather than
	 * "vod_mediastory__id".
	 */
	public static final String COLUMN_ID_WITH_ALIAS = ALIAS + COLUMN_ID.replace("_", "");
	public static final String COLUMN_VOD_SHOW_ID = "vod_show_id";
	public static final String COLUMN_VOD_SHOW_ID_WITH_ALIAS = ALIAS + COLUMN_VOD_SHOW_ID;
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_LANGUAGE_WITH_ALIAS = ALIAS + COLUMN_LANGUAGE;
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
	public static final String COLUMN_MEDIA_URL = "media_url";
	public static final String COLUMN_MEDIA_URL_WITH_ALIAS = ALIAS + COLUMN_MEDIA_URL;
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_CREATED_WITH_ALIAS = ALIAS + COLUMN_CREATED;
	
	public static final String SQL_CREATE =
		"CREATE TABLE " + TABLE_NAME +
		" ("+
			COLUMN_ID + " INTEGER PRIMARY KEY, " +
			COLUMN_VOD_SHOW_ID + " INTEGER, " +
			COLUMN_LANGUAGE + " TEXT, " +
			COLUMN_TITLE + " TEXT, " +
			COLUMN_DESCRIPTION + " TEXT, " +
			COLUMN_IMAGE + " TEXT, " +
			COLUMN_THUMBNAIL + " TEXT, " +
			COLUMN_CREDITS + " TEXT, " +
			COLUMN_MEDIA_URL + " TEXT, " +
			COLUMN_CREATED + " TEXT " +
		");";

	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Ten placeholders in this column order; VODMediaStoriesAdapter binds them by index 1 to 10,
	 * so reordering columns here means changing those bind indexes too.
	 */
	public static final String SQL_INSERT =
		"INSERT INTO " + TABLE_NAME + " (" +
			COLUMN_ID + "," +
			COLUMN_VOD_SHOW_ID + "," +
			COLUMN_LANGUAGE + "," +
			COLUMN_TITLE + "," +
			COLUMN_DESCRIPTION + "," +
			COLUMN_IMAGE + "," +
			COLUMN_THUMBNAIL + "," +
			COLUMN_CREDITS + "," +
			COLUMN_MEDIA_URL + "," +
			COLUMN_CREATED + ") " +
		"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	/**
	 * Takes the show ID as its single argument and removes every story of that show.
	 */
	public static final String SQL_DELETE_BY_SHOW = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_VOD_SHOW_ID + " = ?";
}
