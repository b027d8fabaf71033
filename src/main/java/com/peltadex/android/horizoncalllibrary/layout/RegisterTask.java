package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import java.net.URI;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.node.WebPageLoader;

/** *********************************************************************************************
 * The asynchronous task that sends the registration request.
 ***********************************************************************************************/
public class RegisterTask extends WebPageLoader
{
	
	final RegisterActivity registerActivity;
	
	/** *********************************************************************************************
	 * The country code that was selected.
	 ************************************************************************************************/
	String countryCode;

	/** *********************************************************************************************
	 * The phone number that was entered.
	 ************************************************************************************************/
	String phoneNumber;

	/** *********************************************************************************************
	 * The constructor
	 * 
	 * @param registerActivity The register activity
	 * @param activity The main activity
	 * @param systemUrl The address the request is sent to
	 * @param countryCode The country code that was selected
	 * @param phoneNumber The phone number that was entered
	 ************************************************************************************************/
	public RegisterTask(RegisterActivity registerActivity ,Activity activity, URI systemUrl, String countryCode, String phoneNumber)
	{
		super(activity, systemUrl);
		this.registerActivity = registerActivity;
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
	}

	/** *********************************************************************************************
	 * Show an alert message.
	 * 
	 * @param message The message to show
	 * 
	 ************************************************************************************************/
	private boolean showMessageDialog(Activity activity,String message)
	{
		registerActivity.activeDialog = new MessageDialog(activity, RegisterActivity.smsSentText, message);
		registerActivity.activeDialog.show();
		return true;
	}
	
	/** *********************************************************************************************
	 * Handle the server's response to the registration request.
	 * 
	 * @param configuration The response as retrieved from the server through the HTTP request.
	 * 
	 ************************************************************************************************/
	@Override
	protected void handleResponse(String configuration)
	{
		// The message stays empty when the response has no ';' separator.
		String message = "";
		
		// Split the status from the message
		String[] tokens = configuration.split(";");
		
		if((tokens.length == 0) || (configuration.equals("")))
		{
			showAlert(serverErrorText);
			if(registerActivity.progressDialog != null)
			{
				registerActivity.progressDialog.dismiss();
			}
			return;
		}
		
		// For example, "SUCCESS;Code sent" gives the status "SUCCESS" and the message "Code sent".
		// Any tokens after the second are ignored.
		String status = tokens[0];

		// Get the message if any
		if(tokens.length > 1)
		{
			message = tokens[1];
		}

		// Success is a case-sensitive substring match. The other statuses need an exact match that
		// ignores case.
		if(status.contains("SUCCESS"))
		{
			configuration.replace("SUCCESS", "");
			// The in-progress flag is saved before the number parsing, so it is set even if
			// parsing fails.
			UserSettingsStore.setBoolean(SettingKey.RegisterInProgress, true);
			try
			{
				// A non-numeric country code skips saving both the country code and the area code.
				// The dialog and the button still appear.
				int countryCodeInt = Integer.parseInt(countryCode);
				UserSettingsStore.setInt(SettingKey.CountryCode, countryCodeInt);
				// For country code 1, the first three digits of the number are saved as the area
				// code, for example "4155550100" gives 415.
				if(countryCodeInt == 1)
				{
					int areaCode = Integer.parseInt(phoneNumber.substring(0, 3));
					UserSettingsStore.setInt(SettingKey.AreaCode, areaCode);
				}
			}
			catch(NumberFormatException nfe)
			{
			}
			showMessageDialog(activity, message);
			// The enter-code button is changed on the UI thread because this handler may run
			// elsewhere.
			registerActivity.runOnUiThread(new ShowViewRunnable(this));
		}
		else if(status.equalsIgnoreCase("WRONGPARAMETERS"))
		{
			showAlert(message);
		}
		else if(status.equalsIgnoreCase("WRONGNUMBERFORMAT"))
		{
			showAlert(message);
		}
		else if(status.equalsIgnoreCase("NOSUCHPREFIX"))
		{
			showAlert("Invalid Country Code");
		}
		// The progress dialog is dismissed for every status, including ones not recognised above.
		if(registerActivity.progressDialog != null)
		{
			registerActivity.progressDialog.dismiss();
		}
	}
}
