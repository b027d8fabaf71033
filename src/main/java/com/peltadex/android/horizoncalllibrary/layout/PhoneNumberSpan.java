/*
 * Clickable text span that opens CallActivity for its phone number, with the "PhoneNumber" extra
 * and "CreateCall" set to true.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

class PhoneNumberSpan extends ClickableSpan {
    final MessageCursorAdapter owner;
    final String phoneNumber;

    PhoneNumberSpan(MessageCursorAdapter owner, String phoneNumber) {
        super();
        this.owner = owner;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View widget) {
        // The intent is built with the widget's context but started by the adapter's activity.
        Intent callIntent = new Intent(widget.getContext(), CallActivity.class);
        callIntent.putExtra("PhoneNumber", this.phoneNumber);
        callIntent.putExtra("CreateCall", true);
        this.owner.activity.startActivity(callIntent);
    }
}
