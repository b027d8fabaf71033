/*
 * Runs PurchaseValidator for one product id and purchase token, logging it as a consumption, while
 * an indeterminate progress dialog covers the purchases screen. The constructor creates that
 * dialog and stores it in the activity's shared progressDialog field, so the same field can be
 * reached by other code holding the activity; onFinished cancels it after the base class's own
 * finishing step.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.billing.PurchaseValidator;

public class GoogleProductConsumeTask extends PurchaseValidator {
	
	final GoogleInAppPurchasesActivity purchasesActivity;

	public GoogleProductConsumeTask(GoogleInAppPurchasesActivity purchasesActivity, Activity activity, String productid, String purchasetoken) {
		super(activity, productid, purchasetoken);
		this.purchasesActivity=purchasesActivity;
		Session.logError("Google IAP", "Consuming productID " + productid);
		//Show a progress indicator here
		purchasesActivity.progressDialog = new ProgressDialog(activity);
		// Not cancelled by a touch outside it, so the dialog stays up until onFinished runs.
		purchasesActivity.progressDialog.setIndeterminate(true);
		purchasesActivity.progressDialog.setCanceledOnTouchOutside(false);
		purchasesActivity.progressDialog.setMessage(purchasesActivity.verificationText);
		// Shown only while the host activity is not finishing.
		if (activity!=null&&!activity.isFinishing()&&purchasesActivity.progressDialog!=null)
		{
			purchasesActivity.progressDialog.show();
		}
		
	}
	
	@Override
	protected void onFinished()
	{
		super.onFinished();
		// The isShowing check covers the case where the constructor skipped show().
		if (purchasesActivity.progressDialog!=null&&purchasesActivity.progressDialog.isShowing())
		{
			purchasesActivity.progressDialog.cancel();
		}
	}
	
	@Override
	protected void handleOk(String[] Tokens)
	{
		super.handleOk(Tokens);
		
    }	
}
