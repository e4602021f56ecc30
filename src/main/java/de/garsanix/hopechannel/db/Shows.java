/*
 * Defines the shows table that media stories reference through show_id. DatabaseHelper creates and
 * drops it with SQL_CREATE and SQL_DROP, and ShowsAdapter fills it with SQL_INSERT and empties it
 * with SQL_DELETE.
 */
package de.garsanix.hopechannel.db;

import android.provider.BaseColumns;

public class Shows {

	public static final String TABLE_NAME = "shows";
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_HOST = "host";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_CREDITS = "credits";

	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static final String SQL_CREATE = "CREATE TABLE "
			+ TABLE_NAME + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_TITLE + " TEXT, "
			+ COLUMN_DESCRIPTION + " TEXT, "
			+ COLUMN_HOST + " TEXT, "
			+ COLUMN_IMAGE+ " TEXT, "
			+ COLUMN_CREDITS + " TEXT );";

	public static final String SQL_DELETE = "DELETE FROM " + TABLE_NAME;
	
	/**
	 * Placeholder order is _id, title, description, host, image, credits, matching ShowsAdapter's
	 * bind indexes 1 to 6.
	 */
	public static final String SQL_INSERT = "INSERT INTO "
			+ TABLE_NAME + " (" + COLUMN_ID + "," + COLUMN_TITLE 
			+ "," + COLUMN_DESCRIPTION + "," + COLUMN_HOST + ","
			+ COLUMN_IMAGE + "," + COLUMN_CREDITS
			+ ") VALUES (?, ?, ?, ?, ?, ?)";
	
	/**
	 * Aliases become "show_id", "show_title" and so on. "show_title", "show_description" and
	 * "show_image" are the labels used in MediaStoriesAdapter.getMediaStory.
	 */
	private static final String ALIAS = "show_";
	public static final String COLUMN_ID_WITH_ALIAS = ALIAS
			+ COLUMN_ID.replace("_", "");
	public static final String COLUMN_TITLE_WITH_ALIAS = ALIAS
			+ COLUMN_TITLE;
	public static final String COLUMN_DESCRIPTION_WITH_ALIAS = ALIAS
			+ COLUMN_DESCRIPTION;
	public static final String COLUMN_HOST_WITH_ALIAS = ALIAS
			+ COLUMN_HOST;
	public static final String COLUMN_IMAGE_WITH_ALIAS = ALIAS
			+ COLUMN_IMAGE;
	public static final String COLUMN_CREDITS_WITH_ALIAS = ALIAS
			+ COLUMN_CREDITS;
}
