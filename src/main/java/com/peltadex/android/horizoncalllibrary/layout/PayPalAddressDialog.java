package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.util.Patterns;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.dialogs.TextInputDialog;

/**
 * Text input for the payout address; only input matching the platform's e-mail pattern moves on to
 * confirmation.
 */
public class PayPalAddressDialog extends TextInputDialog
{
	final MynerMainActivity mainActivity;

	public PayPalAddressDialog(MynerMainActivity mainActivity, Activity activity, String title, String initialAddress) 
	{
		super(activity, title, initialAddress);
		this.mainActivity = mainActivity;
	}

	/**
	 * Callers pass the address to offer for editing: the stored one, or the one just rejected on
	 * the confirm step. Null or empty leaves the field as it is.
	 */
	public void setErrorMessage(String address)
	{
		if (address != null && !address.isEmpty())
			inputField.setText(address);
	}

	@Override
	public boolean onConfirm()
	{
		String address = inputField.getText().toString();
		boolean valid = false;
		// The empty check comes first; an empty string never matches the pattern anyway.
		if (!address.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(address).matches())
		{
			super.onConfirm();
			// Valid input closes this dialog and opens the confirmation step.
			new PayPalConfirmDialog(this.mainActivity, MynerMainActivity.instance, null, mainActivity.getString(StringResourceIds.Text_Confirm_PayPal_Address), address).show();
			valid = true;
		}
		else
		{
			Toast.makeText(MynerMainActivity.instance, mainActivity.getString(StringResourceIds.Text_Enter_Valid_PayPal), Toast.LENGTH_SHORT).show();
		}

		// False keeps this dialog open after the toast so the user can correct the input.
		return valid;
	}

}
