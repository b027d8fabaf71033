/*
 * Base state for one peer link: its socket, the instruction byte and sequence id its frames carry,
 * and a channel. close shuts down both directions, then closes the socket and sets it to null, so
 * a second close does nothing.
 */
package com.peltadex.android.horizoncalllibrary.connection;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.SocketChannel;

public class PeerConnection {
    private static final String logTag = PeerConnection.class.getName();
    public Socket socket = null;
    public byte instruction = 0;
    public byte sequenceId = 0;
    public SocketChannel channel = null;

    public void close(boolean unregister) throws IOException {

        if (socket != null) {
            shutdownSockets();
            socket.close();
            socket = null;
        }
    }

    /**
     * Needs a non-null socket; errors are only logged.
     */
    protected void shutdownSockets() {

        try {
            socket.shutdownInput();
            socket.shutdownOutput();
        } catch (Exception e) {
            Session.logError(logTag, "Caught exception on shutdown.", e);
        }
    }
}
