package com.peltadex.android.horizoncalllibrary.fcm;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands a received message to the service's transfer handler.
 * @see ActionClickListener
 * @see MyFcmListenerService
 */
class ServiceEventTask implements Runnable {
    final MyFcmListenerService service;
    final RemoteMessage message;

    ServiceEventTask(MyFcmListenerService service, RemoteMessage message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        // Same shape as ActionClickListener but routes to handleTransfer, so the two tasks must
        // not be swapped when posting a message.
        service.handleTransfer(message);
    }
}
