/*
 * A dismissible confirm/cancel dialog whose confirm action opens the battery optimisation settings
 * for the activity held in activityRef, then returns the base class's confirm result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.BatteryOptimisation;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class SimpleDialog extends ConfirmCancelDialog {

	public SimpleDialog(Activity context, String title, String message) {
		super(context, title, message);
		setDismissible(true);
	}

	@Override
	public boolean onConfirm() {
		BatteryOptimisation.openBatterySettings(activityRef.get());
		return super.onConfirm();
	}

}
