/*
 * Shows the PIN field if it is hidden and hides its placeholder message, then focuses the field
 * and opens the keyboard.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class PinFieldClickListener implements View.OnClickListener {
    final ReregisterActivity activity;

    //----------------------------------------------------------------------------------------------------------------

    PinFieldClickListener(final ReregisterActivity activity) {
        this.activity = activity;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(final View v) {
        {
            if(activity.pinField.getVisibility() != View.VISIBLE){
                ReregisterActivity.pinMessageText.setVisibility(View.INVISIBLE);
                activity.pinField.setVisibility(View.VISIBLE);
            }
            // Unlike the phone field handler, this sets no cursor position, so the caret stays
            // wherever focusing puts it.
            activity.pinField.requestFocus();
            activity.showKeyboard(activity.pinField);
        }
    }
}
