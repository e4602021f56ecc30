/*
 * Shows a screen that prompts the user to install the Vitamio library. On a button press it opens
 * the store listing for the package that VitamioInstaller reports as compatible, then closes
 * itself. onCreate only records a tracking dimension from the launching intent's extras.
 */
package de.garsanix.hopechannel.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.garsanix.common.helpers.StringHelpers;
import de.garsanix.hopechannelfree.R;

import io.vov.vitamio.VitamioInstaller;

public class VitamioInstallerActivity extends BaseActivity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_vitamio_installer);

		Bundle extra = getIntent().getExtras();

		if (extra != null) {
			String library_name = extra.getString("library_name");
			String channel_name = extra.getString("channel_name");

			// A channel name takes precedence over a library name; both go into dimension 1, under
			// a label naming the screen family that launched the installer.
			if (!StringHelpers.isNullOrEmpty(channel_name)) {
				this.setTrackingDimension("Live TV: Vitamio Installer", 1,
					channel_name);
			} else if (!StringHelpers.isNullOrEmpty(library_name)) {
				this.setTrackingDimension("Medialibrary: Vitamio Installer", 1,
					library_name);
			}
		}
	}

	public void buttonClicked(View src) {
		// The package name from VitamioInstaller.getCompatiblePackage() is appended to a market
		// details URI, which ACTION_VIEW hands to whatever store app handles it.
		Uri uri = Uri.parse("market://details?id="
			+ VitamioInstaller.getCompatiblePackage());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		// Finishing keeps this screen off the back stack once the store opens.
		finish();
	}
}
