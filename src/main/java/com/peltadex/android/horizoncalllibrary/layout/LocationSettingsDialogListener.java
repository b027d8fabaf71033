/*
 * Dialog button handler that opens the system location-source settings from outer. It uses request
 * code 12301 so that a result handler can match this return by that code.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsDialogListener implements DialogInterface.OnClickListener {

	final MoreActivity outer;
	
	LocationSettingsDialogListener(MoreActivity _outer){
		this.outer = _outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        outer.startActivityForResult(intent, 12301);
	}
}
