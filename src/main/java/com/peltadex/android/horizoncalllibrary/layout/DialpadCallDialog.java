package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class DialpadCallDialog extends ConfirmCancelDialog {

	final DialpadFragment fragment;
	/**
	 * Asks the user to confirm a call to the number taken from the contact filter.
	 */
	public DialpadCallDialog(DialpadFragment fragment, Activity a, String title, String message) {
		super(a, title, message);
		this.fragment = fragment;
	}
	
	@Override
	public void onCancel() {
		super.onCancel();
	}


	@Override
	public boolean onConfirm() {
		String phoneNumber = DialpadFragment.contactFilter.getFilterText();
        //Replace leading 00 or 0
		if(phoneNumber.startsWith("00"))
		{
			// Removes only the first "00", so "0044..." becomes "44...".
			phoneNumber = phoneNumber.replaceFirst("00", "");
		}
		if(phoneNumber.startsWith("0"))
		{
			// A number that still starts with "0" after that step has its first "0" replaced by
			// "353", so "0871..." becomes "353871...".
			phoneNumber = phoneNumber.replaceFirst("0", "353");
		}
		
		// A number with no leading "+" gets one in front, so "44..." becomes "+44..."; one that
		// already starts with "+" is kept.
		if(!phoneNumber.startsWith("+"))
		{
			phoneNumber = "+" + phoneNumber;
		}
		fragment.dialNumber(phoneNumber,anchorView);
		return super.onConfirm();
	}

}
