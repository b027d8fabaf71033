/*
 * Handler that on any message shows the prompt layout, removes the contact image from the layout
 * with GONE, and sets the shared promptShowing flag to false.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

final class ShowHideHandler extends Handler {
    ShowHideHandler (Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        CallActivity.promptLayout.setVisibility(View.VISIBLE);
        CallActivity.contactImageView.setVisibility(ImageView.GONE);
        CallActivity.promptShowing=false;
    }
}
