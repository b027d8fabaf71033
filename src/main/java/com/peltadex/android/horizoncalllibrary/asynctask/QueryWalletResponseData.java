/*
 * Plain holder for a wallet query response: an integer code, a data string, an exist value and
 * nested user details. The fields are public and also reachable through getters and setters, so
 * both paths read and write the same values; testData has no accessors.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

public class QueryWalletResponseData {

	public int code;
	public String data;
	public int exist;
	public QueryWalletResponseUserDetails userDetails;
	@SuppressWarnings("unused")
	public String testData;


	
	public int getCode()
	{
		return code;
	}
	public String getData()
	{
		return data;
	}
	public int getExist()
	{
		return exist;
	}
	public QueryWalletResponseUserDetails getUserDetails()
	{
		return userDetails;
	}
	public void setCode(int code)
	{
		this.code = code;
	}
	public void setData(String data)
	{
		this.data = data;
	}
	public void setExist(int exist)
	{
		this.exist = exist;
	}
	public void setUserDetails(QueryWalletResponseUserDetails userDetails)
	{
		this.userDetails = userDetails;
	}
}
