/*
 * Runs a coach-mark walkthrough for the gift centre. onCreate loads the layout, views and
 * animations, and points every coach mark and button at this activity's onClick. Each tap there
 * moves the visible mark forward or closes the screen. The marks advance from 1 to 2 to 3: each
 * step hides the current mark, shows the next one and fades in its next button. The third and
 * fourth marks end the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.TextViewTutorial;

public class GiftCentreTutorialActivity extends HorizonActivity implements
                                                               View.OnClickListener
{
	{
		// Set in an instance initializer, before any lifecycle method runs.
		activityType = "D1";
	}

	protected RelativeLayout coachMark1;
	protected RelativeLayout coachMark2;
	protected RelativeLayout coachMark3;
	protected RelativeLayout coachMark4;

	protected TextViewTutorial tutorialTextView;
	protected Button buttonNext1;
	protected Button buttonNext2;
	protected Button buttonNext3;
	protected Button buttonFinish;

	protected Animation slideDown;
	protected Animation slideInLeft;
	protected Animation slideInRight;
	protected Animation fadeIn;
	protected Animation fadeOut;

	protected void fadeIn(View view)
	{
		view.startAnimation(fadeIn);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden mark takes no space and gets no more taps.
	 */
	protected void swapViews(View view1, View view2)
	{
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view)
	{
		// Tapping a mark or its button gives the same result, so each pair is tested as one case.
		int id = view.getId();
		if (id == ViewIds.coachMark1 || id == ViewIds.buttonNext1)
		{
			// Example: a tap on coachMark1 or buttonNext1 hides mark 1, shows mark 2 and fades in
			// buttonNext2.
			swapViews(coachMark1, coachMark2);
			fadeIn(buttonNext2);
		}
		else if (id == ViewIds.coachMark2 || id == ViewIds.buttonNext2)
		{
			swapViews(coachMark2, coachMark3);
			fadeIn(buttonNext3);
		}
		else if (id == ViewIds.coachMark3 || id == ViewIds.buttonNext3)
		{
			// The third step closes the tutorial: a tap on coachMark3 or buttonNext3 finishes
			// without ever showing coachMark4.
			finish();
		}
		else if (id == ViewIds.coachMark4 || id == ViewIds.buttonFinish)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.coach_marks_gift_centre);

		coachMark1 =
			(RelativeLayout) findViewById( ViewIds.coachMark1 );
		coachMark2 =
			(RelativeLayout) findViewById( ViewIds.coachMark2 );
		coachMark3 =
			(RelativeLayout) findViewById( ViewIds.coachMark3 );
		coachMark4 =
			(RelativeLayout) findViewById( ViewIds.coachMark4 );

		tutorialTextView =
			(TextViewTutorial) findViewById( ViewIds.textView1 );
		buttonNext1 = (Button) findViewById( ViewIds.buttonNext1 );
		buttonNext2 = (Button) findViewById( ViewIds.buttonNext2 );
		buttonNext3 = (Button) findViewById( ViewIds.buttonNext3 );
		buttonFinish = (Button) findViewById( ViewIds.buttonFinish );

		slideDown =
			AnimationUtils.loadAnimation(this,
			                             AnimationIds.tutorial_slide_down);
		slideInLeft =
			AnimationUtils.loadAnimation(this,
			                             AnimationIds.tutorial_slide_in_left);
		slideInRight =
			AnimationUtils.loadAnimation(this,
			                             AnimationIds.tutorial_slide_in_right);
		// This is the animation that fadeIn(View) starts on each step's next button.
		fadeIn =
			AnimationUtils
			.loadAnimation(this,
			               AnimationIds.tutorial_fade_in);
		fadeOut =
			AnimationUtils
			.loadAnimation(this,
			               AnimationIds.tutorial_fade_out);

		// Every mark and button uses this activity as its listener, so all steps go through
		// onClick.
		coachMark1.setOnClickListener(this);
		buttonNext1.setOnClickListener(this);

		coachMark2.setOnClickListener(this);
		buttonNext2.setOnClickListener(this);

		coachMark3.setOnClickListener(this);
		buttonNext3.setOnClickListener(this);

		coachMark4.setOnClickListener(this);
		buttonFinish.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
