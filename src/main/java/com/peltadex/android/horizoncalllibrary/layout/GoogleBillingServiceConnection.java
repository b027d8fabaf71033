package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;


/**
 * Binds the billing service to the purchases activity and picks the first step once it connects.
 */
class GoogleBillingServiceConnection implements ServiceConnection {
	final GoogleInAppPurchasesActivity activity;
	
	GoogleBillingServiceConnection(GoogleInAppPurchasesActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// An existing binder is kept, so a repeated connect callback does not replace it.
		if (activity.billingService == null)
		{
			activity.billingService = IInAppBillingService.Stub.asInterface(service);
		}
		try {
			//Init and download the items
			if(activity.hasPurchases()||activity.completePurchase) //If we have things on this device that still need consuming
			{
				activity.consumePurchases();
			}
			else
			{
				//Else just show the list of stuff available
				activity.loadProducts();
			}
		} catch (RemoteException e) {
			// Failures are reported in a dialog rather than thrown, so the activity stays open
			// after a failed load.
			OkDialog dialog = new OkDialog(activity.instance,"Google Billing", "Unable to retrieve items");
			dialog.show();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so the next connect builds a fresh interface.
		activity.billingService = null;
	}

}
