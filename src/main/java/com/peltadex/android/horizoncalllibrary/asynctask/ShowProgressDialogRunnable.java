/*
 * Builds, on the UI thread, the indeterminate ProgressDialog for a ContactsCheckerTask, with the
 * "please wait" text from resources. It stores the dialog in the task class's shared static field,
 * replacing any dialog an earlier task left there.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

class ShowProgressDialogRunnable implements Runnable
{
    final ContactsCheckerTask checker;
    final Activity activity;

    ShowProgressDialogRunnable(final ContactsCheckerTask task, final Activity activity)
    {
        this.checker = task;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ContactsCheckerTask.progressDialog4 = new ProgressDialog(activity);
        
        ContactsCheckerTask.progressDialog4.setIndeterminate(true);
        ContactsCheckerTask.progressDialog4.setMessage(activity.getResources().getString(StringResourceIds.Text_Please_Wait));
    }
}
