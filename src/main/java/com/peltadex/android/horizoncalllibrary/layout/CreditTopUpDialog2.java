/*
 * Out-of-credit dialog that starts MainActivity.instance's credit top-up every time it is
 * dismissed, before the parent dismissal runs and its result is returned.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.OutOfCreditDialog;

public class CreditTopUpDialog2 extends OutOfCreditDialog {

	final MessageCursorAdapter outer;
	
	public CreditTopUpDialog2(MessageCursorAdapter _outer, Activity _activity, String _className, String _message) {
		super(_activity, _className, _message);
		this.outer = _outer;
	}
	
	@Override
	public boolean dismiss(){
		MainActivity.instance.CreditTopUp();
		return super.dismiss();
	}

}
