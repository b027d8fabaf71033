/*
 * Asks the user to confirm a payout address shown inside the message. Correct stores the address
 * and opens MynerPayoutDialog, which sends the payout request at once. Incorrect passes the
 * address back to the main activity's requestPayout.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class PayPalConfirmDialog extends ConfirmCancelDialog
{
	final MynerMainActivity mainActivity;

	private String address;
	public PayPalConfirmDialog(MynerMainActivity mainActivity, Activity activity, String title, String message, String address) 
	{
		super(activity, title, message);
		this.mainActivity = mainActivity;
		this.address = address;
		// {ADDRESS} in the message is replaced by the address; message and address must both be
		// non-null, or the call throws.
		messageView.setText(message.replace("{ADDRESS}", this.address));
		positiveButton.setText(mainActivity.getString(StringResourceIds.Text_Correct));
		negativeButton.setText(mainActivity.getString(StringResourceIds.Text_Incorrect));

	}
	
	@Override
	public void onCancel()
	{
		super.onCancel();
		mainActivity.requestPayout(address);
	}
	
	@Override
	public boolean onConfirm()
	{
		super.onConfirm();
		// The address is stored before the request starts, so it is kept whatever the payout
		// result.
		UserSettingsStore.setString(SettingKey.MynerPayPalAddress, address);
		new MynerPayoutDialog(mainActivity, MynerMainActivity.instance, mainActivity.getString(StringResourceIds.Text_Requesting_Payout), address).show();
		return true;
	}

}
