package com.peltadex.android.horizoncalllibrary.fcm;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands a received message to the service's data message handler.
 */
class ActionClickListener implements Runnable {
    final MyFcmListenerService service;
    final RemoteMessage message;

    ActionClickListener(MyFcmListenerService service, RemoteMessage message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes this Runnable, so handleDataMessage must be safe to
        // call off the thread that received the message.
        service.handleDataMessage(message);
    }
}
