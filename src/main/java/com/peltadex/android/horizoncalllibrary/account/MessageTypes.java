/*
 * Names one-byte message type codes.
 */
package com.peltadex.android.horizoncalllibrary.account;

public class MessageTypes {
	public static byte Start = 0x00;
	public static byte Data = 0x0A;
	public static byte Status = 0x14;
	public static byte Close = 0x63;
	public static byte Heartbeat = 0x1E;
	public static byte Abort = 0x1F;
}
