/*
 * Drives a MacsClient: each pass rebuilds its watch list, narrows it to readable sockets and
 * handles their packets, until connected turns false. An exception ends the inner loop, and after
 * a 500 ms pause it starts again if the client is still connected.
 */
package com.peltadex.android.horizoncalllibrary.connection;

import com.peltadex.android.horizoncalllibrary.Session;

class PollLoop implements Runnable {

    final MacsClient client;
    final MacsClient clientRef;

    PollLoop(MacsClient root, MacsClient clientRef) {
        this.client = root;
        this.clientRef = clientRef;
    }

    @Override
    public void run() {
        while (clientRef.connected) {

            try {
                while (clientRef.connected) {
                    client.updateActivePeers();
                    client.activeSockets = client.selectReadySockets(client.activeSockets, client.timeout);
                    client.processPeerPackets();
                }
            } catch (final Exception e) {
                Session.logError(MacsClient.logTag9, e.getMessage(), e);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag.
                Thread.currentThread().interrupt();
            }
        }
    }
}
