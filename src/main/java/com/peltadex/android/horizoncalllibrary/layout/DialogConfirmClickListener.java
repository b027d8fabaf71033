/*
 * Dialog button listener that starts video picking on the activity and then dismisses the dialog
 * it was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.view.View;

class DialogConfirmClickListener implements View.OnClickListener {
    final MessagesActivity owner;
    final AlertDialog dialog;

    DialogConfirmClickListener(MessagesActivity activity, final AlertDialog dialog) {
        this.owner = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.pickVideo();
        dialog.dismiss();
    }
}
