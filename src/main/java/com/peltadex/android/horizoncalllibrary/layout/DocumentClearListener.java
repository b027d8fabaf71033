/*
 * Touch handler for the registration fragment's document-number area: it moves focus into the
 * document field and empties it when it holds only whitespace.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringUtils;

class DocumentClearListener implements View.OnTouchListener {
    final RegisterPhoneFragment owner;

    DocumentClearListener(RegisterPhoneFragment ownerPhoneFragment) {
        owner = ownerPhoneFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        owner.documentNumberField.requestFocus();
        if (StringUtils.isBlank(owner.documentNumberField.getText().toString()) == true) {
            owner.documentNumberField.setText("");
        }
        // Returning true consumes the touch, so no click handling follows.
        return true;
    }
}
