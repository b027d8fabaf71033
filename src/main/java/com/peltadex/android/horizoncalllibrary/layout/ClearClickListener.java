/*
 * Click handler that sends every click to the owning MessagesActivity's handleBackPress and
 * ignores which view was clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ClearClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.handleBackPress();
    }
}
