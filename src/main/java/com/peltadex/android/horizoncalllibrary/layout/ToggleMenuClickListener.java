package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that sends every click to the activity's toggleMenu, just as
 * ToggleOptionsClickListener does.
 */
class ToggleMenuClickListener implements View.OnClickListener {

    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ToggleMenuClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.toggleMenu();
    }
}
