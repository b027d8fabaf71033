/*
 * Routes taps on the profile picture to the fragment's pickImage, passing the tapped view along.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ProfilePictureClickListener implements View.OnClickListener {
	final RegisterProfileFragment fragment;
	ProfilePictureClickListener(RegisterProfileFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(View v)  {
		fragment.pickImage(v);
    }
}
