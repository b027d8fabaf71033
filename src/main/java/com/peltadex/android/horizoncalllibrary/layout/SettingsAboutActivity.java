/*
 * Builds the screen in onCreate: it inflates settings_about, fills the version text from the
 * package manager, and wires three views to MainActivity helpers. Each helper receives this
 * activity as its context.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The About row of the settings hub: the installed version, with rows for the about page and the
 * EULA.
 */
public class SettingsAboutActivity extends HorizonActivity {

	{
		// The instance initializer runs at construction, so activityType is set before onCreate or
		// any other lifecycle call reaches HorizonActivity.
		activityType = "K5";
	}

	static final String TAG = SettingsAboutActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_about);

		TextView versionText = (TextView) findViewById(ViewIds.textViewVersion);
		try {
			// Flags 0 ask for the basic package info only. If the lookup fails, the error is
			// logged and the text view keeps whatever the layout gave it.
			versionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Session.logError(TAG, "Package not found reading the version.", e);
		}

		// Each row gets its own anonymous listener that hands this activity to a static
		// MainActivity method, so navigation is decided there.
		findViewById(ViewIds.buttonBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.goBack(SettingsAboutActivity.this);
			}
		});
		findViewById(ViewIds.linearLayoutAbout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.showAbout(SettingsAboutActivity.this);
			}
		});
		findViewById(ViewIds.textViewViewEula).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.showEula(SettingsAboutActivity.this);
			}
		});
	}
}
