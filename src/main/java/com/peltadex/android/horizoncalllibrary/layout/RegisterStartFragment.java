/*
 * First registration screen, which shows the welcome text and wires the register, forgotten-PIN
 * and re-register buttons. A boolean resource selects auto-assign mode, in which registering runs
 * a chain. startAutoAssign makes a random number, and AutoAssignRegisterTask stores it and posts
 * back to startRegistration. startRegistration starts RegisterProgressTask with that same number
 * as both activation code and phone number. randomNumber is the state shared along this chain, so
 * startAutoAssign must run before startRegistration.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.Random;

public class RegisterStartFragment extends Fragment{

	
	protected TextView welcomeText;
	protected String welcomeMessage;
	protected Button registerButton;
	protected Button forgottenPinButton;
	protected Button reregisterButton;
	/**
	 * Set by startAutoAssign and read later by startRegistration; it is null until auto-assign
	 * runs.
	 */
	protected String randomNumber;

	
	protected void openReregister()
	{
		Intent activityPreviousIntent = new Intent(getActivity(),
				ReregisterActivity.class);
		startActivity(activityPreviousIntent);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	boolean isAutoAssign = getActivity().getResources().getBoolean(BooleanIds.Preference_Register_With_Auto_Assign);
    	// The resource value is copied into settings on every view creation, and auto-assign also
    	// forces the no-SMS setting on; that setting is never cleared here when the resource is
    	// false.
    	UserSettingsStore.setBoolean(SettingKey.RegisterWithAutoAssign, isAutoAssign);
    	
    	if(isAutoAssign)
    	{
    		UserSettingsStore.setBoolean(SettingKey.RegisterWithNoSms, true);
		
    	}
    	
		View v = inflater.inflate(LayoutResources.register_start, container, false);
        welcomeMessage = getResources().getString(StringResourceIds.Text_Registration_Welcome_Message_2);
		welcomeText = (TextView)v.findViewById(ViewIds.textViewHorizon);
		welcomeMessage = Session.replaceAppName(welcomeMessage);
		welcomeText.setText(welcomeMessage);
		registerButton = (Button)v.findViewById(ViewIds.buttonRegister);
        reregisterButton = (Button)v.findViewById(ViewIds.buttonReregister);
		registerButton.setOnClickListener(new RegisterButtonClickListener(this, isAutoAssign));

		forgottenPinButton = (Button)v.findViewById(ViewIds.buttonForgottenPin);
		forgottenPinButton.setOnClickListener(new ForgottenPinClickListener(this));
		
        reregisterButton.setOnClickListener(new ReregisterClickListener(this));
        
        if (Session.packageName.equals("com.example.partnerapp") || Session.packageName.equals("com.example.partnerapp.head")) {
           
        	String marinoMessage = getResources().getString(StringResourceIds.Text_Marino) + " " + Session.appName + "!";
            Spannable WelcomeSpan = new SpannableStringBuilder(marinoMessage);
            // Bolds from character index 7 to the end, leaving the first seven characters of the
            // message in regular weight.
            WelcomeSpan.setSpan(new StyleSpan(Typeface.BOLD), 7, marinoMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            welcomeText.setText(WelcomeSpan);
        }

		return v;
    }
    
	protected void startAutoAssign()
	{
		Random rgen = new Random();
		int min = 1000000;
	    int max = 9999999;
	    
	    // nextInt(8999999) yields 0 to 8999998, so the number falls in 1000000 to 9999998 and
	    // always has seven digits.
	    int randomNum = rgen.nextInt(max - min) + min;
	    
	    randomNumber = String.valueOf(randomNum);
	    
    	if (randomNumber != null && !randomNumber.isEmpty()) {
    		new AutoAssignRegisterTask(RegisterStartFragment.this,
    				randomNumber).execute();
    	}
    	
	}
	
	protected void startRegistration()
	{
		// The country code is empty, and the generated number serves as both activation code and
		// phone number.
		new RegisterProgressTask(RegisterStartFragment.this,
				randomNumber, "", randomNumber).execute();
	}
}
