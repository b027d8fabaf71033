/*
 * Dialog button handler that cancels the dialog and sets outer's enableTrackingToggle back to
 * unchecked, so the toggle does not stay on after this button.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

	final MoreActivity outer;
	
	DialogCancelListener(MoreActivity _outer){
		this.outer = _outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        outer.enableTrackingToggle.setChecked(false);
	}
}
