// Local stand-in for the app's servers: Google Play's in-app billing service, which answers unpaid.
package com.peltadex.android.horizoncalllibrary.standin;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * An IInAppBillingService binder for tests: billing is there, but nothing is owned, no purchase
 * exists and none can be made (buy intents answer BILLING_UNAVAILABLE without an intent). Only a
 * test installs it, e.g. Robolectric's
 * shadowOf(application).setComponentNameAndServiceForBindService(name, new UnpaidBillingService()).
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {

	static final int RESULT_OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

	private static Bundle result(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static Bundle noPurchases() {
		Bundle bundle = result(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle bundle = result(RESULT_OK);
		// skusBundle is ignored and DETAILS_LIST stays empty, where Google Play lists each
		// requested product it knows.
		bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// Google Play gives a supported purchase RESPONSE_CODE 0 and a BUY_INTENT; here it is
		// always 3.
		return result(BILLING_UNAVAILABLE);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		return noPurchases();
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ITEM_NOT_OWNED;
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type,
			String developerPayload) {
		return result(BILLING_UNAVAILABLE);
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload,
			Bundle extraParams) {
		return result(BILLING_UNAVAILABLE);
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return noPurchases();
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return RESULT_OK;
	}
}
