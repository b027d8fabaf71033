/*
 * Lets the back key end a LocationFinderTask whose progress dialog is not cancelable, and leaves
 * every other key unhandled.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener
{
    final LocationFinderTask task;


    BackKeyListener(final LocationFinderTask task)
    {
        this.task = task;
    }


    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
    {
        boolean retval = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            // Setting finished ends the polling loop in waitForLocation. cancel(true) also
            // interrupts a sleeping thread. Returning true consumes the key.
            task.finished = true;
            task.cancel(true);
            retval = true;
        }
        return retval;
    }
}
