/*
 * Shows the phone number field if it is hidden and hides its placeholder message. It then focuses
 * the field, moves the cursor to the end and opens the keyboard.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class PhoneFieldClickListener implements View.OnClickListener {
    final ReregisterActivity activity;

    //----------------------------------------------------------------------------------------------------------------

    PhoneFieldClickListener(final ReregisterActivity activity) {
        this.activity = activity;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(final View v) {
        {
            if (activity.numberField.getVisibility() != View.VISIBLE) {
                // numberMessageText is a static field of ReregisterActivity, not a member reached
                // through the activity reference.
                ReregisterActivity.numberMessageText.setVisibility(View.INVISIBLE);
                activity.numberField.setVisibility(View.VISIBLE);
            }
            activity.numberField.requestFocus();
            // A selection at the text length puts the caret after the last character, e.g. index
            // 10 for a 10-digit number.
            activity.numberField.setSelection(activity.numberField.getText().length());
            activity.showKeyboard(activity.numberField);
            return;
        }
    }
}
