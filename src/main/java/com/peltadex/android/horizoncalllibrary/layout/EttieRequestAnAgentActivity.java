/*
 * Form for requesting an agent for a transaction. onCreate shows any cached Ethereum rate and
 * starts a background fetch of the rate. It wires a watcher that derives the final amount from the
 * entered amount and pre-fills the location from the launching intent. The submit listener
 * receives all the form fields. currentState starts as Defining, and once it becomes Created the
 * next onResume closes the screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.CreationState;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EttieRequestAnAgentActivity 
extends  HorizonActivity
{
	{
		activityType = "W1";
	}

	static final String logTag = EttieRequestAnAgentActivity.class.getName();
	EttieRequestAnAgentActivity activity = null;
	CreationState currentState = CreationState.Defining;
	private EditText dummyEditText;

	protected void hideKeyboard()
	{
		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager)this.getSystemService(	Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(this.dummyEditText.getWindowToken(), 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Any failure during setup is only logged. Views wired before the failure keep their
		// setup, and the rest stay unwired.
		try
		{
			this.activity = this;
			
			super.onCreate(savedInstanceState);
			
			this.setContentView(R.layout.ettie_request_an_agent);
			final EditText transactionName = (EditText) this.findViewById(R.id.editTextEttieTransactionName);		
			// Tints the field's background opaque light grey.
			transactionName.getBackground().setColorFilter(0xFFCCCCCC, PorterDuff.Mode.SRC_IN);
			
			this.dummyEditText = (EditText) this.findViewById(R.id.editTextDummy);
			
			// Get the ethereum conversion rate
			final EditText conversionRate = (EditText) this.findViewById(R.id.editTextEttieEthereumConversion);
			if (UserSettingsStore.hasSetting(SettingKey.EttieEthereumRate))
			{
				// Shows the cached rate as one unit against dollars; for example, a stored 312.5
				// ends in "1.0000 = $312.5".
				conversionRate.setText("\u039E" + "1.0000 = $" + UserSettingsStore.getFloat(SettingKey.EttieEthereumRate));
			}
			
			ExecutorService getRateExecutor = Executors.newSingleThreadExecutor();
			// The fetcher runs on its own single-thread executor and receives the rate field. A
			// new executor is created each time the screen is created.
			getRateExecutor.execute(new EthereumRateFetcher(this, conversionRate));
			
			final EditText finalAmount = (EditText) this.findViewById(R.id.editTextFinalAmount);
			final EditText amount = (EditText) this.findViewById(R.id.editTextEttieTransactionAmount);
			
			final AmountConverterWatcher amountWatcher =
					new AmountConverterWatcher(
							this,
							amount,
							finalAmount);
			amount.addTextChangedListener(amountWatcher);
			
			// With no extras, getString below throws into the catch, so the back and submit
			// buttons are never wired.
			final Bundle extras = this.getIntent().getExtras();
			
			final String coords = extras.getString("location");
			final EditText location = (EditText) this.findViewById(R.id.editTextEttieLocation);		
			location.setText(coords);
			
			// Setup click listeners
			final Button backButton = (Button) this.findViewById(R.id.buttonEttieRequestAnAgentBack);
			backButton.setOnClickListener(new RequestCloseClickListener(this));
			final EditText feeAmount = (EditText) this.findViewById(R.id.editTextEttieAgentFee);
			final Button submitButton = (Button) this.findViewById(R.id.buttonEttieRequestAnAgentSubmit);
			submitButton.setOnClickListener(
					new ContractSubmitClickListener(
							this,
							submitButton,
							amount,
							transactionName,
							location,
							feeAmount,
							finalAmount));
			
			// Uses dummyEditText's window token, so it must run after that view has been found.
			this.hideKeyboard();
		}
		catch (Exception e)
		{
			Session.logError(EttieRequestAnAgentActivity.logTag, "Error creating SettingsMainActivity.", e);
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		// Checked on every resume; the screen closes once currentState has been set to Created.
		if (this.currentState == CreationState.Created)
			finish();
	}
}
