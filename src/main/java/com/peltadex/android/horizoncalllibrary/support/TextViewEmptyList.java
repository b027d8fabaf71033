/*
 * A TextView for empty-list messages that applies a font loaded from the app's assets when it runs
 * outside the layout editor, the same way in each of its three constructors.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;

public class TextViewEmptyList extends TextView {
    private static final String logTag = TextViewEmptyList.class.getName();

    public TextViewEmptyList(Context context) {
        super(context);
        if (!isInEditMode())
            applyEmptyListFont(context);
    }

    public TextViewEmptyList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            applyEmptyListFont(context);
    }

    public TextViewEmptyList(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyEmptyListFont(context);
    }

    /**
     * The asset font is loaded every time a view is built, with no package-name exceptions.
     */
    protected void applyEmptyListFont(Context context) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/gnyrwn971.ttf"));
        } catch (Exception e) {
            Session.logError(logTag, "Font Not Found", e);
        }
    }
}
