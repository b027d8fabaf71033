/*
 * Shows the top-up coach mark from the shared coach-marks layout, hiding the other coach mark, and
 * closes when the user taps either the overlay or the finish button.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.TextViewTutorial;

public class TopUpTutorialActivity extends HorizonActivity implements View.OnClickListener
{
	{
		// Sets the inherited activityType at construction.
		activityType = "R1";
	}
	
	protected  RelativeLayout topUpCoachMark;
	protected RelativeLayout coachMark1;
	protected TextViewTutorial welcomeText;
	protected Button finishButton;
	
	@Override
    public void onClick(View v) 
    {
    	int id = v.getId();

		// Both listeners are this activity, so the view id tells which was tapped; any other id is
		// ignored.
		if (id==ViewIds.topUpCoachMark || id==ViewIds.buttonFinish) 
	    {
			finish();
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(LayoutResources.coach_marks);
		
		topUpCoachMark = (RelativeLayout) findViewById(ViewIds.topUpCoachMark);
		topUpCoachMark.setVisibility(View.VISIBLE);
		
		coachMark1 = (RelativeLayout) findViewById(ViewIds.coachMark1);
		// Hidden because the same layout also holds this other coach mark.
		coachMark1.setVisibility(View.GONE);
		
		welcomeText = (TextViewTutorial)findViewById(ViewIds.topUpTextViewWelcome);
		
		finishButton = (Button) findViewById(ViewIds.buttonFinish);
		
		// Takes the text from the layout and passes it through Session.replaceAppName before
		// showing it.
		String message = welcomeText.getText().toString();
		
		welcomeText.setText(Session.replaceAppName(message));
		
		welcomeText.setVisibility(View.VISIBLE);
		
		topUpCoachMark.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
}
