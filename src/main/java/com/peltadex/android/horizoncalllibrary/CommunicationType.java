package com.peltadex.android.horizoncalllibrary;

/**
 * Communication protocol
 */
public enum CommunicationType
{
	/**
	 * TCP based command socket
	 */
	Tcp,
	
	/**
	 * UDP based media packets.
	 */
	Udp,
	
	/**
	 * Text, Instant Message
	 */
	Text,
	
	/**
	 * Voice connection.
	 */
	Voice,
	
	/** 
	 * E-mail
	 */
	Email,
	
	/**
	 * Web
	 */
	Surf,
	
	/**
	 * SMS message.
	 */
	Sms,
	
	/**
	 * Anything other than Tcp
	 */
	NotTcp;
}
