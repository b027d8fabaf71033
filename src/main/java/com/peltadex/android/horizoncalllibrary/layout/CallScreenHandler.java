/*
 * When any message arrives on its looper, this handler hides the call screen's placeholder, shows
 * the contact image and marks the video as ready.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

final class CallScreenHandler extends Handler
{
    CallScreenHandler(Looper l)
    {
        super(l);
    }

    @Override
    public void handleMessage(Message msg)
    {
        CallActivity.placeholderView.setVisibility(View.GONE);
        CallActivity.contactImageView.setVisibility(View.VISIBLE);
        CallActivity.videoReady = true;
    }
}
