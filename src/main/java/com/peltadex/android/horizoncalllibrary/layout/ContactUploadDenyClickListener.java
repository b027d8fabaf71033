/*
 * Records the refusal through the activity's static denyContactUpload helper, then closes the
 * permission screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactUploadDenyClickListener implements View.OnClickListener {
    final RequestContactUploadPermissionActivity activity;

    //----------------------------------------------------------------------------------------------------------------

    ContactUploadDenyClickListener(final RequestContactUploadPermissionActivity activity) {
        this.activity = activity;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // The refusal is handled before finish(), so it runs while the activity is still in place.
        RequestContactUploadPermissionActivity.denyContactUpload(activity);
        activity.finish();
    }
}
