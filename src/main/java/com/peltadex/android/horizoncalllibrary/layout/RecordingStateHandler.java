/*
 * Handler that shows or hides the call screen's mid-call option layouts according to a Boolean in
 * msg.obj. On true the dialpad option is always shown, the record option only when recording is
 * enabled and no call is active, and the join-conference option only when settings allow it; an
 * option whose condition fails keeps its current state. On false all three are hidden.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

final class RecordingStateHandler extends Handler {
    RecordingStateHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        boolean showRecording = (Boolean) msg.obj;

        if (showRecording) {
            CallActivity.showLayout(CallActivity.showDialpadLayout);

            if(UserSettingsStore.getBoolean(SettingKey.RecordingEnabled) && !CallActivity.callTask.isCallActive())
                CallActivity.showLayout(CallActivity.recordLayout);
            if (UserSettingsStore.getBoolean(SettingKey.AllowClientJoinConference))
                CallActivity.showLayout(CallActivity.joinConferenceLayout);
        } else {
            CallActivity.hideLayout(CallActivity.showDialpadLayout);
            CallActivity.hideLayout(CallActivity.recordLayout);
            CallActivity.hideLayout(CallActivity.joinConferenceLayout);
        }
    }
}
