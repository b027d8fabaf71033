package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

public class SMSReceiver extends BroadcastReceiver 
{
	protected final static String TAG = SMSReceiver.class.getName();
	
	protected final static String PROVISION_PREFIX = Strings.serverUrl + "provision?webtoken=";
	/**
	 * Accepts a web token of 6 to 16 digits after the server's provision path.
	 */
	protected final static String PROVISION_PATTERN = Strings.serverUrl + "provision\\?webtoken=\\d{6,16}";
	
	/**
	 * Any number of 10 characters or fewer gets a leading "1". For example, 5551234567 becomes
	 * 15551234567.
	 */
	protected String normalizeNumber(String number)
	{
		if(number.length() <= 10) //US or canada number only
		{
			number = "1" + number;  //prepend country code.
		}
		
		return number;
	}
	
	protected boolean isValidNumber(String number)
	{
		boolean isValid = false;
		//Matches digits, hyphen and +
		if(number.matches("^[0-9\\-\\+]{1,15}$"))
		{
			isValid = true;
		}
		
		return isValid;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
    {
		try
		{
	    	Bundle bundle = intent.getExtras();        
	    	
	    	if (bundle != null)
	    	{
	        	// A null pdus extra throws here, and the outer catch logs it.
	        	Object[] pdus = (Object[]) bundle.get("pdus");
	        	String strMessage = "";
	        	int len = pdus.length;
	        	String number = "";
	        	
	        	//An SMS can arrive in several parts - join their bodies
	        	for (int n = 0; n < len; n++)
	        	{
	        		SmsMessage msg  = SmsMessage.createFromPdu((byte[])pdus[n]);    
	        		strMessage += msg.getMessageBody();
	        		// The sender is read from the last part only, once the whole body has been
	        		// joined.
	        		if(n == (len - 1))
	        		{
	        			number = msg.getOriginatingAddress();
	        			if(!isValidNumber(number))
	        			{
	        				return;
	        			}
	        			
	        			// Numbers are normalised only when the stored country code is 1.
	        			if(UserSettingsStore.getInt(SettingKey.CountryCode) == 1)
	        			{
	        				number = normalizeNumber(number);
	        			}
	        			
	        			new SmsParser(this, number, strMessage);
	        			
	        			UserSettingsStore.getBoolean(SettingKey.CaptureSMS);
	        			if(CallSignaling.userAccount.isAllowed(MessageType.Sms.getCode()))
	        			{
	        			}
	        		}
	        	}
	    	}
		}
		catch(Exception e)
		{
			MediaStorage.logException("SMSReceiver", "Invalid SMS", e);
		}
	}
}
