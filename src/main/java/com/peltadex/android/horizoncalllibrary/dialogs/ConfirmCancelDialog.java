/*
 * Extends MessageDialog's view with a cancel button, a status text and a back-key handler. The
 * confirm path dismisses and then notifies the callback. Cancel and back go through dialog.cancel
 * and never reach the callback.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * MessageDialog with a confirm and a cancel button. The confirm button runs onPositiveClick, which
 * goes on through onPositiveAction, onConfirm and confirm to dismiss; a subclass overrides the step
 * it needs and returns false to keep the dialog open. The cancel button and the back key run
 * onCancel, which closes the dialog without dismiss().
 */
public class ConfirmCancelDialog extends MessageDialog
{
    /**
     * The same view as MessageDialog's confirmButton, set in createView. setDestructive needs
     * createView to have run first.
     */
    protected TextView positiveButton;
    protected TextView negativeButton;
    /**
     * The cancel button, disabled by a subclass that must not be cancelled part way.
     */
    protected View clearButton;
    protected TextView statusView;
    protected View anchorView;
    /**
     * Kept in this class because onBackPressed reads it, and the key listener replaces the
     * dialog's own back handling.
     */
    protected boolean cancelable;
    /**
     * Null with the three-argument constructor; dismiss then notifies no one.
     */
    protected DialogCallback callback;

    public ConfirmCancelDialog(Activity activity, String title, String message)
    {
	super(activity, title, message);
    }

    public ConfirmCancelDialog(Activity activity, String title, String message, DialogCallback callback)
    {
	super(activity, title, message);
	this.callback = callback;
    }

    @Override
    protected View createView()
    {
	View view = super.createView();
	// With no view, none of the fields below are set and no listeners are added.
	if (view == null)
	    return null;

	anchorView = view;
	positiveButton = confirmButton;
	negativeButton = (TextView) view.findViewById(ViewIds.buttonCancel);
	// The cancel button is the same view as negativeButton, so disabling clearButton disables
	// cancelling by click.
	clearButton = negativeButton;
	statusView = (TextView) view.findViewById(ViewIds.textViewStatus);
	negativeButton.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		onCancel();
	    }
	});
	// Only the BACK key's UP event reaches onBackPressed. Because that always returns true, the
	// event is consumed and Android's own back handling does not also run.
	dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	{
	    @Override
	    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
	    {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		    return onBackPressed();
		return false;
	    }
	});
	return view;
    }

    @Override
    protected int getLayoutId()
    {
	return LayoutResources.abbey_dialog_confirm_cancel;
    }

    @Override
    protected boolean onPositiveClick()
    {
	return onPositiveAction();
    }

    protected boolean onPositiveAction()
    {
	return onConfirm();
    }

    protected boolean onConfirm()
    {
	return confirm();
    }

    protected boolean confirm()
    {
	// The last step of the chain. A subclass that overrides an earlier step without calling super
	// skips both dismiss and the callback.
	return dismiss();
    }

    @Override
    public boolean dismiss()
    {
	// The callback runs after the base dismiss, whatever that returned.
	boolean result = super.dismiss();
	if (callback != null)
	    callback.onDismissed();
	return result;
    }

    protected void onCancel()
    {
	// Cancels only while the activity is alive, not finishing and the dialog exists; shown is
	// cleared in every case, so this object counts as closed.
	if (activityRef.get() != null && !activityRef.get().isFinishing() && dialog != null)
	    dialog.cancel();
	shown = false;
    }

    /**
     * The back key cancels only a dialog made cancelable; it is always consumed.
     */
    protected boolean onBackPressed()
    {
	if (cancelable)
	    onCancel();
	// A dialog that is not cancelable ignores back, but the key is still consumed.
	return true;
    }

    @Override
    public void setCancelable(boolean b)
    {
	cancelable = b;
	super.setCancelable(b);
    }

    /**
     * A destructive confirm shows its button in red.
     */
    protected void setDestructive(boolean destructive)
    {
	// false leaves the current colour as it is and does not restore an earlier one.
	if (destructive)
	    positiveButton.setTextColor(Color.RED);
    }
}
