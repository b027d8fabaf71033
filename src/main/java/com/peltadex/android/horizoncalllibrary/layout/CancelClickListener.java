/*
 * Closes the reregistration activity when the bound view is clicked, without changing any other
 * state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    /**
     * The activity this listener closes; the reference is held for as long as the listener lives.
     */
    final ReregisterActivity activity;

    //----------------------------------------------------------------------------------------------------------------

    CancelClickListener(final ReregisterActivity activity) {
        this.activity = activity;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
