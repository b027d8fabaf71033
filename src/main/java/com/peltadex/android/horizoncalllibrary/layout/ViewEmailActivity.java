/*
 * Shows an email passed as intent extras. onCreate binds the title, subject and scrollable body
 * views and a back button. Each onResume fills only the fields whose extra is present. The views
 * are held in static fields, so they refer to the most recently created instance.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class ViewEmailActivity extends HorizonActivity {

	protected static TextView titleView;
	protected static TextView subjectView;
	protected static TextView bodyView;
	protected static Button backButton;
	
	{
		activityType = "R";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.view_email);
		
		titleView  = (TextView) this.findViewById(ViewIds.textViewTitle);
		
		subjectView  = (TextView) this.findViewById(ViewIds.textViewSubject);
		
		bodyView = (TextView) this.findViewById(ViewIds.textViewBody);
		bodyView.setMovementMethod(new ScrollingMovementMethod());
		
		backButton = (Button) this.findViewById(ViewIds.buttonBack);
		backButton.setOnClickListener(new EmailCloseListener(this));	
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{	
			if (getIntent().hasExtra("ExtraTitle"))
			{
				final String title = extras.getString("ExtraTitle");
				titleView.setText(title);
			}
			
			if (getIntent().hasExtra("ExtraSubject"))
			{
				final String subject = extras.getString("ExtraSubject");
				subjectView.setText(subject);
			}
			
			if (getIntent().hasExtra("ExtraBody"))
			{	
				String body = extras.getString("ExtraBody");
				// Newlines become <br/> so that Html.fromHtml, which collapses raw line breaks,
				// keeps them. "a\nb" renders as two lines.
				bodyView.setText(Html.fromHtml(body.replace("\n", "<br/>")));
			}
		}
	}
	
	

}
