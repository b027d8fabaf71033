/*
 * Click handler for the image viewer: any click on its view calls toggleCaption on the held
 * ImageViewerActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ImageViewerFirstClickListener implements View.OnClickListener
{
	final ImageViewerActivity activity;
	
	ImageViewerFirstClickListener(ImageViewerActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v)
    {
		activity.toggleCaption();
    }
}
