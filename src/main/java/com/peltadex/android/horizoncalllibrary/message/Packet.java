/*
 * Base class for decoded packets: the constructor records the type and body length, then calls the
 * subclass's parse on the raw bytes.
 */
package com.peltadex.android.horizoncalllibrary.message;

public abstract class Packet {
	protected final int version = 1;
	protected final int headerSize = 4 ;
	protected final byte type;
	protected final int length;
	
	protected Packet ( byte type , byte[] data ) {
		this.type = type;
		length = data.length;
		// parse runs before subclass field initialisers, so any field it sets must not have an
		// initialiser of its own, or that value would overwrite the parsed one.
		parse( data );
	}
	
	protected abstract void parse( byte[] data );

	protected byte getType() {
		return type;
	}

	abstract public String toString();
}
