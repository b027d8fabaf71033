/*
 * Click listener that has outer refresh its main screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MoreFirstClickListener implements View.OnClickListener {

	final MoreActivity outer;
	
	MoreFirstClickListener(MoreActivity _outer){
		this.outer = _outer;
	}

	@Override
	public void onClick(View view) {
		outer.refreshMainScreen();
	}
}
