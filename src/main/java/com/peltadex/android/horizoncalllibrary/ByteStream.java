/*
 * Declares a byte stream contract: set its mode and keys, open it to an address (optionally
 * through a manager or WebSocket), check its state, read and write byte ranges, and encode or
 * decode buffers.
 */
package com.peltadex.android.horizoncalllibrary;

public interface ByteStream
{	
	public void setMode(final int mode);
	public void setKeys(final String[] parms);
	public void setKey(final String key);
	
	public boolean open(final String addr, final boolean withManager, final boolean useWebSocket);
	public boolean isActive();
	public boolean isOpen();
	public boolean isClosed();
	public boolean isReady();
	public int read(final byte[] data, final int offset, final int length);
	public int write(final byte[] data, final int offset, final int length); 
    byte[] encode(byte[] bfr, long syn);
    byte[] decode(byte[] bfr, long syn);
}
