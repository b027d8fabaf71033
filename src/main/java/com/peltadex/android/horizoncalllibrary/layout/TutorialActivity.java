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
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.TextViewTutorial;

/**
 * Walks the user through five coach-mark screens in order, moving forward on a tap of the current
 * screen or its next button; any skip button, or the last screen, closes the activity.
 */
public class TutorialActivity extends HorizonActivity implements
		OnClickListener 
{
	{
		activityType = "P";
	}
		
	protected RelativeLayout coachMark1Layout;
	protected RelativeLayout coachMark2Layout;	
	protected RelativeLayout coachMark3Layout;
	protected RelativeLayout coachMark4Layout;
	protected RelativeLayout coachMark5Layout;
	
	protected Button buttonSkip1;
	protected Button buttonSkip2;
	protected Button buttonSkip3;
	protected Button buttonSkip4;
	
	protected TextViewTutorial textViewWelcome;
	protected TextViewTutorial textView1;
	
	protected Button buttonNext1;
	protected Button buttonNext2;
	protected Button buttonNext3;
	protected Button buttonNext4;
	protected Button buttonFinish;
	
	protected Animation slideDownAnimation;
	protected Animation slideInLeftAnimation;
	protected Animation slideInRightAnimation;
	protected Animation fadeInAnimation;
	protected Animation fadeOutAnimation;
	
	protected void animateFadeIn(View v)
	{
		v.startAnimation(fadeInAnimation);
	}
	
	/**
	 * setAnimation only attaches the animation, and the delayed start comes from the view's
	 * property animator, so the delay is timed from the moment this runs.
	 */
	protected void slideDownWithDelay(View v, long delay)
	{
		v.setAnimation(slideDownAnimation);
		v.animate().setStartDelay(delay).start();
	}
	
	protected void switchViews(View hideView, View showView)
	{
		hideView.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);		
	}
	
	protected void slideInRightWithDelay(View v, long delay)
	{
		v.setAnimation(slideInRightAnimation);
		v.animate().setStartDelay(delay).start();
	}
	
	@Override
	public void onClick(View v) 
	{
		// A layout and its next button share a branch, so tapping anywhere on the current coach
		// mark moves forward the same way the button does.
		int vid = v.getId();
		
		if (vid == ViewIds.coachMark1 || vid == ViewIds.buttonNext1)
		{		
			// Step N is hidden before step N+1 is shown, and each step's next button fades in,
			// which keeps exactly one coach mark visible as long as the layout starts that way.
			switchViews(coachMark1Layout, coachMark2Layout);
			animateFadeIn(buttonNext2);
		}
		else if (vid == ViewIds.coachMark2 || vid == ViewIds.buttonNext2)
		{			
			switchViews(coachMark2Layout, coachMark3Layout);
			animateFadeIn(buttonNext3);
		}
		else if (vid == ViewIds.coachMark3 || vid == ViewIds.buttonNext3)
		{			
			switchViews(coachMark3Layout, coachMark4Layout);
			animateFadeIn(buttonNext4);
		}
		else if (vid == ViewIds.coachMark4 || vid == ViewIds.buttonNext4)
		{			
			switchViews(coachMark4Layout, coachMark5Layout);			
			animateFadeIn(buttonFinish);
		}
		else if (vid == ViewIds.buttonSkip1 || vid == ViewIds.buttonSkip2 || vid == ViewIds.buttonSkip3 || vid == ViewIds.buttonSkip4)
		{
			// Skipping at any step ends the tutorial the same way finishing it does, and no result
			// is passed back.
			finish();
		}	

		else if (vid == ViewIds.coachMark5 || vid == ViewIds.buttonFinish)
		{
			finish();
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view has to be set before any findViewById call below, or every lookup would
		// return null and the casts and listener calls would fail.
		setContentView(LayoutResources.coach_marks);
		
		
		coachMark1Layout = (RelativeLayout) findViewById(ViewIds.coachMark1);
		coachMark2Layout = (RelativeLayout) findViewById(ViewIds.coachMark2);
		coachMark3Layout = (RelativeLayout) findViewById(ViewIds.coachMark3);
		coachMark4Layout = (RelativeLayout) findViewById(ViewIds.coachMark4);
		coachMark5Layout = (RelativeLayout) findViewById(ViewIds.coachMark5);
		
		buttonSkip1 = (Button) findViewById(ViewIds.buttonSkip1);
		buttonSkip2 = (Button) findViewById(ViewIds.buttonSkip2);
		buttonSkip3 = (Button) findViewById(ViewIds.buttonSkip3);
		buttonSkip4 = (Button) findViewById(ViewIds.buttonSkip4);

		textViewWelcome = (TextViewTutorial) findViewById(ViewIds.textViewWelcome);
		textView1 = (TextViewTutorial) findViewById(ViewIds.textView1);

		buttonNext1 = (Button) findViewById(ViewIds.buttonNext1); 
		buttonNext2 = (Button) findViewById(ViewIds.buttonNext2); 
		buttonNext3 = (Button) findViewById(ViewIds.buttonNext3); 
		buttonNext4 = (Button) findViewById(ViewIds.buttonNext4); 
		buttonFinish = (Button) findViewById(ViewIds.buttonFinish); 

		slideDownAnimation = AnimationUtils.loadAnimation(this, AnimationIds.tutorial_slide_down);		
		slideInLeftAnimation = AnimationUtils.loadAnimation(this, AnimationIds.tutorial_slide_in_left);
		slideInRightAnimation = AnimationUtils.loadAnimation(this, AnimationIds.tutorial_slide_in_right);
		fadeInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.tutorial_fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, AnimationIds.tutorial_fade_out);
		
		// The welcome text is read from the layout and has the app name substituted into it before
		// its animation is scheduled.
		String welcome = textViewWelcome.getText().toString();
		textViewWelcome.setText(Session.replaceAppName(welcome));
		
		// The welcome slides down after 1000 ms and the first text slides in from the right after
		// 4000 ms, which leaves 3000 ms between them.
		slideDownWithDelay(textViewWelcome,1000);
		slideInRightWithDelay(textView1, 4000);
		
		// Every skip, next and coach-mark view registers this activity, because onClick tells them
		// apart only by view id.
		buttonSkip1.setOnClickListener(this);
		buttonSkip2.setOnClickListener(this);
		buttonSkip3.setOnClickListener(this);
		buttonSkip4.setOnClickListener(this);

		coachMark1Layout.setOnClickListener(this);
		buttonNext1.setOnClickListener(this);

		coachMark2Layout.setOnClickListener(this);		
		buttonNext2.setOnClickListener(this);

		coachMark3Layout.setOnClickListener(this);
		buttonNext3.setOnClickListener(this);
		
		coachMark4Layout.setOnClickListener(this);
		buttonNext4.setOnClickListener(this);
		
		coachMark5Layout.setOnClickListener(this);
		buttonFinish.setOnClickListener(this);
		
	}






	@Override
	protected void onResume() {
		super.onResume();
		
	}


}
