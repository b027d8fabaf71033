package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that calls toggleMenu on the owning activity on each click, ignoring which view
 * was clicked.
 */
class ToggleOptionsClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ToggleOptionsClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.toggleMenu();
    }
}
