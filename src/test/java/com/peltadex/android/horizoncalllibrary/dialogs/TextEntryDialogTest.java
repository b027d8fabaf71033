/*
 * Defines a TextEntryDialog subclass that refuses an empty entry in onOk and shows it in a
 * Robolectric activity. It then clicks the confirm button twice, first with the field empty and
 * then after text is typed, and checks whether the dialog is still showing after each click.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The confirm button of a TextEntryDialog goes to onOk. A subclass that checks the entry there the
 * way GroupNameDialog does (empty: refuse, otherwise super.onOk) keeps the dialog open on an empty
 * entry and closes it once text is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEntryDialogTest
{
    static class NameDialog extends TextEntryDialog
    {
	NameDialog(Activity activity)
	{
	    super(activity, "Group", "Enter a name");
	}

	@Override
	protected boolean onOk()
	{
	    // Returning true without calling super leaves the dialog open, and that is the refusal the
	    // test expects.
	    if (inputField.getText().toString().isEmpty())
		return true;
	    return super.onOk();
	}
    }

    @Test
    public void emptyEntryIsRefused()
    {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	new NameDialog(activity).show();
	// The latest alert dialog is the one just shown, and its buttons and field are then found by
	// id inside it.
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

	dialog.findViewById(ViewIds.buttonConfirm).performClick();
	// Idling the main looper runs any dismissal posted by the click before isShowing is checked.
	ShadowLooper.idleMainLooper();
	assertTrue(dialog.isShowing());

	((EditText) dialog.findViewById(ViewIds.editTextValue)).setText("Friends");
	dialog.findViewById(ViewIds.buttonConfirm).performClick();
	ShadowLooper.idleMainLooper();
	assertFalse(dialog.isShowing());
    }
}
