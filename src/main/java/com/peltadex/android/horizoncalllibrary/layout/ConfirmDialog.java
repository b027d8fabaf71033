/*
 * A confirm/cancel dialog bound to one phone number: confirming passes the number to the
 * contact-number adapter to dial, and cancelling adds nothing to the base behaviour.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class ConfirmDialog extends ConfirmCancelDialog
{
    private final String label;
    final ContactNumberAdapter handler;

    public ConfirmDialog(ContactNumberAdapter h, Activity c, String title, String message, String phoneNumber)
    {
        super(c, title, message);
        handler = h;
        label = phoneNumber;
    }

    @Override
    public void onCancel()
    {
        super.onCancel();
    }

    @Override
    public boolean onConfirm()
    {
        // The number is dialled before the base confirm runs, so the call is placed whatever the
        // base class returns.
        handler.dialNumber(label);

        return super.onConfirm();
    }

}
