package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.TextViewTutorial;

/**
 * A two-screen coach-mark tutorial where screen 1 advances to screen 2, and screen 2 or either
 * skip button closes the activity.
 */
public class TutorialSecureMessagingActivity extends HorizonActivity implements
		OnClickListener {

	{
		activityType = "R2";
	}

	protected RelativeLayout coachMarkSecureMessaging1Layout;
	protected RelativeLayout coachMarkSecureMessaging2Layout;
	
	protected TextViewTutorial textViewSecureMessaging1;
	
	protected Button buttonSkipSecureMessaging1;
	protected Button buttonSkipSecureMessaging2;
	
	protected Button buttonNextSecureMessaging1;
	protected Button buttonNextSecureMessaging2;
	
	
	protected Animation slideDownAnimation;
	protected Animation slideInLeftAnimation;
	protected Animation slideInRightAnimation;

	protected Animation fadeInAnimation;
	protected Animation fadeOutAnimation;

	protected void animateFadeIn(View v) {
		v.startAnimation(fadeInAnimation);
	}

	

	/**
	 * Hides the first view before showing the second, so only one coach mark is laid out at any
	 * time.
	 */
	protected void switchViews(View hideView, View showView) {
		hideView.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);
	}

	

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		// Tapping the first screen itself does the same thing as its next button.
		if (vid == ViewIds.coachMarkSecureMessaging1 || vid == ViewIds.buttonNextSecureMessaging1) {
			switchViews(coachMarkSecureMessaging1Layout, coachMarkSecureMessaging2Layout);
			animateFadeIn(buttonNextSecureMessaging2);
		}

		else if (vid == ViewIds.buttonSkipSecureMessaging1 || vid == ViewIds.buttonSkipSecureMessaging2) {
			finish();
		}

		else if (vid == ViewIds.coachMarkSecureMessaging2 || vid == ViewIds.buttonNextSecureMessaging2) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before the findViewById calls, since without the content view they return
		// null.
		setContentView(LayoutResources.coach_marks_secure_messaging);

		coachMarkSecureMessaging1Layout = (RelativeLayout) findViewById(ViewIds.coachMarkSecureMessaging1);
		coachMarkSecureMessaging2Layout = (RelativeLayout) findViewById(ViewIds.coachMarkSecureMessaging2);

		buttonSkipSecureMessaging1 = (Button) findViewById(ViewIds.buttonSkipSecureMessaging1);
		buttonSkipSecureMessaging2 = (Button) findViewById(ViewIds.buttonSkipSecureMessaging2);

		textViewSecureMessaging1 = (TextViewTutorial) findViewById(ViewIds.textViewSecureMessaging1);

		buttonNextSecureMessaging1 = (Button) findViewById(ViewIds.buttonNextSecureMessaging1);
		buttonNextSecureMessaging2 = (Button) findViewById(ViewIds.buttonNextSecureMessaging2);

		
		// The slide and fade-out animations are loaded here but no code in this class ever starts
		// them; only the fade-in is used, in animateFadeIn.
		slideDownAnimation = AnimationUtils.loadAnimation(this,
				AnimationIds.tutorial_slide_down);
		slideInLeftAnimation = AnimationUtils.loadAnimation(this,
				AnimationIds.tutorial_slide_in_left);
		slideInRightAnimation = AnimationUtils.loadAnimation(this,
				AnimationIds.tutorial_slide_in_right);
		fadeInAnimation = AnimationUtils.loadAnimation(this,
				AnimationIds.tutorial_fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				AnimationIds.tutorial_fade_out);

		buttonSkipSecureMessaging1.setOnClickListener(this);
		buttonSkipSecureMessaging2.setOnClickListener(this);
		

		coachMarkSecureMessaging1Layout.setOnClickListener(this);
		buttonNextSecureMessaging1.setOnClickListener(this);

		coachMarkSecureMessaging2Layout.setOnClickListener(this);
		buttonNextSecureMessaging2.setOnClickListener(this);
		
		

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
