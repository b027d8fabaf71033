/*
 * A Button that applies a font loaded from the app's assets when it runs outside the layout
 * editor; each of the four constructors applies it the same way.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.Session;

public class ButtonTutorial extends Button {
    private static final String logTag = ButtonTutorial.class.getName();

    public ButtonTutorial(Context context) {
        super(context);
        if (!isInEditMode())
            applyButtonFont(context);
    }

    public ButtonTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyButtonFont(context);
    }

    public ButtonTutorial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            applyButtonFont(context);
    }

    public ButtonTutorial(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode())
            applyButtonFont(context);
    }

    /**
     * Keeps the default typeface when the running package name matches one of three listed names;
     * otherwise it loads the asset font.
     */
    protected void applyButtonFont(Context context) {
        try {
            if (Session.packageName.equals("com.tepplus") ||
                    Session.packageName.equals("ph.com.smart.allabroad") ||
                    Session.packageName.equals("ph.com.smart.allabroad.head"))
                return;
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/clairehandbold.ttf"));
        } catch (Exception e) {
            Session.logError(logTag, "Font Not Found", e);
        }
    }
}
