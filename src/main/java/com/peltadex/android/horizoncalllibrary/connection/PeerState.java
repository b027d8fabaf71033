/*
 * Lists the states a Peer moves through, each carrying a distinct numeric code.
 */
package com.peltadex.android.horizoncalllibrary.connection;

/*
 * Possible states of a Peer
 *
 */
public enum PeerState {
	Stopped(0), WaitingForRequest(1), WaitingForResponse(2), TlsTunnelInit(3), TlsWaiting(4);

	public int value;

	private PeerState(int value) {
		this.value = value;
	}
}
