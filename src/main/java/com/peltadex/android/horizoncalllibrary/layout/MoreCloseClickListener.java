/*
 * Click listener that closes outer by calling finish on it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MoreCloseClickListener implements View.OnClickListener {

	final MoreActivity outer;
	
	MoreCloseClickListener(MoreActivity _outer){
		this.outer = _outer;
	}

	@Override
	public void onClick(View view) {
        outer.finish();
	}
}
