/*
 * Clickable span over a phone number matched in an advert's message; a tap opens CallActivity with
 * that number and CreateCall set.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.CallActivity;

class PhoneNumberSpan extends ClickableSpan
{
    final AdvertDialog dialog;
    final String phoneNumber;

    PhoneNumberSpan(AdvertDialog parent, String phoneNumberParam)
    {
	super();
	this.dialog = parent;
	this.phoneNumber = phoneNumberParam;
    }

    @Override
    public void onClick(View widget)
    {
	
	// The intent is built with the tapped widget's context but is started by the dialog's
	// activity.
	Intent intent = new Intent(widget.getContext(), CallActivity.class);
	intent.putExtra("PhoneNumber", phoneNumber);
	intent.putExtra("CreateCall", true);

	dialog.activityRef.get().startActivity(intent);
    }
}
