/*
 * Click listener that asks MainActivity to confirm a delete, passing the static
 * MoreActivity.instance rather than the stored outer.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MoreDeleteClickListener implements View.OnClickListener {

	final MoreActivity outer;
	
	MoreDeleteClickListener(MoreActivity _outer){
		this.outer = _outer;
	}

	@Override
	public void onClick(View view) {
        MainActivity.confirmDelete(MoreActivity.instance);
	}
}
