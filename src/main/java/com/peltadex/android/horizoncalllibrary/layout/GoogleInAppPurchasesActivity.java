/*
 * Lists in-app products from Google Play's In-app Billing service and handles buying and consuming
 * them. onCreate binds to the service and keeps this activity in the static instance. Loading,
 * buying and consuming all use the static billingService, so they only work once it is set.
 * purchaseSku starts the buy flow with request code 1001. onActivityResult takes that result,
 * marks the purchase unconsumed, consumes it and creates a GoogleProductConsumeTask.
 * consumePurchases runs the same consume step over every purchase already owned.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.billing.PurchaseInfo;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppPurchasesActivity extends HorizonActivity
{
	{
		// Set before any lifecycle method runs.
		activityType = "E1";
	}

	/**
	 * Static and shared by all instances; null until assigned elsewhere, and checked by
	 * consumePurchase and onDestroy.
	 */
	protected static IInAppBillingService billingService;
	protected static GoogleProductListAdapter productAdapter;
	protected static ListView productList;
	protected static TextView emptyView;

	protected Button backButton;
	protected String verificationText;
	/**
	 * Read from EXTRA_COMPLETE_PURCHASE in onCreate; stays false when the extra is absent.
	 */
	protected boolean completePurchase = false;

	protected ServiceConnection serviceConnection = new GoogleBillingServiceConnection(this);

	protected ProgressDialog progressDialog;
	/**
	 * Set in onCreate; purchaseSku and the failure dialogs go through it, so they always use the
	 * newest instance.
	 */
	static GoogleInAppPurchasesActivity instance;


	/**
	 * Returns the service's response code, where 0 means success. Returns -1 when no service is
	 * set, so callers that test for 0 treat a missing service as a failure.
	 */
	protected static int consumePurchase(String purchaseToken) throws RemoteException
	{
		Session.logError("Google IAP", "Consuming purchase with token: " + purchaseToken);
		if (billingService != null)
		{
			return billingService.consumePurchase(
				3,
				Session.userPassword,
				purchaseToken);
		}

		return -1;
	}

	/**
	 * Queries owned items of type inapp with no continuation token; returns true only for response
	 * 0 with at least one purchase.
	 */
	protected boolean hasPurchases() throws RemoteException
	{
		Bundle inAppItems =
				billingService.getPurchases(
						3,
						Session.userPassword,
						"inapp",
						null);

		int response = inAppItems.getInt("RESPONSE_CODE");
		if (response == 0)
		{
			ArrayList<String> purchaseDataList = inAppItems.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );

			if(purchaseDataList.size() != 0)
				return true;
		}
		return false;
	}

	protected void consumePurchases() throws RemoteException
	{
		Bundle inAppItems =
				billingService.getPurchases(
						3,
						Session.userPassword,
						"inapp",
						null);

		int response = inAppItems.getInt("RESPONSE_CODE");
		if (response == 0)
		{
			ArrayList<String> purchaseDataList = inAppItems.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
			ArrayList<String> signatureDataList = inAppItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			// With no owned purchases, both flags are cleared and the activity finishes, and the
			// loop below runs zero times.
			if(purchaseDataList.size() == 0)
			{
				UserSettingsStore.setBoolean(SettingKey.HasUnconsumedPurchases, false);
				UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, false);
				finish();
			}

			// Purchase data and signatures are paired by index, so the two lists must be the same
			// length. Each purchase is consumed in turn, and a JSON parse failure skips just that
			// entry.
			for(int i = 0; i < purchaseDataList.size();i++)
			{
				try
				{
					JSONObject json = new JSONObject(purchaseDataList.get( i ));
					PurchaseInfo purchase = new PurchaseInfo(json, signatureDataList.get(i));

					int consumeResult = consumePurchase(purchase.purchaseToken);

					// On success the unconsumed flag is cleared and a GoogleProductConsumeTask is
					// created for the product and token; any other code is shown in a dialog.
					if(consumeResult == 0)
					{
						UserSettingsStore.setBoolean(SettingKey.HasUnconsumedPurchases, false);
						new GoogleProductConsumeTask( this, this, purchase.productId, purchase.purchaseToken );
					}
					else
					{
						new MessageDialog( instance , "Google Purchase Failed", "Invalid Response on consume: "+consumeResult).show();
					}
				}
				catch(JSONException e)
				{
				}
			}
		}
	}

	protected static String payload = null;
	/**
	 * Builds a 20-character string, with each character picked from the fixed alphabet by
	 * SecureRandom.
	 */
	public static String generatePayload()
	{
		char[] payload = new char[20];
		String ref = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\ufffd$%^&*()_+";
		SecureRandom rand = new SecureRandom();

		for(int i = 0; i < 20; i++)
		{
			payload[i] = ref.charAt(rand.nextInt(ref.length()));
		}

		return new String(payload);
	}

    protected void purchaseSku(String sku)
    	    throws IntentSender.SendIntentException, RemoteException
    {    	
    	// A fresh payload is stored in the static field before each buy request.
    	payload = generatePayload();
    	Session.logError("Google IAP","Purchasing sku: " + sku + " with payload: " + payload);
		Bundle buyIntentBundle =
			billingService.getBuyIntent(3,
					                               instance.getPackageName(),
                                                   sku,
                                                   "inapp",
                                                   payload);

        Session.logError("Google IAP","Package name: " + instance.getPackageName() );

        PendingIntent pendingIntent =
			buyIntentBundle.getParcelable( "BUY_INTENT" );

		// With no buy intent in the bundle, the code falls back to consumePurchases and consumes
		// whatever is already owned.
		if (pendingIntent == null)
		{
			consumePurchases();
		}
		else
		{
			// onActivityResult matches request code 1001 to pick up this result.
			instance.startIntentSenderForResult(pendingIntent.getIntentSender(),
					1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		}
	}

	protected void loadProducts() throws RemoteException
	{
		ArrayList<String> skuList = new ArrayList<String>();

		// GoogleItemIDs holds the SKUs separated by commas. When StringUtils.isEmpty reports it
		// empty, nothing is loaded and the empty view is not shown.
		String googleItemIDs =
			UserSettingsStore.getString(SettingKey.GoogleItemIDs);

		if(!StringUtils.isEmpty(googleItemIDs))
		{
			String[] items = googleItemIDs.split(",");

			// split drops trailing empty strings: a setting of ",," gives 0 items and returns
			// here, while "a,,b" gives three entries, one of them empty.
			if(items.length == 0)
				return;

			for(String item : items)
			{
				skuList.add(item);
				Session.logError("Google IAP","SKU: " + item);
			}

			Bundle skuDetails = new Bundle();
			skuDetails.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle querySkuDetails =
					billingService.getSkuDetails(
							3,
							Session.userPassword,
							"inapp",
							skuDetails);

			int response = querySkuDetails.getInt("RESPONSE_CODE");
			// Products are listed only for response 0 with a non-empty details list; any other
			// outcome shows the empty view.
			if (response == 0)
			{
				ArrayList<String> responseList =
						querySkuDetails.getStringArrayList( "DETAILS_LIST" );

				if(responseList.size() > 0)
				{
					productAdapter = new GoogleProductListAdapter(this, instance,
							LayoutResources.google_product_listitem, responseList);
					productList.setAdapter(productAdapter);
					emptyView.setVisibility( View.GONE );
				}
				else
				{
					showEmptyView();
				}
			}
			else
			{
				showEmptyView();
			}
		}
	}

	protected void showEmptyView()
	{
		emptyView.setVisibility( View.VISIBLE );
		// Once registered as the empty view, the list shows it by itself whenever the adapter has
		// no rows.
		productList.setEmptyView(emptyView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1001)
		{
			// The response code defaults to 0 when missing; only the activity result code decides
			// whether the purchase is handled.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			Session.logError("Google IAP","Purchase returned with result: " + responseCode);
			Session.logError("Google IAP","PurchaseData: " + purchaseData);
			if (resultCode == Activity.RESULT_OK)
			{
				try
				{
					// Both flags are set before parsing, so a purchase that fails to parse or
					// consume stays marked unconsumed and pending.
					UserSettingsStore.setBoolean(SettingKey.HasUnconsumedPurchases, true);
                    UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
					
					JSONObject json = new JSONObject(purchaseData);
					PurchaseInfo purchase = new PurchaseInfo(json, dataSignature);
					
					try
					{

						int response = consumePurchase(purchase.purchaseToken);
						if(response == 0)
						{
							// Only the unconsumed flag is cleared here; HasPendingGooglePurchases
							// stays set.
							UserSettingsStore.setBoolean(SettingKey.HasUnconsumedPurchases, false);
							new GoogleProductConsumeTask( this, this, purchase.productId, purchase.purchaseToken );
						}
						else
						{
							new MessageDialog( instance , "Google Purchase Failed", "Invalid Response: "+response).show();
						}
					}
					catch(RemoteException e)
					{
						
					}	
				}
				catch(JSONException e)
				{
					new MessageDialog( instance, "Google Purchase Failed", "Invalid Response").show();
				}
			}
		}
	}

	@Override
    public void onContentChanged()
    {
	    super.onContentChanged();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.google_in_app_purchases);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			if (getIntent().hasExtra("EXTRA_COMPLETE_PURCHASE"))
				completePurchase = extras.getBoolean("EXTRA_COMPLETE_PURCHASE");
		}
		
        verificationText = getResources().getString(StringResourceIds.Text_Verify_Purchase);
        verificationText = Session.replaceAppName(verificationText);
		

		Intent service =
			new Intent(
			           "com.android.vending.billing.InAppBillingService.BIND");
		// The service intent names its package, because Android requires an explicit intent to
		// bind a service from API 21 on.
		service.setPackage("com.android.vending");
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);


		instance = this;

        emptyView = (TextView) findViewById( ViewIds.textViewEmpty );
		productList = (ListView) findViewById(ViewIds.listViewProducts);

        backButton = (Button) findViewById( ViewIds.buttonBack );
        backButton.setOnClickListener(new GoogleInAppPurchasesFinishClickListener(this));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unbinds only when billingService is non-null.
		if (billingService != null)
		{
			unbindService(serviceConnection);
		}
		
	}

}
