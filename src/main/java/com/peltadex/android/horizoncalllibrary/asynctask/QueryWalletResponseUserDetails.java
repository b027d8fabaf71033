/*
 * Plain holder for the user part of a wallet query response: userext and userpin as long values
 * and wallet as a string, reachable through public fields or accessors.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

public class QueryWalletResponseUserDetails {

	public long userext;
	public long userpin;
	public String wallet;
	
	public long getUserext()
	{
		return userext;
	}
	public long getUserpin()
	{
		return userpin;
	}
	public String getWallet()
	{
		return wallet;
	}
	public void setUserext(long userext)
	{
		this.userext = userext;
	}
	public void setUserpin(long userpin)
	{
		this.userpin = userpin;
	}
	public void setWallet(String wallet)
	{
		this.wallet = wallet;
	}
	
	
	
}
