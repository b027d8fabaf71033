/*
 * Confirm-cancel dialog with a progress bar. Cancelling stops video compression in
 * MessagesActivity and compression in QuickContactChooserActivity before the base cancel handling
 * runs, and dismissProgress closes the dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.QuickContactChooserActivity;

public class ProgressAlertDialog extends ConfirmCancelDialog
{
    public ProgressBar progressBar;
    public Activity activity;

    public ProgressAlertDialog(Activity activity, String title, String message)
    {
	super(activity, title, message);
	this.activity = activity;
    }

    @Override
    protected View createView()
    {

	View view = super.createView();
	if (view != null)
	{
	    // Assigned during the base constructor, since createView runs there.
	    progressBar = (ProgressBar) view.findViewById(ViewIds.alertProgressBar);
	}

	return view;
    }

    @Override
    public void onCancel()
    {
	// Each stop sits in its own try that swallows both Exception and Error, so a failure in one
	// still lets the other and super.onCancel run.
	try
	{
	    MessagesActivity.cancelVideoCompression();
	}
	catch (Exception | Error f)
	{
	}
	try
	{
	    QuickContactChooserActivity.cancelCompression(activity);
	}
	catch (Exception | Error f)
	{
	}
	super.onCancel();
    }

    @Override
    protected int getLayoutId()
    {
	return LayoutResources.abbey_dialog_progress;
    }

    public void dismissProgress()
    {
	dialog.dismiss();
    }

}
