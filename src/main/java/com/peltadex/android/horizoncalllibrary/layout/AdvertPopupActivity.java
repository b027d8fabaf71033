/*
 * Shows a gift popup with a two-stage present. The first tap on either present image or on the
 * open text plays the opening animation and reveals the gift text. The next such tap opens the
 * main screen's default page and closes the popup. The title and the close text close the popup at
 * once. onCreate loads the text, views and animations that the tap handler uses, so it runs before
 * any tap can arrive.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class AdvertPopupActivity extends HorizonActivity {

	{
		activityType = "H1";
	}

	public static final String TAG = AdvertPopupActivity.class.getName();
	public static String chooseContactExtra = "EXTRA_CHOOSE_CONTACT";
    protected RelativeLayout popupLayout;
	protected TextView titleView, openTextView, closeTextView;
	protected ImageView topPresentImage, bottomPresentImage;
	/**
	 * Static and shared by every popup; each onCreate reloads it from resources.
	 */
	protected static String giftText;
	/**
	 * Kept per instance and false at start, so every new popup begins at the closed stage.
	 */
	protected boolean opened = false;
	protected static final Handler mainHandler = new MainThreadHandler(Looper.getMainLooper()); 
	
	
	protected Animation openGiftAnimation;
	protected Animation slideDownAnimation;
	protected Animation slideDownAwayAnimation;
	protected Animation slideInLeftAnimation;
	protected Animation slideInRightAnimation;
	protected Animation fadeInAnimation;
	protected Animation fadeOutAnimation;
	
	
	/**
	 * Branches on opened. The first call animates and hides the top image and shows giftText, and
	 * any later call navigates away. The flag is set only after the text changes.
	 */
	protected void onPresentClicked()
	{
		if (!opened)
		{	
			topPresentImage.startAnimation(openGiftAnimation);
		    topPresentImage.setVisibility(View.GONE);
		    openTextView.setText(giftText);
			opened = true;
		}
		else
		{
	        // Asks the main screen to show its default page, then closes this popup.
	        MainActivity.openScreen(MainActivity.defaultScreen);

			finish();
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(LayoutResources.advert_popup);
    
        Bundle b = getIntent().getExtras();
		if (b != null && getIntent().hasExtra(chooseContactExtra))
		{
			boolean chooseContact = b.getBoolean(chooseContactExtra);
		}
		
	     
		giftText = getResources().getString(StringResourceIds.Text_Go_To_Gift_Centre);
		
		popupLayout = findViewById(ViewIds.relativeLayoutMain);
		titleView = findViewById(ViewIds.textViewTitle);
		openTextView = findViewById(ViewIds.textViewOpen);
		closeTextView = findViewById(ViewIds.textViewClose);
		
		topPresentImage = findViewById(ViewIds.imageViewPresentTop);
		bottomPresentImage = findViewById(ViewIds.imageViewPresentBottom);
		
		
		
		
		
		// All animations are loaded once here; the present tap uses openGiftAnimation.
		openGiftAnimation = AnimationUtils.loadAnimation(this, AnimationIds.open_gift);
		slideDownAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_down);
		slideDownAwayAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_down_away);
		slideInLeftAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_in_left);
		slideInRightAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_in_right);
		fadeInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_fade_out);
	    
	    
		
		topPresentImage.setOnClickListener(new OnClickListener() { 
            public void onClick(View param1View) { 
            	onPresentClicked();
            } 
          }); 

		bottomPresentImage.setOnClickListener(new OnClickListener() { 
            public void onClick(View param1View) { 
            	onPresentClicked();
            } 
          }); 

		// The empty listener still makes the layout clickable, so taps on the background are
		// consumed and do nothing.
		popupLayout.setOnClickListener(new OnClickListener() { 
            public void onClick(View param1View) { 
            } 
          }); 
		
		// The title closes the popup the same way the close text does.
		titleView.setOnClickListener(new OnClickListener() { 
            public void onClick(View param1View) { 
            	finish();
            	
            } 
          }); 
		
		openTextView.setOnClickListener(new OnClickListener() { 
            public void onClick(View param1View) { 
            	onPresentClicked();
            	
            } 
          }); 
	    
		closeTextView.setOnClickListener(new OnClickListener() { 
	          public void onClick(View param1View) { 
	        	  finish();
	          } 
	       }); 
	      
	}
	
	


	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	    
	}
	


}
