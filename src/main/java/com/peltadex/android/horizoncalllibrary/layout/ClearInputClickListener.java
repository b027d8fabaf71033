/*
 * Click handler that clears the static MessagesActivity.filterEditText by setting empty text,
 * which also notifies any text watchers attached to that field.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearInputClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ClearInputClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        MessagesActivity.filterEditText.setText("");
    }
}
