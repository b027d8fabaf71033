/*
 * Runs while clientRef.connected holds, blocking in accept on client's server socket. Each
 * accepted socket is stored in client.currentSocket and closed at once when startNewPeerServer
 * returns false.
 */
package com.peltadex.android.horizoncalllibrary.connection;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Accepts the browser's connections on the local proxy socket and hands each one to a peer until
 * the client disconnects.
 */
class ReceiveLoop implements Runnable {

    final MacsClient client;
    /**
     * The loop reads only this object's connected flag; the socket and peers belong to client.
     */
    final MacsClient clientRef;

    ReceiveLoop(MacsClient root, MacsClient clientRef) {
        this.client = root;
        this.clientRef = clientRef;
    }

    @Override
    public void run() {
        // The flag is read only between accepts, so the loop ends after accept returns or throws.
        while (clientRef.connected) {
            try {
                // Overwritten by each accept, so currentSocket holds only the latest connection.
                client.currentSocket = client.serverSocket.accept();
                if (!client.startNewPeerServer()) {
                    client.currentSocket.close();
                }
            } catch (final Exception e) {
                // A closed server socket ends the loop once destroy has cleared connected.
                Session.logError(MacsClient.logTag9, e.getMessage(), e);
            }
        }
    }
}
