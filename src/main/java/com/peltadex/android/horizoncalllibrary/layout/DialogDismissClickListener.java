/*
 * Dialog button listener whose click only dismisses the dialog it was given, with no other action.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final MessagesActivity owner;
    final AlertDialog dialog;

    DialogDismissClickListener(MessagesActivity activity, final AlertDialog dialog) {
        this.owner = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
