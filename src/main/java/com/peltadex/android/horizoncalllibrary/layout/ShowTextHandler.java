/*
 * Handler that puts the shared chargesText into the charges view and makes it visible, then starts
 * and shows the call chronometer if one exists; without a chronometer only the charges text
 * changes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

final class ShowTextHandler extends Handler {
    ShowTextHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        CallActivity.chargesTextView.setText(CallActivity.chargesText);
        CallActivity.chargesTextView.setVisibility(View.VISIBLE);
        if(CallActivity.callChronometer != null) {
            CallActivity.callChronometer.start();
            CallActivity.callChronometer.setVisibility(View.VISIBLE);
        }
    }
}
