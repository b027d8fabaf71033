/*
 * Editor-action handler for a text field. When the keyboard reports the Done action, it hides the
 * soft keyboard through MessagesActivity.hideKeyboard.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorSubmitListener implements TextView.OnEditorActionListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    EditorSubmitListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            MessagesActivity.hideKeyboard();
        }
        // Returning false leaves every action unconsumed, so the editor's default handling still
        // runs, even after Done.
        return false;
    }
}
