/*
 * About screen whose two buttons start VIEW intents: one for the support page, one for a market
 * URI built from the app's own package name.
 */
package de.garsanix.hopechannel.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.garsanix.hopechannelfree.R;

public class AboutActivity extends BaseActivity {

	private static final String URL_SUPPORT_PAGE = "http://www.garsanix.example/support";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which is where the list twin hands the screen name to its
		// ActivityHelper, so a later assignment would go unseen there.
		mScreenName = "About";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	public void buttonClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_aboutSupport:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SUPPORT_PAGE)));
			break;
		case R.id.btn_aboutDonate:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			break;
		}
	}
}
