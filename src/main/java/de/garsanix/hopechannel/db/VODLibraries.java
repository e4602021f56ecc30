/*
 * Defines the vod_libraries table and its statements. DatabaseHelper creates and drops it with
 * SQL_CREATE and SQL_DROP. When upgrading to version 4, it also adds COLUMN_SHOW_URL and
 * COLUMN_MEDIASTORY_URL with ALTER TABLE, so new and upgraded databases both have these two
 * columns.
 */
package de.garsanix.hopechannel.db;

import android.provider.BaseColumns;

public class VODLibraries {

	public static final String TABLE_NAME = "vod_libraries";
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	/**
	 * language is TEXT here, while mediastories keeps an INTEGER language_id.
	 */
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_SORT_ORDER = "sort_order";
	public static final String COLUMN_SHOW_URL = "show_url";
	public static final String COLUMN_MEDIASTORY_URL = "mediastory_url";

	public static final String SQL_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	public static final String SQL_CREATE = "CREATE TABLE "
			+ TABLE_NAME + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_TITLE + " TEXT, "
			+ COLUMN_DESCRIPTION + " TEXT, "
			+ COLUMN_LANGUAGE+ " TEXT, "
			+ COLUMN_SORT_ORDER + " INTEGER, "
			+ COLUMN_SHOW_URL + " TEXT, "
			+ COLUMN_MEDIASTORY_URL + " TEXT );";

	public static final String SQL_DELETE = "DELETE FROM " + TABLE_NAME;

	/**
	 * Placeholder order is _id, title, description, language, sort_order, show_url,
	 * mediastory_url, so callers bind indexes 1 to 7 in that order.
	 */
	public static final String SQL_INSERT_LIBRARIES = "INSERT INTO "
			+ TABLE_NAME + " (" + COLUMN_ID + "," + COLUMN_TITLE + ","
			+ COLUMN_DESCRIPTION + "," + COLUMN_LANGUAGE + "," + COLUMN_SORT_ORDER
			+ ", " + COLUMN_SHOW_URL + ", " + COLUMN_MEDIASTORY_URL
			+ ") VALUES (?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Aliases become "vod_library_id", "vod_library_title" and so on, with the id alias built by
	 * stripping the underscore from _id.
	 */
	private static final String ALIAS = "vod_library_";
	public static final String COLUMN_ID_WITH_ALIAS = ALIAS
			+ COLUMN_ID.replace("_", "");
	public static final String COLUMN_TITLE_WITH_ALIAS = ALIAS + COLUMN_TITLE;
	public static final String COLUMN_DESCRIPTION_WITH_ALIAS = ALIAS
			+ COLUMN_DESCRIPTION;
	public static final String COLUMN_LANGUAGE_WITH_ALIAS = ALIAS
			+ COLUMN_LANGUAGE;
	public static final String COLUMN_SORT_ORDER_WITH_ALIAS = ALIAS
			+ COLUMN_SORT_ORDER;
	public static final String COLUMN_SHOW_URL_WITH_ALIAS = ALIAS
			+ COLUMN_SHOW_URL;
	public static final String COLUMN_MEDIASTORY_URL_WITH_ALIAS = ALIAS
			+ COLUMN_MEDIASTORY_URL;
}
