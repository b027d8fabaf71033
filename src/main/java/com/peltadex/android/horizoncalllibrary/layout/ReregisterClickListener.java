/*
 * Sends taps on the re-register button to the start fragment, which opens ReregisterActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ReregisterClickListener implements View.OnClickListener {
	final RegisterStartFragment fragment;
	ReregisterClickListener(RegisterStartFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(View v)  {
		fragment.openReregister();
    }
}
