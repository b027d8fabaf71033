/*
 * Touch handler that only moves input focus to the registration fragment's document-number field
 * and consumes the event.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class DocumentFocusListener implements View.OnTouchListener {
    final RegisterPhoneFragment owner;

    DocumentFocusListener(RegisterPhoneFragment registerPhoneFragment) {
        owner = registerPhoneFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        owner.documentNumberField.requestFocus();
        // True marks the touch as consumed.
        return true;
    }
}
