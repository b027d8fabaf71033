/*
 * Builds its AlertDialog once, in the constructor, so show and close only act on that one
 * instance. Both read the weakly held activity first. show does nothing when the activity is gone
 * or finishing. close also does nothing when the dialog is not showing, so calling it twice, or
 * before show, has no effect.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.lang.ref.WeakReference;

/**
 * Non-cancelable dialog with a spinner and a message, shown while work runs and closed by the code
 * that waits.
 */
public class WaitDialog
{
    protected final WeakReference<Activity> activityRef;
    protected String title, message;
    protected TextView messageView;
    protected AlertDialog dialog;

    public WaitDialog(Activity activity, String title, String message)
    {
	activityRef = new WeakReference<Activity>(activity);
	this.title = title;
	this.message = message;
	createView();
    }

    protected View createView()
    {
	// Inflated with the activity held at construction time; the parent is null because the
	// AlertDialog supplies the window.
	View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.abbey_dialog_wait, null);
	messageView = (TextView) view.findViewById(ViewIds.textViewMessage);
	messageView.setText(message);
	AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
	// A null or empty title leaves the dialog without a title bar.
	if (title != null && !title.equals(""))
	    builder.setTitle(title);
	builder.setView(view);
	dialog = builder.create();
	// Not cancelable, so back and outside taps leave it open; only close ends it.
	dialog.setCancelable(false);
	return view;
    }

    public void show()
    {
	if (activityRef.get() == null || activityRef.get().isFinishing())
	    return;
	dialog.show();
    }

    public void close()
    {
	if (activityRef.get() != null && !activityRef.get().isFinishing() && dialog.isShowing())
	    dialog.dismiss();
    }
}
