/*
 * MessageDialog with an extra cancel button on its own layout; the cancel button calls close, and
 * the inherited confirm button calls dismiss.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class OutOfCreditDialog extends MessageDialog
{
    protected Button cancelButton;

    public OutOfCreditDialog(Activity activity, String title, String message)
    {
	super(activity, title, message);
    }

    @Override
    protected View createView()
    {
	View view = super.createView();
	if(view!=null)
	{
	    // Runs from the base constructor, so cancelButton is assigned before this class's
	    // constructor body.
	    cancelButton = (Button)view.findViewById(ViewIds.buttonCancel);
	    cancelButton.setOnClickListener(new CancelButtonListener(this));
	}
	return view;
    }
    
    /**
     * Dismisses the dialog directly; the shown flag is reset by the dismiss listener rather than
     * here.
     */
    public void close()
    {
	dialog.dismiss();
    }
    
    @Override
    protected int getLayoutId()
    {
	return LayoutResources.abbey_dialog_out_of_credit;
    }
}
