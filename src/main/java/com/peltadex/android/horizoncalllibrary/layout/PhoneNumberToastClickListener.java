/*
 * Shows the current conversation number in a long toast. Hidden numbers are skipped, as are values
 * for which isNotValidEmail returns false.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;

class PhoneNumberToastClickListener implements View.OnClickListener
{

    PhoneNumberToastClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        if (!DbMessageWithTtl.isHiddenNumber(MessagesActivity.currentNumber) && ViewContactActivity.isNotValidEmail(MessagesActivity.currentNumber))
        {
            Toast t;
            // Show the international prefix as "+" instead of "00"
            String val = MessagesActivity.currentNumber;
            // Only the leading "00" is replaced; for example "0044123" becomes "+44123", and
            // numbers without the prefix are shown as stored.
            if (val.startsWith("00"))
                val = val.replaceFirst("00", "+");

            t = Toast.makeText(MessagesActivity.instance, val, Toast.LENGTH_LONG);
            t.setDuration(Toast.LENGTH_LONG);
            t.show();
        }
    }
}
