/*
 * Extends TextEntryDialog with numeric input and an onOk that parses the entry. A valid amount
 * starts a DataMessageUploader on a pool, and the dialog then closes through TextEntryDialog's own
 * onOk.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

import java.math.BigDecimal;

/**
 * Asks for an amount of credit and sends it to the given number as a credit transfer message:
 * the uploader packs the number and the amount in cents into the CreditTransfer payload.
 */
public class CreditTransferDialog extends TextEntryDialog
{
    private final String number;

    public CreditTransferDialog(Activity activity, String title, String message, String number)
    {
	super(activity, title, message);
	this.number = number;
    }

    @Override
    protected View createView()
    {
	View view = super.createView();
	if (view != null)
	    inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	return view;
    }

    /**
     * An entry that is not an amount leaves the dialog open.
     */
    @Override
    protected boolean onOk()
    {
	String entry = inputField.getText().toString().trim();
	int cents;
	try
	{
	    // "12.5" becomes 1250 cents. "0.005" becomes 0.5, a fraction, so intValueExact throws
	    // ArithmeticException, as it does for amounts above Integer.MAX_VALUE cents. An empty
	    // entry throws NumberFormatException.
	    cents = new BigDecimal(entry).movePointRight(2).intValueExact();
	}
	catch (NumberFormatException | ArithmeticException e)
	{
	    return false;
	}
	// "0" or "0.00" gives 0 and keeps the dialog open.
	if (cents <= 0)
	    return false;

	// not through the secure chat: the node reads the amount to move the credit
	DataMessageUploader uploader = new DataMessageUploader(activityRef.get(), 0, number, entry,
		MessageType.CreditTransfer.getCode(), number, "", 0, false, 0);
	// The amount in cents travels through setDuration, while the typed text is sent as the
	// message.
	uploader.setDuration(cents);
	uploader.executeOnPool(new Void[0]);
	// The upload is only started here, so its outcome does not decide whether the dialog closes.
	return super.onOk();
    }
}
