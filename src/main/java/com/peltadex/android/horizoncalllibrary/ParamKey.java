package com.peltadex.android.horizoncalllibrary;

/**
 * Encapsulates keys for message params
 */
public enum ParamKey 
{
	/**
	 * Each key maps to a fixed string code sent with message params; codes must stay unique and
	 * unchanged.
	 */
	charging("8"),
	//  The parameter storing the user's current credit balance
	creditBalance("9"),
	//  Minimum units real time
	minUnitsRealTime("10"),
	//  Coefficients for real time mode...
	dataCoefRealTime("11"),
	mtcCoefs("12"),
	c0("13"),
	c1("14"),
	c2("15"),
	//  The dialed number as per DNIS header...
	dnis("25"),
	callerUserExt("26"),
	//  The date a message was received
	messageReceivedDate("27"),
	//  The typing signal
	typingSignal("28"),
	//  Value representing the caller's app permissions
	callerAppPermissions("29");
		
	private final String value;
	ParamKey(final String _value) 
	{
		value = _value;
	}
	public String getValue() 
	{
		return value;
	}
}
