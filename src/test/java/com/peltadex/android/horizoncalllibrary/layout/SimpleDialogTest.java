/*
 * Checks SimpleDialog's two buttons inside one Robolectric activity. Each round opens a fresh
 * dialog through open, clicks one button by its ViewIds id, and drains the main looper. It then
 * reads the dialog's state and the activity's queue of started intents. The cancel round runs
 * first, so an empty queue there shows cancel started nothing, and the confirm round reads only
 * the intent it queued itself.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * SimpleDialog's confirm hook opens the battery settings: the confirm button runs it, the cancel
 * button does not, and either button closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleDialogTest
{
    private static AlertDialog open(Activity activity)
    {
	new SimpleDialog(activity, "Battery", "Allow background running?").show();
	// show() records the dialog with Robolectric's shadow, so the latest AlertDialog is the one
	// just built; every call to open yields a new instance.
	return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void confirmRunsHookAndCancelDoesNot()
    {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	AlertDialog dialog = open(activity);
	dialog.findViewById(ViewIds.buttonCancel).performClick();
	// Idling runs whatever the click posted to the main looper, such as the dismissal, before the
	// asserts read isShowing and the started intent.
	ShadowLooper.idleMainLooper();
	assertFalse(dialog.isShowing());
	assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

	dialog = open(activity);
	dialog.findViewById(ViewIds.buttonConfirm).performClick();
	ShadowLooper.idleMainLooper();
	assertFalse(dialog.isShowing());
	Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
	assertNotNull(started);
	assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", started.getAction());
    }
}
