package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Session;

class CancelCallRunnable implements Runnable {
    final RingingActivity ringingActivity;

    CancelCallRunnable(RingingActivity ringingActivity) {
        this.ringingActivity = ringingActivity;
    }

    @Override
    public void run() {
        // Ends the call only when it is not a transfer, the settings connection is still open and
        // the call still rings (an answer closes the connection too); otherwise it just logs.
        if (!ringingActivity.isTransfer && Session.settings.receiveCancel() && ringingActivity.isRinging) {
            MainActivity.refreshRecents();
            Session.logError(RingingActivity.logTag, "Call Cancelled by counter party.");
            ringingActivity.endCall();
        } else {
            Session.logError(RingingActivity.logTag, "Calling socket has been closed before cancel.");
        }
    }
}
