/*
 * Runs MyFcmListenerService.handleCallMessage for one RemoteMessage on its own thread. Both the
 * service and the message are fixed at construction.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Simple thread wrapper
 */
class PushRoutingThread extends Thread {

    final MyFcmListenerService service;
    final RemoteMessage message;

    PushRoutingThread(MyFcmListenerService service, RemoteMessage message) {
        super();
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        service.handleCallMessage(message);
    }
}
