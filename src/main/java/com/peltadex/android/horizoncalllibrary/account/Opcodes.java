/*
 * Integer constants for the values 0x00 through 0x15 and 0xF8 through 0xFF, thirty in all. Each
 * name spells out its decimal value, so Ten is 0x0A and TwoHundredFifty is 0xFA. The values 0x16
 * through 0xF7 have no names here.
 */
package com.peltadex.android.horizoncalllibrary.account;

public class Opcodes {
	public static int Zero = 0x00;
	public static int One = 0x01;
	public static int Two = 0x02;
	public static int Three = 0x03;
	public static int Four = 0x04;
	public static int Five = 0x05;
	public static int Six = 0x06;
	public static int Seven = 0x07;
	public static int Eight = 0x08;
	public static int Nine = 0x09;
	public static int Ten = 0x0A;
	public static int Eleven = 0x0B;
	public static int Twelve = 0x0C;
	public static int Thirteen = 0x0D;
	public static int Fourteen = 0x0E;
	public static int Fifteen = 0x0F;
	public static int Sixteen = 0x10;
	public static int Seventeen = 0x11;
	public static int Eighteen = 0x12;
	public static int Nineteen = 0x13;
	
	public static int Twenty = 0x14;
	public static int TwentyOne = 0x15;
	
	public static int TwoHundredFortyEight = 0xF8;
	public static int TwoHundredFortyNine = 0xF9;
	public static int TwoHundredFifty = 0xFA;
	public static int TwoHundredFiftyOne = 0xFB;
	public static int TwoHundredFiftyTwo = 0xFC;
	public static int TwoHundredFiftyThree = 0xFD;
	public static int TwoHundredFiftyFour = 0xFE;
	public static int TwoHundredFiftyFive = 0xFF;
	
}
