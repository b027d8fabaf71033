/*
 * Blocking stream helpers. receiveBytes keeps reading until an exact byte count has arrived.
 * sendBytes writes a range in one call unless CallSignaling.userAccount's usage has reached its
 * limit. Both report failure only through a false result, which Peer treats as a reason to close.
 */
package com.peltadex.android.horizoncalllibrary.connection;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamHelper {

	private static String TAG = StreamHelper.class.getName();

	/**
	 * Reads totalLength bytes from an InputStream
	 * 
	 * @param incoming
	 *            the InputStream to read
	 *            
	 * @param receiveBuffer
	 *            the array of bytes to read to
	 * 
	 * @param totalLength
	 *            the total amount of bytes to read
	 * 
	 * @return true if and only if bytesRead==totalLength
	 */
	public static boolean receiveBytes(InputStream incoming,
			byte[] receiveBuffer, int totalLength) {
		// Each pass asks only for the bytes still missing, at the offset already filled, so
		// receiveBuffer must hold totalLength bytes from index 0. A read of -1 or 0, or an
		// exception, returns false at once, possibly after part of the data was stored. A
		// totalLength of 0 or less returns true without reading.
		int toRead = 0;
		int bytesRead = 0;
		boolean result = false;
		while (bytesRead < totalLength) {
			toRead = totalLength - bytesRead;
			try {
				int readNow = incoming.read(receiveBuffer, bytesRead, toRead);

				// -1 is the end of the stream: no more bytes will come.
				if (readNow > 0) {
					bytesRead += readNow;
					continue;
				}
			}
			catch (Exception ex) {

				Session.logError(TAG, "receiveBytes: "+ex, ex);
				ex.printStackTrace();
			}
			return result;
		}
		result = true;
		return result;

	}


	
	/**
	 * Sends bytes, unless the usage has reached its limit
	 * 
	 * @param outgoing
	 *            the outputStream to write to
	 *            
	 * @param sendBuffer
	 *            the array of bytes to write from
	 * 
	 * 
	 *            
	 * @return true if and only if the bytes were written
	 */
	public static boolean sendBytes(OutputStream outgoing,
			byte[] sendBuffer, int offset, int dataLengh) {
		boolean result = false;
		// When usage is at or above the limit nothing is written and false comes back, which Peer
		// handles like a failed write by closing.
		if(!(CallSignaling.userAccount.getUsage() >= CallSignaling.userAccount.getLimit())){
		try {
			Session.logError(TAG, offset + "--" + dataLengh);
				// One write with no flush; only IOException is caught here.
				outgoing.write(sendBuffer, offset, dataLengh);
				result = true;

		}
		catch (IOException ex) {

			ex.printStackTrace();
			Session.logError(TAG, ex+"");
		}
		}
		return result;

	}


}
