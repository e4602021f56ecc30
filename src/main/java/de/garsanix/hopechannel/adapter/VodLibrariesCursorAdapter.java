/*
 * Maps each cursor row's title and description columns onto the library row's title and subtitle
 * text views through SimpleCursorAdapter's own binding, so the cursor must hold both columns.
 */
package de.garsanix.hopechannel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import de.garsanix.hopechannelfree.R;

/**
 * Rows for the media libraries: title and description.
 */
public class VodLibrariesCursorAdapter extends SimpleCursorAdapter {

	public VodLibrariesCursorAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c, new String[] { "title", "description" },
				new int[] { R.id.txt_libraryTitle, R.id.txt_librarySubtitle });
	}
}
