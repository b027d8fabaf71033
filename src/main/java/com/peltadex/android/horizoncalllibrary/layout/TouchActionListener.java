/*
 * Touch handler for press-and-hold voicemail recording, which shares static MessagesActivity state
 * with RecordLongClickListener. A press stops any playing voicemail and clears isScrollEnabled,
 * and the long-press handler sets that flag again. On release, a recording is sent only when the
 * flag, messageKey and lastEventTime are all set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchActionListener implements View.OnTouchListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    TouchActionListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MessagesActivity.isScrollEnabled = false;

                // True only when a voicemail was stopped, which consumes the event and so blocks
                // long-press detection; false lets the long press that starts recording go ahead.
                handled = MessagesActivity.stopVoicemailIfPlaying();
                break;
            case MotionEvent.ACTION_UP:
                // A press released before the long press leaves it no recording to start
                v.cancelLongPress();
                if (MessagesActivity.isScrollEnabled && MessagesActivity.messageKey != null && MessagesActivity.lastEventTime != -1) {
                    MessagesActivity.resetComposer();
                    MessagesActivity.stopVoicemailIfPlaying();
                    MessagesActivity.voiceRecorder.stopRecording();
                    MessagesActivity.sendVoicemail(MessagesActivity.lastEventTime);
                    // Clearing messageKey and resetting lastEventTime to -1 keeps a later release
                    // from sending the same recording twice.
                    MessagesActivity.messageKey = null;
                    MessagesActivity.lastEventTime = -1;
                }
                break;
        }

        return handled;
    }
}
