package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

/**
 * Updates the security button icon and the secure marker to match the call task.
 */
final class SecureIconHandler extends Handler {
    SecureIconHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // callTask may be null once the call has ended; both reads below allow for a null
        // task.
        if (CallActivity.callTask != null && CallActivity.callTask.isCallActive())
            CallActivity.midCallSecurityButton.setBackgroundResource(DrawableIds.in_call_secure_on);
        else
            CallActivity.midCallSecurityButton.setBackgroundResource(DrawableIds.in_call_secure_off);
        CallActivity.setSecureCallVisible(CallActivity.callTask != null ? CallActivity.callTask.isCallActive() : false);
    }
}
