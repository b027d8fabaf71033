/*
 * Top-up screen that shows up to six purchase denominations and starts a top-up request for the
 * one the user taps. onCreate keeps the activity and its views in static fields, reads the
 * activation host, port and endpoint from resources, and hides all six buttons. loadProducts then
 * reveals one button for each entry of the comma-separated CashuProducts setting. showMessage is
 * static and does nothing until some instance has run onCreate. onResume refreshes the balance
 * from CallSignaling's user account each time the screen comes back.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.TopUpCashuTask;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

public class CashuTopupActivity extends HorizonActivity
{
	// the screen's code for the statistics
	{
		activityType = "T1";
	}

	private static final String TAG = CashuTopupActivity.class.getName();
	/**
	 * Assigned in onCreate and not cleared in this class. showMessage and requestTopup both act
	 * through it.
	 */
	protected static CashuTopupActivity instance;
	protected static TextView balanceText;
	protected static TextView noItemsText;
	protected static Button backButton;
	protected static Button denomButton1;
	protected static Button denomButton2;
	protected static Button denomButton3;
	protected static Button denomButton4;
	protected static Button denomButton5;
	protected static Button denomButton6;
	protected static String waitMessage;
	protected static String activationHost;
	/**
	 * Falls back to 443 when the resource string does not parse as an int.
	 */
	protected static int activationPort;
	protected static String topupEndpoint;
	
	/**
	 * Static, so one main-looper handler is shared by every instance of the screen.
	 */
	protected final static Handler handler = new CashuTopupHandler(Looper.getMainLooper());
	
	private LinearLayout focusLayout;
	
	public static void showMessage(String message)
	{
		// Without an instance, the message is dropped; the dialog is shown with an empty title.
		if (instance != null)
		{
			MessageDialog msgDialog = new MessageDialog(instance, "", message);
			msgDialog.show();
		}
	}

	protected void loadProducts()
	{
		// Entries are separated by commas and fields by colons, with the button label in field 1.
		// For example, "a:Ten,b:Twenty" shows two buttons labelled "Ten" and "Twenty", and the
		// other four stay hidden.
		String products = UserSettingsStore.getString(SettingKey.CashuProducts);
		if (!StringUtils.isEmpty(products))
		{
			String[] prods = products.split(",");
			// A non-empty setting can still split to nothing: ",,," gives an empty array, because
			// split drops trailing empty strings, and the no-items text stays visible.
			if (prods.length == 0)
			{
				return;
			}
			
			noItemsText.setVisibility(View.GONE);
			// split never yields null elements, so this holds for entry 0. An entry without a
			// colon makes details[1] throw.
			if (prods[0] != null)
			{
				String[] details = prods[0].split(":");
				// Each listener receives the whole field array of its entry, not just the label.
				denomButton1.setOnClickListener(new DenomClickListener1(this, details));
				denomButton1.setText(details[1]);
				denomButton1.setVisibility(View.VISIBLE);
			}
			// Only the first six entries get a button; any further ones are ignored.
			if (prods.length > 1 && prods[1] != null)
			{
				String[] details = prods[1].split(":");
				denomButton2.setOnClickListener(new DenomClickListener2(this, details));
				denomButton2.setText(details[1]);
				denomButton2.setVisibility(View.VISIBLE);
			}
			if (prods.length > 2 && prods[2] != null)
			{
				String[] details = prods[2].split(":");
				denomButton3.setOnClickListener(new DenomClickListener3(this, details));
				denomButton3.setText(details[1]);
				denomButton3.setVisibility(View.VISIBLE);
			}
			if (prods.length > 3 && prods[3] != null)
			{
				String[] details = prods[3].split(":");
				denomButton4.setOnClickListener(new DenomClickListener4(this, details));
				denomButton4.setText(details[1]);
				denomButton4.setVisibility(View.VISIBLE);
			}
			if (prods.length > 4 && prods[4] != null)
			{
				String[] details = prods[4].split(":");
				denomButton5.setOnClickListener(new DenomClickListener5(this, details));
				denomButton5.setText(details[1]);
				denomButton5.setVisibility(View.VISIBLE);
			}
			if (prods.length > 5 && prods[5] != null)
			{
				String[] details = prods[5].split(":");
				denomButton6.setOnClickListener(new DenomClickListener6(this, details));
				denomButton6.setText(details[1]);
				denomButton6.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void requestTopup(String amt)
	{
		// Built with the static instance rather than this, and executed with an empty parameter
		// array; the amount goes through the constructor.
		TopUpCashuTask task = new TopUpCashuTask(instance, amt);
		task.executeSafely(new String[0]);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.cashu_topup);
        
        // Set before anything else, so static showMessage and the top-up task can use this screen
        // from here on.
        instance = this;
        
        balanceText = (TextView)findViewById(ViewIds.textViewCurrentBalanceAmount);
        noItemsText = (TextView)findViewById(ViewIds.textViewNoItems);
        waitMessage = getString(StringResourceIds.Text_Please_Wait);
		focusLayout = (LinearLayout) findViewById(ViewIds.linearLayoutDummyFocusTopUp);

        backButton = (Button)findViewById(ViewIds.buttonBack);
        denomButton1 = (Button)findViewById(ViewIds.buttonDenom1);
        denomButton2 = (Button)findViewById(ViewIds.buttonDenom2);
        denomButton3 = (Button)findViewById(ViewIds.buttonDenom3);
        denomButton4 = (Button)findViewById(ViewIds.buttonDenom4);
        denomButton5 = (Button)findViewById(ViewIds.buttonDenom5);
        denomButton6 = (Button)findViewById(ViewIds.buttonDenom6);
        activationHost = getResources().getString(StringResourceIds.activation_host);
        topupEndpoint = getResources().getString(StringResourceIds.topup_endpoint);
        try 
        {
        	activationPort = Integer.parseInt(getResources().getString(StringResourceIds.activation_port));
		} 
        catch (Exception e) 
        {
        	MediaStorage.logException(TAG, "Invalid actiavtion port number. Using default 443.", e);
        	activationPort = 443;
		}
        
        // Every button starts hidden and the no-items text shown; loadProducts undoes this for the
        // entries it finds.
        noItemsText.setVisibility(View.VISIBLE);
        denomButton1.setVisibility(View.GONE);
        denomButton2.setVisibility(View.GONE);
        denomButton3.setVisibility(View.GONE);
        denomButton4.setVisibility(View.GONE);
        denomButton5.setVisibility(View.GONE);
        denomButton6.setVisibility(View.GONE);
        
        backButton.setOnClickListener(new CashuBackListener(this));
        loadProducts();
        
        
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on every resume, so a balance changed while away, e.g. by a top-up, appears on
		// return.
		balanceText.setText(CallSignaling.userAccount.getBalanceText());
		// Focus goes to an otherwise empty layout rather than to one of the buttons.
		focusLayout.requestFocus();
	}
}
