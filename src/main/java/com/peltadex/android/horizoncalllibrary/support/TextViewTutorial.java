/*
 * A TextView that applies a font loaded from the app's assets when it runs outside the layout
 * editor, the same way in each of its three constructors.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;

public class TextViewTutorial extends TextView {
    private static final String logTag = TextViewTutorial.class.getName();

    public TextViewTutorial(Context context) {
        super(context);
        if (!isInEditMode())
            applyTextFont(context);
    }

    public TextViewTutorial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            applyTextFont(context);
    }

    public TextViewTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyTextFont(context);
    }

    protected void applyTextFont(Context context) {
        try {
            // Keeps the default typeface when the running package name matches one of three listed
            // names.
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
