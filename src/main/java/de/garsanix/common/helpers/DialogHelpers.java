/*
 * Builds and shows an alert dialog with one button, taking its title, message and button text from
 * string resource ids.
 */
package de.garsanix.common.helpers;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelpers {

	public static void ShowAlertDialog(Context context, int title_res_id, int message_res_id, int buttonText_res_id) {
        AlertDialog alertDialog = new AlertDialog
                .Builder(context)
                .setTitle(title_res_id)
                .setMessage(message_res_id)
                .setPositiveButton(buttonText_res_id, null)
                .create();
        alertDialog.show();
	}


}
