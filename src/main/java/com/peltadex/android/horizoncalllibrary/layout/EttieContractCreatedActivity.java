/*
 * Confirmation screen that shows its layout and closes when its OK button is pressed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltadex.android.horizoncalllibrary.R;

public class EttieContractCreatedActivity
extends HorizonActivity
implements View.OnClickListener
{
	{
		activityType = "W2";
	}

	protected RelativeLayout overlayLayout = null;
	protected Button okButton = null;

	@Override
	public void onClick(View v) 
	{
		// The id doesn't affect the outcome: any click routed to this listener finishes the
		// screen.
		v.getId();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ettie_contract_created);
		this.overlayLayout = (RelativeLayout) this.findViewById(R.id.ettieContractCreatedOverlay);
		this.okButton = (Button) this.findViewById(R.id.buttonEttieContractCreatedOk);
		
		this.okButton.setOnClickListener(this);		
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
}
