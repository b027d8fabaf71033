/*
 * Reuses the message argument as the field's starting text: once the base view is built, it hides
 * the message view and puts that text in the field.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.view.View;

/**
 * TextEntryDialog whose field starts with the given text instead of showing it as a message.
 */
public class TextInputDialog extends TextEntryDialog
{
    public TextInputDialog(Activity activity, String title, String initialText)
    {
	super(activity, title, initialText);
    }

    @Override
    protected View createView()
    {
	View view = super.createView();
	// messageView and inputField are set only when the base view was built, so both are used only
	// inside this check.
	if (view != null)
	{
	    messageView.setVisibility(View.GONE);
	    inputField.setText(message);
	}
	return view;
    }
}
