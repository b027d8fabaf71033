/*
 * Top-up screen that lists up to six purchase options. onCreate binds views into static fields,
 * stores the top-up endpoint and port in VoucherTopUpActivity, and hides every option button.
 * setupDenominations then parses the EcoCashProducts setting and shows one button per entry, each
 * with its own listener. startTopUp hands a request string to TopUpEcocashTask, and onResume
 * refreshes the balance from the shared user account. Because the static fields hold the latest
 * instance, showDialog and startTopUp act on whichever screen was created last.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.TopUpEcocashTask;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

public class EcocashTopupActivity 
extends HorizonActivity
{
	// the screen's code for the statistics
	{
		activityType = "T2";
	}

	/**
	 * Last created instance, used by showDialog and startTopUp.
	 */
	protected static EcocashTopupActivity instance = null;
	protected static TextView balanceText = null;
	protected static TextView noItemsText = null;
	protected static String pleaseWaitText = null;
	protected static Button backButton = null;
	protected static Button denomination1Button = null;
	protected static Button denomination2Button = null;
	protected static Button denomination3Button = null;
	protected static Button denomination4Button = null;
	protected static Button denomination5Button = null;
	protected static Button denomination6Button = null;
	protected static String activationHost = null;

	private static final String logTag = EcocashTopupActivity.class.getName();
	private LinearLayout dummyFocusLayout;
	/**
	 * Handler on the main looper, so its messages are handled on the UI thread.
	 */
	protected static final Handler mainHandler = new EcocashMessageHandler(Looper.getMainLooper());
	
	/**
	 * Shows a message with an empty title on the latest instance. If no instance has been created
	 * yet, it does nothing.
	 */
	public static void showDialog(String text)
	{
		if (EcocashTopupActivity.instance != null)
		{
			MessageDialog dialog = 
					new MessageDialog(
							EcocashTopupActivity.instance,
							"",
							text);
			
			dialog.show();
		}
	}
	
	/**
	 * The setting is a comma-separated list; each entry is split on ':' and its second part
	 * becomes the button label. Example: "a:Ten,b:Twenty" shows button 1 labelled "Ten" and button
	 * 2 labelled "Twenty", and each listener receives its entry's whole split array. Buttons 3 to
	 * 6 stay hidden in that case.
	 */
	protected void setupDenominations()
	{
		String products = UserSettingsStore.getString(SettingKey.EcoCashProducts);
		// An empty or missing setting leaves the no-items text showing and every button hidden.
		if (!StringUtils.isEmpty(products))
		{
			String[] denominations = products.split(",");
			
			if (denominations.length != 0)
			{
				// Hide the no items text view
				noItemsText.setVisibility(View.GONE);
				
				if (denominations[0] != null)
				{
					// Option one is set
					final String[] option = denominations[0].split(":");
					EcocashTopupActivity.denomination1Button.setOnClickListener(
							new EcocashOptionOneClickListener(this, option));
					// Each entry needs a ':' followed by a label; without one, option[1] throws
					// ArrayIndexOutOfBoundsException.
					EcocashTopupActivity.denomination1Button.setText(option[1]);
					EcocashTopupActivity.denomination1Button.setVisibility(View.VISIBLE);
				}

				// Each further button appears only when the list is long enough. Entries after the
				// sixth are ignored.
				if (denominations.length > 1 && 
					denominations[1] != null)
				{
					// Option two is set
					final String[] option = denominations[1].split(":");
					EcocashTopupActivity.denomination2Button.setOnClickListener(
							new EcocashOptionTwoClickListener(this, option));
					EcocashTopupActivity.denomination2Button.setText(option[1]);
					EcocashTopupActivity.denomination2Button.setVisibility(View.VISIBLE);
				}

				if (denominations.length > 2 && 
					denominations[2] != null)
				{
					// Option three is set
					final String[] option = denominations[2].split(":");
					EcocashTopupActivity.denomination3Button.setOnClickListener(
							new EcocashOptionThreeClickListener(this, option));
					EcocashTopupActivity.denomination3Button.setText(option[1]);
					EcocashTopupActivity.denomination3Button.setVisibility(View.VISIBLE);
				}

				if (denominations.length > 3 && 
					denominations[3] != null)
				{
					// Option four is set
					final String[] option = denominations[3].split(":");
					EcocashTopupActivity.denomination4Button.setOnClickListener(
							new EcocashOptionFourClickListener(this, option));
					EcocashTopupActivity.denomination4Button.setText(option[1]);
					EcocashTopupActivity.denomination4Button.setVisibility(View.VISIBLE);
				}

				if (denominations.length > 4 && 
					denominations[4] != null)
				{
					// Option five is set
					final String[] option = denominations[4].split(":");
					EcocashTopupActivity.denomination5Button.setOnClickListener(
							new EcocashOptionFiveClickListener(this, option));
					EcocashTopupActivity.denomination5Button.setText(option[1]);
					EcocashTopupActivity.denomination5Button.setVisibility(View.VISIBLE);
				}

				if (denominations.length > 5 && 
					denominations[5] != null)
				{
					// Option six is set
					final String[] option = denominations[5].split(":");
					EcocashTopupActivity.denomination6Button.setOnClickListener(
							new EcocashOptionSixClickListener(this, option));
					EcocashTopupActivity.denomination6Button.setText(option[1]);
					EcocashTopupActivity.denomination6Button.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected void startTopUp(String topUpRequest)
	{
		// Uses the static instance rather than this. The two are the same object as long as only
		// one such screen has been created.
		new TopUpEcocashTask(instance, topUpRequest).executeSafely(new String[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);

		 setContentView(R.layout.ecocash_topup);

		 // Must be set before setupDenominations or any dialog, since both go through the static
		 // references.
		 EcocashTopupActivity.instance = this;
		 EcocashTopupActivity.balanceText = (TextView) this.findViewById(R.id.textViewCurrentBalanceAmount);
		 EcocashTopupActivity.noItemsText = (TextView) this.findViewById(R.id.textViewNoItems);
		 EcocashTopupActivity.pleaseWaitText = this.getString(R.string.Text_Please_Wait);
		 this.dummyFocusLayout = (LinearLayout) this.findViewById(R.id.linearLayoutDummyFocusTopUp);
		 EcocashTopupActivity.backButton = (Button) this.findViewById(R.id.buttonBack);
		 EcocashTopupActivity.denomination1Button = (Button) this.findViewById(R.id.buttonDenom1);
		 EcocashTopupActivity.denomination2Button = (Button) this.findViewById(R.id.buttonDenom2);
		 EcocashTopupActivity.denomination3Button = (Button) this.findViewById(R.id.buttonDenom3);
		 EcocashTopupActivity.denomination4Button = (Button) this.findViewById(R.id.buttonDenom4);
		 EcocashTopupActivity.denomination5Button = (Button) this.findViewById(R.id.buttonDenom5);
		 EcocashTopupActivity.denomination6Button = (Button) this.findViewById(R.id.buttonDenom6);
		 EcocashTopupActivity.activationHost = this.getResources().getString(R.string.activation_host);
		 // Endpoint and port are written into VoucherTopUpActivity's static fields, so this screen
		 // sets them for that class too.
		 VoucherTopUpActivity.topUpEndpoint = this.getResources().getString(R.string.topup_endpoint);
		 try
		 {
			 // A port string that fails to parse falls back to 443.
			 VoucherTopUpActivity.activationPort = Integer.parseInt(this.getResources().getString(R.string.activation_port));
		 }
		 catch (Exception e)
		 {
			 Session.logError(logTag, "Invalid actiavtion port number. Using default 443.", e);
			 VoucherTopUpActivity.activationPort = 443;
		 }

		// Hide the denomination buttons until the products setting has been read.
		this.noItemsText.setVisibility(View.VISIBLE);
		EcocashTopupActivity.denomination1Button.setVisibility(View.GONE);
		EcocashTopupActivity.denomination2Button.setVisibility(View.GONE);
		EcocashTopupActivity.denomination3Button.setVisibility(View.GONE);
		EcocashTopupActivity.denomination4Button.setVisibility(View.GONE);
		EcocashTopupActivity.denomination5Button.setVisibility(View.GONE);
		EcocashTopupActivity.denomination6Button.setVisibility(View.GONE);

		 EcocashTopupActivity.backButton.setOnClickListener(new EcocashCloseClickListener(this));
		 
		 // Runs after all buttons are hidden, so only entries found in the setting become visible.
		 this.setupDenominations();
	 }
	
	@Override
	protected void onResume()
	{
		// On every resume the balance text is refreshed from CallSignaling.userAccount, and focus
		// moves to the dummy layout so that no input field takes it.
		super.onResume();
		
		// Update current balance text view
		EcocashTopupActivity.balanceText.setText(CallSignaling.userAccount.getBalanceText());

		// Make the background layout the focus 
		this.dummyFocusLayout.requestFocus();
	}
}
