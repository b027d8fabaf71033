/*
 * Shows a full-screen advert whose image, remaining units, expiry text and ids arrive as intent
 * extras, and can reveal a call button that counts down from 5. onCreate binds the layout views
 * into static fields and attaches close and continue listeners. onResume then reads each extra
 * that is present and fills those views, so values from an earlier intent stay when an extra is
 * absent. startCall records the message and advert ids on the shared CallSignaling call state,
 * marks CallActivity as started from an advert, and opens it with that state's phone number.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.io.File;

public class ShowAdvertActivity extends HorizonActivity {

	/**
	 * Keys of the extras that onResume reads; callers putting extras on the intent must use these
	 * same strings.
	 */
	public static String messageIdExtra = "EXTRA_MESSAGE_ID";
	public static String advertIdExtra = "EXTRA_ADVERT_ID";
	public static String startingUnitsExtra = "EXTRA_STARTING_UNITS";
	public static String currentUnitsExtra = "EXTRA_CURRENT_UNITS";
	public static String imageFileExtra = "EXTRA_IMAGE_FILE";
	public static String expirationExtra = "EXTRA_EXPIRATION";
	public static String showCallExtra = "EXTRA_SHOW_CALL";
	/**
	 * Loaded from a string resource in onCreate and put on the call button once the countdown
	 * reaches zero.
	 */
	public static String callLabel;

	{
		// Runs on each construction, so the inherited activityType is set before onCreate.
		activityType = "O";
	}
	
	protected static ImageView advertImage;
	protected static Button cancelButton;
	protected static TextView unitsView;
	protected static TextView expirationView;
	protected static LinearLayout buttonSeparator;
	protected static Button callButton;
	
	protected int startingUnits;
	protected int currentUnits;
	protected String imageFile;
	protected String expiration;
	protected int messageId;
	protected long advertId;
	protected boolean showCall;
	
	/**
	 * Becomes true only when showCountdown is called with zero.
	 */
	protected boolean countdownDone = false;
	
	// Counts down on the button once per second, then shows the call label
	public void showCountdown(Button callButton2, int i) {
		// Zero is the only stopping case; any other value shows the number and starts a one-second
		// fade whose listener is handed the button and the current count.
		if (i == 0) {
			callButton2.setText(callLabel);
			countdownDone = true;
		} else {
			callButton2.setText(String.valueOf(i));
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(1000);
			anim.setAnimationListener(new ButtonAnimationListener(this, callButton2, i));
			callButton2.startAnimation(anim);
		}
	}
	
	public void showCallButton()
	{
		buttonSeparator.setVisibility(View.VISIBLE);
		callButton.setVisibility(View.VISIBLE);
		// The separator and button are made visible first, then the countdown starts at 5.
		showCountdown(callButton, 5);
	}
	
	public void startCall(int messageId, long advertId)
	{
		// The answer info goes onto the shared call state before CallActivity is started.
		CallSignaling.callState.setAnswerInfo(messageId, advertId);
		
		Intent i = new Intent(this, CallActivity.class);
		i.putExtra("PhoneNumber", CallSignaling.callState.getPhoneNumber());
		i.putExtra("AllowTransmutation", CallActivity.allowTransmutation);
		// Static flag set before startActivity, so it is already in place when the new activity is
		// created.
		CallActivity.startedFromAdvert = true;
		startActivity(i);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.show_advert_fullscreen);
		
		callLabel = getResources().getString(StringResourceIds.Text_Call);
		
		advertImage = (ImageView) findViewById(ViewIds.imageViewAdvert);
		cancelButton = (Button) findViewById(ViewIds.buttonCancel);
		unitsView = (TextView) findViewById(ViewIds.textViewUnitsValue);
		expirationView = (TextView) findViewById(ViewIds.textViewExpirationDate);
		buttonSeparator = (LinearLayout) findViewById(ViewIds.linearLayoutButtonSeperator);
		callButton = (Button) findViewById(ViewIds.buttonCall);
		
		cancelButton.setOnClickListener(new AdvertCloseListener(this));
		callButton.setOnClickListener(new AdvertContinueListener(this));
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		Bundle b = getIntent().getExtras();
		
		// hasExtra is false when the intent carries no extras at all, so b is only read when it is
		// non-null.
		if(getIntent().hasExtra(ShowAdvertActivity.startingUnitsExtra))
		{
			startingUnits = b.getInt(ShowAdvertActivity.startingUnitsExtra);
		}
		
		if(getIntent().hasExtra(ShowAdvertActivity.currentUnitsExtra))
		{
			currentUnits = b.getInt(ShowAdvertActivity.currentUnitsExtra);
			// Units arrive in hundredths: 250 is shown as 2.5 and 1234 as 12.34.
			float units = (float)currentUnits/100.0f;
			unitsView.setText(String.valueOf(units));
		}
		
		if(getIntent().hasExtra(ShowAdvertActivity.imageFileExtra))
		{
			imageFile = b.getString(ShowAdvertActivity.imageFileExtra);
			
			File file = new File(imageFile);
			// A missing file leaves whatever image the view already held.
			if(file.exists())
			{
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				advertImage.setImageBitmap(bm);
			}

		}	
		
		if(getIntent().hasExtra(ShowAdvertActivity.expirationExtra))
		{
			expiration = b.getString(ShowAdvertActivity.expirationExtra);
			expirationView.setText(expiration);
		}		

		if(getIntent().hasExtra(ShowAdvertActivity.messageIdExtra))
		{
			messageId = b.getInt(ShowAdvertActivity.messageIdExtra);
			
		}		
	
		if(getIntent().hasExtra(ShowAdvertActivity.advertIdExtra))
		{
			advertId = b.getLong(ShowAdvertActivity.advertIdExtra);
		}	
		
		if(getIntent().hasExtra(ShowAdvertActivity.showCallExtra))
		{
			showCall = b.getBoolean(ShowAdvertActivity.showCallExtra);
			// A false or absent flag leaves the call button as it was.
			if(showCall)
				showCallButton();
		}
		
	}


}
