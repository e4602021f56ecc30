// Stand-in for the player plug-in's media controller (io.vov.vitamio.widget): shows nothing.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController {

	public MediaController(Context context) {
	}
}
