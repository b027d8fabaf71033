/*
 * Click listener that calls outer's notifyMainActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MoreSecondClickListener implements View.OnClickListener {

	final MoreActivity outer;
	
	MoreSecondClickListener(MoreActivity _outer){
		this.outer = _outer;
	}

	@Override
	public void onClick(View view) {
		outer.notifyMainActivity();
	}
}
