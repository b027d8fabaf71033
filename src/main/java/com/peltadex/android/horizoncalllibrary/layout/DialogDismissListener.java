/*
 * Click listener that dismisses the AlertDialog passed to its constructor, whichever view it is
 * attached to.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements android.view.View.OnClickListener {
    final AlertDialog dialog;
    
    DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
