/*
 * Click listener that forwards every tap on its view to the owning settings fragment's
 * onCreateExtra method.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ActionClickListener5 implements OnClickListener {
	final SettingsFragment owner;

	ActionClickListener5(SettingsFragment settingsFragment) {
	  owner = settingsFragment;
	}

	@Override
	public void onClick(View v) {	
      owner.onCreateExtra();
	}
	}
