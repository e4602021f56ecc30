/*
 * Holds the SQL text and column names for the languages table, used by DatabaseHelper to create
 * and drop it and by LanguagesAdapter to insert and delete rows.
 */
package de.garsanix.hopechannel.db;

import android.provider.BaseColumns;

public class Languages {

	public static final String TABLE_NAME = "languages";
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ISO_OF_NAME = "iso_of_name";

	public static final String SQL_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	public static final String SQL_CREATE = "CREATE TABLE "
			+ TABLE_NAME
			+ " ("
			+ COLUMN_ID
			+ " INTEGER PRIMARY KEY, "
			+ COLUMN_NAME
			+ " TEXT, "
			+ COLUMN_ISO_OF_NAME + " TEXT );";

	public static final String SQL_DELETE = "DELETE FROM " + TABLE_NAME;

	/**
	 * Parameters bind as 1 id, 2 name, 3 iso_of_name.
	 */
	public static final String SQL_INSERT_LANGUAGES = "INSERT INTO " + TABLE_NAME 
			+ " (" + COLUMN_ID + "," + COLUMN_NAME + "," + COLUMN_ISO_OF_NAME + ") VALUES (?, ?, ?)";
	

	/**
	 * replace removes every "s", turning "languages" into the prefix "language_", so the aliases
	 * read "language_id", "language_name" and "language_iso_of_name".
	 */
	private static final String ALIAS = TABLE_NAME.replace("s", "") + "_";
	public static final String COLUMN_ID_WITH_ALIAS = ALIAS
			+ COLUMN_ID.replace("_", "");
	public static final String COLUMN_NAME_WITH_ALIAS = ALIAS + COLUMN_NAME;
	public static final String COLUMN_ISO_OF_NAME_WITH_ALIAS = ALIAS
			+ COLUMN_ISO_OF_NAME;
}
