/*
 * Shows one image file with an optional caption that taps can hide and show, taking the path and
 * caption from the PATH and CAPTION intent extras. onPause stops MessagesActivity's file observer
 * and clears it, and onResume calls MessagesActivity.startScreenshotFileObserver.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.io.File;

public class ImageViewerActivity extends HorizonActivity
{
	// the screen's code for the statistics
	{
		activityType = "B2";
	}

	private LinearLayout rootLayout;
	private ImageView imageView;
	private RelativeLayout captionLayout;
	private TextView captionView;
	
	private String imagePath;
	private String caption;	
	
	private Uri imageUri;
	
	/**
	 * Only switches between VISIBLE and INVISIBLE, so a caption layout that onCreate set to GONE
	 * stays hidden however often this is called.
	 */
	final void toggleCaption()
	{
		if (captionLayout.getVisibility() == TextView.VISIBLE)
		{
			captionLayout.setVisibility(TextView.INVISIBLE);
		}
		else if (captionLayout.getVisibility() == TextView.INVISIBLE)
		{
			captionLayout.setVisibility(TextView.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.image_viewer);
		final Intent intent = getIntent();
		
		imagePath = intent.getStringExtra("PATH");

		caption = intent.getStringExtra("CAPTION");
		
		rootLayout =
			(LinearLayout) findViewById( ViewIds.linearLayoutRoot );
		imageView = 
			(ImageView) findViewById( ViewIds.imageViewView );
		
		captionLayout = 
			(RelativeLayout) findViewById( ViewIds.relativeLayoutCaption );
		captionView = 
			(TextView) findViewById( ViewIds.textViewCaption );
		
		// The PATH extra must be present, since a null path makes new File throw.
		imageUri = Uri.fromFile(new File(imagePath));
		
		imageView.setImageURI(imageUri);
		
		rootLayout.setOnClickListener(new ImageViewerFirstClickListener(this));
		imageView.setOnClickListener(new ImageViewerSecondClickListener(this));
		captionLayout.setOnClickListener(new ImageViewerThirdClickListener(this));
		captionView.setOnClickListener(new ImageViewerFourthClickListener(this));
		
		int captionSize = 0;
		if(caption != null)
		{
			captionSize = caption.length();
		}
		
		// Example: a null caption gives a size of 0, and a caption of exactly "[Image]" counts as
		// no caption, so in both cases the caption layout is set to GONE.
		if(captionSize > 0 && !caption.isEmpty() && !caption.equals("[Image]") )
		{
			captionView.setText(caption);
			captionLayout.setVisibility(TextView.VISIBLE);
		}
		else
		{
			// GONE, not INVISIBLE, so toggleCaption can never bring an absent caption back.
			captionLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	@Override
	public void onPause()
	{
		if( MessagesActivity.fileObserver != null )
		{
			MessagesActivity.fileObserver.stopWatching();
			// Set to null after stopping, so the check above finds no observer on the next pause.
			MessagesActivity.fileObserver = null;
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MessagesActivity.startScreenshotFileObserver();
	}
}
