/*
 * An EditText that changes how key events are handled before the input method sees them.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextWithDelete extends EditText {

    public EditTextWithDelete(Context context) {
        super(context);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is reported as not handled here; every other key goes through the view's normal
        // dispatch before the input method.
        if (event.getKeyCode()== KeyEvent.KEYCODE_BACK)
            return false;
        return super.dispatchKeyEvent(event);
    }

}
