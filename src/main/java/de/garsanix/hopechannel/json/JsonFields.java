/*
 * Holds the keys under which the server's JSON records name their fields, with one nested class
 * per record kind, so parsing code can name a key by its kind and meaning instead of as a literal.
 * The classes hold only static final String constants and share no state. The same key, such as
 * "uid" or "title", recurs in several classes with the same value.
 */
package de.garsanix.hopechannel.json;

/**
 * Contains the JSON field names as static constants.
 * 
 */
public class JsonFields {

	public static class Languages {

		/**
		 * Each constant is a compile-time constant that Java copies into the classes using it, so
		 * a changed value only reaches those classes once they are recompiled.
		 */
		public static final String UID = "uid";
		public static final String NAME = "name";
		public static final String ISO_OF_NAME = "iso_of_name";
	}

	public static class Shows {

		public static final String UID = "uid";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String IMAGE = "image";
		public static final String CREDITS = "credits";
		public static final String HOST = "host";
	}

	/**
	 * Differs from VodMediaStories: it has SHOW and CREDITS but no CREATED, THUMBNAIL or MEDIA, so
	 * keys must not be mixed between the two.
	 */
	public static class MediaStories {

		public static final String UID = "uid";
		public static final String SHOW = "show";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String IMAGE = "image";
		public static final String CREDITS = "credits";
		public static final String LANGUAGE = "language";
	}

	public static class Channels {

		public static final String UID = "uid";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String BROADCASTS = "broadcasts";
		public static final String STREAM = "stream";
		public static final String BROADCAST_URL = "broadcast_url";
	}

	public static class Broadcasts {

		public static final String UID = "uid";
		public static final String START = "start";
		public static final String END = "end";
		public static final String MEDIASTORY_UID = "mediastory_uid";
	}

	/**
	 * Holds keys with no per-item record: an image path and a replace value.
	 */
	public static class VodGlobal {

		public static final String IMG_PATH = "img_path";
		public static final String REPLACE = "replace";
	}

	public static class VodShows {

		public static final String UID = "uid";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String IMAGE = "image";
		public static final String THUMBNAIL = "thumbnail";
		public static final String CREDITS = "credits";
		/**
		 * Despite its name, the value is the plain key "mediastories", the same string as
		 * ScheduleManager's top-level array.
		 */
		public static final String MEDIASTORIES_JSON_URL = "mediastories";
	}

	public static class VodMediaStories {

		public static final String UID = "uid";
		public static final String TITLE = "title";
		public static final String CREATED = "created";
		public static final String DESCRIPTION = "description";
		public static final String IMAGE = "image";
		public static final String THUMBNAIL = "thumbnail";
		public static final String MEDIA = "media";
		public static final String LANGUAGE = "language";
	}

	public static class VodLibraries {

		public static final String UID = "uid";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String LANGUAGE = "language";
		public static final String SORTING = "sorting";
		public static final String SHOWS_JSON_URL = "shows";
		/**
		 * These two values are camelCase, unlike the snake_case keys elsewhere, and must match the
		 * server's spelling exactly.
		 */
		public static final String SHOW_URL = "showUrl";
		public static final String MEDIASTORY_URL = "mediaStoryUrl";
	}

}
