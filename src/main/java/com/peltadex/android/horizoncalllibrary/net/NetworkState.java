/*
 * Holds one shared instance whose volatile response code any thread can set, with the newest write
 * visible to other threads.
 */
package com.peltadex.android.horizoncalllibrary.net;

/**
 * The outcome of the last upload to the node; StatisticsManager records 200 once the statistics
 * log has been accepted.
 */
public class NetworkState
{
	public static final NetworkState current = new NetworkState();

	private volatile int responseCode;

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}
}
