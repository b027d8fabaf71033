/*
 * Adds an EditText to the confirm/cancel dialog. createView looks the field up after the base
 * layout is built. onConfirm returns whatever onOk returns, so a subclass changes the confirm
 * behaviour by overriding onOk. close hides the soft keyboard from the field's window and then
 * dismisses the dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * ConfirmCancelDialog with a text field. Confirm goes to onOk, whose default closes the dialog; a
 * subclass checks the entry in onOk, onConfirm or dismiss and leaves the dialog open to refuse it.
 */
public class TextEntryDialog extends ConfirmCancelDialog
{
    protected EditText inputField;

    public TextEntryDialog(Activity activity, String title, String message)
    {
	super(activity, title, message);
    }

    @Override
    protected View createView()
    {
	View view = super.createView();
	// With a null view inputField stays null; close checks for that before using it.
	if (view != null)
	    inputField = (EditText) view.findViewById(ViewIds.editTextValue);
	return view;
    }

    @Override
    protected int getLayoutId()
    {
	return LayoutResources.abbey_dialog_entry;
    }

    @Override
    protected boolean onConfirm()
    {
	// A false from an overriding onOk is passed back to ConfirmCancelDialog unchanged.
	return onOk();
    }

    protected boolean onOk()
    {
	close();
	return true;
    }

    /**
     * Hides the keyboard and dismisses the dialog.
     */
    protected void close()
    {
	Activity activity = activityRef.get();
	// The activity is held weakly and may be gone; then the keyboard step is skipped, but the
	// dialog is still dismissed.
	if (activity != null && inputField != null)
	{
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
	}
	dismiss();
    }
}
