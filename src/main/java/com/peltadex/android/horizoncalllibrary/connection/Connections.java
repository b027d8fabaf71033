/*
 * Abstract base for a set of peer connections held in a fixed table of MAX_CONNECTIONS slots, of
 * which the first count are in use. Subclasses build each entry through createConnection, and
 * findConnectionBySocket looks entries up by their socket.
 */
package com.peltadex.android.horizoncalllibrary.connection;

import java.net.Socket;

public abstract class Connections extends PeerConnection {
    private static final String TAG = Connections.class.getName();

	public static int MAX_PORT = 65535;
	public static byte MAX_CONNECTIONS = 127;
	public boolean connected = false;
	public int index = 0;
	public String name = null;
	protected int timeout = 200000;

	protected PeerConnection[] connectionList = null;
	protected int count = 0;
	public Connections() {
		connectionList = new PeerConnection[MAX_CONNECTIONS];
	}

	abstract protected PeerConnection createConnection(byte connectionId);

	/**
	 * Scans only slots 0 to count-1 and compares sockets by reference, returning the first match,
	 * or null when none matches or count is 0.
	 */
	protected PeerConnection findConnectionBySocket(Socket socket) {
		for (byte i = 0; i < count; i++) {
			PeerConnection c = connectionList[i];
            if (c.socket == socket) {
				return c;
			}
		}
		return null;
	}
}
