/*
 * Runnable that shows the shared alert message text. The alert is hosted by the second constructor
 * argument, not by the owner.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Strings;

class ShowMessageRunnable implements Runnable {
    final MessagesActivity owner;
    final Activity activity;

    ShowMessageRunnable(MessagesActivity activity, Activity activity1) {
        this.owner = activity;
        this.activity = activity1;
    }

    @Override public void run() {
        MainActivity.showAlert(this.activity, Strings.alertMessage);
    }
}
