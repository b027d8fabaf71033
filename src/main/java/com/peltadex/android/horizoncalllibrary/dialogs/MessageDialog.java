/*
 * Base for the library's dialogs: it inflates a layout, fills the title and message, and wraps the
 * view in an AlertDialog with a confirm button. The constructors call createView, which subclasses
 * override along with getLayoutId, so those overrides run before subclass constructor bodies. One
 * static shown flag spans all instances, so show() opens at most one dialog until dismiss() or the
 * dismiss listener clears the flag. The activity is held weakly, and show and dismiss act only
 * while it exists and is not finishing.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StyleResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class MessageDialog
{
    /**
     * Held weakly, so get() can return null once the activity is collected; show and dismiss check
     * it.
     */
    protected final WeakReference<Activity> activityRef;
    protected String title, message;
    protected TextView messageView;
    protected TextView titleView;
    protected AlertDialog dialog;
    protected View view;
    protected Button confirmButton;
    /**
     * Shared by every MessageDialog and subclass, not kept per instance.
     */
    protected static boolean shown = false;
    private boolean noTitle = false;

    public MessageDialog(Activity activity, String title, String message)
    {
	this.activityRef = new WeakReference<Activity>(activity);
	this.title = title;
	this.message = message;
	view = createView();
    }
    
    public MessageDialog(Activity activity, String title, String message, boolean noTitle)
    {
	this.noTitle = noTitle;
	this.activityRef = new WeakReference<Activity>(activity);
	this.title = title;
	this.message = message;
	view = createView();
    }

    protected View createView()
    {
	if (activityRef == null)
	    return null;

	LayoutInflater layoutInflater = LayoutInflater.from(activityRef.get());
	View view = layoutInflater.inflate(getLayoutId(), null);
	confirmButton = (Button) view.findViewById(ViewIds.buttonConfirm);
	titleView = (TextView) view.findViewById(ViewIds.textViewTitle);
	messageView = (TextView) view.findViewById(ViewIds.textViewMessage);
	messageView.setMovementMethod(new ScrollingMovementMethod());
	
	//Don't let multiline text shrink out of visibility on Chinese and Japanese
	String systemLocale = Locale.getDefault().getLanguage();
	if(systemLocale == Locale.CHINESE.getLanguage() || 
		systemLocale == Locale.JAPANESE.getLanguage())
	{
	    messageView.setGravity(Gravity.END);
	}
	
	
	confirmButton.setOnClickListener(new OkButtonListener(this));

	ContextThemeWrapper themeWrapper = new ContextThemeWrapper(view.getContext(), StyleResources.AppThemeNoTitleBar);


	AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
	// A null or empty title hides the title view.
	if (title == null || title.equalsIgnoreCase(""))
	{
	    titleView.setVisibility(View.GONE);
	}
	else
	{
	    titleView.setText(title);
	    titleView.setVisibility(View.VISIBLE);
	}
	messageView.setText(message);

	builder.setView(view);

	dialog = builder.create();
	if(noTitle)
	{
	    // Window features must be requested before the dialog is shown, so this is done at
	    // creation.
	    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	}
	// Dialogs start non-cancelable; callers opt in with setCancelable or setDismissible.
	dialog.setCancelable(false);
	dialog.setOnDismissListener(new DialogDismissListener(this));
	return view;
    }

    public void setCancelable(boolean b)
    {
	dialog.setCancelable(b);
    }

    /**
     * A dismissible dialog also closes on the back key or a touch outside it.
     */
    public void setDismissible(boolean b)
    {
	setCancelable(b);
	dialog.setCanceledOnTouchOutside(b);
    }

    protected int getLayoutId()
    {
	return LayoutResources.abbey_dialog_ok;
    }

    public void show()
    {
	try
	{
	    // A finishing or collected activity, or a dialog already marked shown anywhere, makes this
	    // return without showing anything.
	    if (activityRef.get() != null && !activityRef.get().isFinishing())
	    {
		if (dialog != null && !shown)
		{

		    dialog.show();
		    shown = true;
		}
	    }
	}
	catch(Exception e)
	{
	    Session.logError("AlertDialogOK", "Catch for WindowManager$BadTokenException during show dialog.", e);
	}

    }

    /**
     * Run by the confirm button; by default it dismisses the dialog.
     */
    protected boolean onPositiveClick()
    {
	return dismiss();
    }

    public boolean dismiss()
    {
	// The flag is cleared even when the activity is gone and nothing is cancelled, and the result
	// is always true.
	if (activityRef.get() != null && !activityRef.get().isFinishing())
	{
	    if (dialog != null)
	    {

		dialog.cancel();
	    }
	    
	}
	shown = false;
	return true;
    }
}
