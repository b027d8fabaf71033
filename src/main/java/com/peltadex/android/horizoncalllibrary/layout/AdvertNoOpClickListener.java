package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that does nothing; it keeps a reference to its adapter but never uses it.
 */
class AdvertNoOpClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
    final AdvertListAdapter3 owner;

    AdvertNoOpClickListener(final AdvertListAdapter3 owner) {
        this.owner = owner;
    }

    @Override
	public void onClick(View v) {
        //no op
    }
}
