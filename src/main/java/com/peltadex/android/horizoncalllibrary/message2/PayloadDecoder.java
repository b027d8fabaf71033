/*
 * Scrambles bytes in place by adding a position-based offset, and undoes it by subtracting the
 * same offset, both wrapping modulo 256. encode and decode return the very array they were given.
 */
package com.peltadex.android.horizoncalllibrary.message2;

public class PayloadDecoder {
	
	public byte encodeByte(int seq,byte b){
		// The offset is the position modulo 255, so it cycles every 255 bytes. At position 3 the
		// byte 10 becomes 13, and decodeByte(3, 13) gives back 10.
		byte c = (byte)(seq%(255));
		byte d=0;
		if(b + c < 255)
        {
            d = (byte)((int)c + (int)b);
        }
		else if ((b + c) == 255)
		{
			d = (byte)255;
		}
		else
        {
			int extra = b + c - 255;
            d = (byte)((int)c - extra);
        }
		
		return d;
	}
	
	public byte[] encodeBytes(int pos,byte[] bytes){
		for(int i=0;i<bytes.length;i++){
			bytes[i] = encodeByte(i+pos,bytes[i]);
		}
		return bytes;
	}
	
	public byte[] encode(byte[] bytes){
		return encodeBytes(0, bytes);
	}
	
	public byte decodeByte(int seq,byte b){
		byte c = (byte)(seq%(255));
		byte d=0;
		if(b - c > 0)
        {
            d = (byte)((int)b - (int)c);
        }
		else if ((b - c) == 0)
		{
			d = (byte)0;
		}
		else
        {
			d = (byte) ((255 - c + b+1));
        }
		return d;
	}
	public byte[] decodeBytes(int pos,byte[] bytes){
		for(int i=0;i<bytes.length;i++){
			bytes[i] = decodeByte(i+pos,bytes[i]);
		}
		return bytes;
	}
	public byte[] decode(byte[] bytes){
		return decodeBytes(0, bytes);
	}


}
