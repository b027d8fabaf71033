/*
 * Serves one browser connection of a local proxy. processRequest reads a request into the receive
 * buffer it shares with MacsClient and finds the end of the header. It then rewrites an absolute
 * request line into a path plus a Via header of the same byte length, and either posts the buffer
 * through MacsClient or answers with a 403 for media files and pending clients. Replies come back
 * through sendData, which writes packetSize bytes from a payload, or, given a null payload,
 * answers a CONNECT with the tunnel-established line. State moves to WaitingForRequest in attach,
 * back from WaitingForResponse when data arrives, and to Stopped in close. Because the buffer and
 * packetSize live on MacsClient, reading, rewriting and sending all reuse the same bytes, so each
 * step overwrites what the previous one left.
 */
package com.peltadex.android.horizoncalllibrary.connection;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.LeanBrowserFragment;

import java.io.IOException;
import java.net.Socket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Local proxy peer: reads browser requests from its socket, rewrites the
 * request line and hands the data to the MacsClient.
 */
@SuppressLint("DefaultLocale")
public class Peer extends PeerConnection {

	// timeouts
	public static int defaultTimeout = 4 * 1000;

	private static String TAG = Peer.class.getName();

	/**
	 * Sent unchanged when a CONNECT tunnel opens; the empty line ends the response headers, so
	 * anything after it on the socket is tunnel data.
	 */
	private static byte[] connectionEstablishedResponse = "HTTP/1.1 200 Connection established\r\n\r\n"
			.getBytes();

	// a list of common media extensions
	private static String mediaExtensionPattern = "\\.(mp(eg)?[234]|mpe?g|flv|avi|wm[va]|asf|mov|divx|xvid)$";

	/**
	 * Used only as a parse check in getUtcTimeString; the parsed result is thrown away.
	 */
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Compared through its numeric value in sendData and processRequest; attach sets
	 * WaitingForRequest and close sets Stopped.
	 */
	public PeerState state = PeerState.Stopped;

	/**
	 * Set from the request line by parseRequestLine, handed to MacsClient at the start of the next
	 * readRequest, shown in 403 status reports and cleared in close.
	 */
	public String hostname = null;

	private MacsClient macsClient = null;

	/**
	 * Reset at the start of each readRequest and set only for non-CONNECT requests while
	 * MacsClient reports keep-alive.
	 */
	private boolean mediaRequest = false;

	public Peer(MacsClient macsClient, byte instruction) {
		this.macsClient = macsClient;
		this.instruction = instruction;
	}

	/**
	 * Called before packetSize grows by dataLength, so the scan starts three bytes before the new
	 * data to catch a CRLFCRLF split across two reads. It stops where the last four-byte window
	 * ends at the final new byte. Example: packetSize 10 and 20 new bytes scan i from 7 to 26, and
	 * the last check reaches index 29. The result is the offset just past the empty line, or -1.
	 */
	private int findHeaderEnd(int dataLength) {

		int endPoint = macsClient.packetSize + dataLength - 3;
		int startPoint = macsClient.packetSize - 3;
		if (startPoint < 0)
			startPoint = 0;

		for (int i = startPoint; i < endPoint; i++)
			if (macsClient.getReceiveBuffer()[i] == '\r'
					&& macsClient.getReceiveBuffer()[i + 1] == '\n'
					&& macsClient.getReceiveBuffer()[i + 2] == '\r'
					&& macsClient.getReceiveBuffer()[i + 3] == '\n')
				return i + 4;
		return -1;

	}

	/**
	 * Pad the end of a string with padString to make it at least length long
	 * 
	 * @param source
	 *            string to pad
	 * @param length
	 *            length to pad up to
	 * @param padString
	 *            character to append to string
	 * @return string padded out with padStrings
	 */
	public static String padRight(String source, int length, String padString) {
		// Example: padRight("ab", 5, "_") appends three underscores to give "ab___"; a source
		// already at least length long comes back unchanged and is never cut.
		String paddedString = "";
		int strLength = source.length();
		if (strLength < length)
			for (int i = 0; i < length - strLength; i++) {
				paddedString += padString;
			}
		paddedString = source + paddedString;
		return paddedString;
	}

	public static String getUtcTimeString() {
		StringBuffer sbUTC = new StringBuffer();
		Calendar cal = Calendar.getInstance();

		// Subtracting the zone and daylight offsets shifts the local time so the fields read below
		// give UTC.
		cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal
				.get(Calendar.DST_OFFSET)));

		int year = cal.get(Calendar.YEAR);

		int month = cal.get(Calendar.MONTH) + 1;

		int day = cal.get(Calendar.DAY_OF_MONTH);

		int hour = cal.get(Calendar.HOUR_OF_DAY);

		int min = cal.get(Calendar.MINUTE);

		// Fields are appended without zero padding, so a time of 9:05 comes out as "9:5".
		sbUTC.append(year).append("-").append(month).append("-").append(day);

		sbUTC.append(" ").append(hour).append(":").append(min);

		String strDate;

		try {
			// Only decides whether the built string or null is returned.
			dateFormat.parse(sbUTC.toString());

			strDate = sbUTC.toString();
		} catch (ParseException ex) {

			Session.logError(TAG, "Error on getUTCTimeStr. ", ex);

			strDate = null;
		}

		return strDate;
	}

	/**
	 * Starts each request at buffer offset 0 and appends reads until findHeaderEnd reports the
	 * header end, which is stored as the header offset. Returns false if the stream ends, or if a
	 * read returns 0 because the buffer already holds MAX_PORT bytes, before any terminator is
	 * seen.
	 */
	private boolean readRequest() throws IOException {

		// read until we discover the end of the header.
		boolean result = false;
		mediaRequest = false;

		MacsClient.webViewLoading = true;
		macsClient.packetSize = 0;

		// hostname still holds the previous request's host here, or null after close;
		// parseRequestLine replaces it afterwards.
		macsClient.setRequestHost(hostname);

		int read = socket.getInputStream()
				.read(macsClient.getReceiveBuffer(), macsClient.packetSize,
						(Connections.MAX_PORT - macsClient.packetSize));

		while (read > 0) {
			macsClient.setHeaderOffset(findHeaderEnd(read));
			macsClient.packetSize += read;
			if (macsClient.getHeaderOffset() > -1) {
				result = true;
				break;
			}
			read = socket.getInputStream().read(macsClient.getReceiveBuffer(),
					macsClient.packetSize,
					(Connections.MAX_PORT - macsClient.packetSize));

		}
		return result;

	}

	/**
	 * Takes the text before the first CRLF and splits it on spaces. It returns false for anything
	 * but exactly three parts, for a target shorter than seven characters, and for a target with
	 * no slash after its first seven characters. A CONNECT target yields the host before its colon
	 * and leaves the buffer untouched. Any other target loses its first seven characters and is
	 * rewritten in place.
	 */
	@SuppressLint({ "DefaultLocale", "NewApi" })
	private boolean parseRequestLine() {

		// TODO better handling of hostname/no-hostnames
		boolean result = false;

		for (int index = 0; index < Connections.MAX_PORT; index++) {

			if ((macsClient.getReceiveBuffer()[index] == '\r')
					&& (macsClient.getReceiveBuffer()[index + 1] == '\n')) {

				String requestLine = new String(macsClient.getReceiveBuffer(),
						0, index);
				Session.logError(TAG, "requestLine : " + requestLine);

				String[] parts = requestLine.split(" ");

				// a request line is "method request-target version"
				if (parts.length != 3)
					break;

				macsClient.setRequestMethod(parts[0]);
				Session.logError(TAG, "parts:" + Arrays.toString(parts));
				Session.logError(TAG, "_macsClient._method:="
						+ macsClient.getRequestMethod());

				if (macsClient.getRequestMethod().equals("CONNECT")) {
					hostname = parts[1].split(":")[0];
					macsClient.setHostLength(hostname.length());
				}

				else {
					// TODO scrutinize this logic: for now it assumes
					// "http://www.google.com:80/path/to/file

					if (parts[1].length() < 7)
						break;

					String uri = parts[1].substring(7);

					Session.logError(TAG, "uri:=" + uri);

					int pathStart = uri.indexOf("/");
					if (pathStart < 0)
						break;

					macsClient.setHostLength(pathStart);

					hostname = uri.substring(0, macsClient.getHostLength());
					Session.logError(TAG, "_hostname:=" + hostname);

					String newUri = uri.substring(macsClient.getHostLength());
					Session.logError(TAG, "newUri:=" + newUri);

					if (macsClient.isKeepAlive()) {
						// drop the query string to get the raw file path
						String filepath = newUri.split("\\?")[0].toLowerCase();

						// check if it's a media file
						mediaRequest = Pattern.compile(mediaExtensionPattern)
								.matcher(filepath).find();

					}

					Session.logError(TAG, "_macsClient._method : "
							+ macsClient.getRequestMethod());
					Session.logError(TAG, "newUri : " + newUri);
					Session.logError(TAG, "parts[2] : " + parts[2]);
					Session.logError(TAG, "_macsClient._hostnameLength : "
							+ macsClient.getHostLength());

					// the Via header is padded to the host length so the
					// rewritten request line keeps the original byte length
					String replacement = macsClient.getRequestMethod() + " "
							+ newUri + " "
							+ parts[2]
							+ "\r\n"
							+ "Via: "
							+ padRight("1.1 Horizon-Proxy",
									macsClient.getHostLength(), "_")
									.substring(0, macsClient.getHostLength())
							+ "\r\n";
					Session.logError(TAG, "replacement:=" + replacement);
					replacement.getBytes(0, replacement.length(),
							macsClient.getReceiveBuffer(), 0);

				}
				result = true;
				break;

			}

		}
		return result;
	}

	/**
	 * Truncate the buffer of the browser and send the client a 403 forbidden
	 * message along with a reason for dropping the packet
	 * 
	 * @param reason
	 *            string reason.
	 */
	public void sendForbidden(String reason) {

		try {
			// The response is copied over the start of the shared buffer, replacing the request,
			// and exactly its length is sent. The peer is closed either way: with true after a
			// successful send and false after a failed one.
			String responseMessage = "HTTP/1.1 403 Forbidden\r\nDate: "
					+ getUtcTimeString() + "\r\nConnection: close\r\n\r\n";

			LeanBrowserFragment.reportStatus(hostname + reason);

			responseMessage.getBytes(0, responseMessage.length(),
					macsClient.getReceiveBuffer(), 0);

			if (StreamHelper.sendBytes(socket.getOutputStream(),
					macsClient.getReceiveBuffer(), 0,
					responseMessage.length())) {
				Session.logError(
						TAG,
						"STOPPING Peer (sendMessageToBrowserAndStop-a).  "
								+ instruction + ", " + sequenceId);

				close(true);
			} else {
				Session.logError(
						TAG,
						"STOPPING Peer (sendMessageToBrowserAndStop-b).  "
								+ instruction + ", " + sequenceId);
				close(false);
			}

		} catch (Exception ex) {

			Session.logError(TAG, "Error on sendMessageToBrowserAndStop. ", ex);
		}

	}

	// Attach method should only be called after connecting to requesting
	// controller
	protected void attach(Socket connectedSocket) {
		// Log lines print instruction and sequenceId, so raising the id per socket tells
		// successive connections of one peer apart.
		sequenceId++;
		state = PeerState.WaitingForRequest;
		socket = connectedSocket;
	}

	@Override
	public void close(boolean exceptionFlag) {
		// If the base close throws, the error is only logged and state is not set to Stopped,
		// because that assignment comes after super.close.
		try {
			Session.logError(TAG, "STOPPING PEER: start to start peerServer");
			hostname = null;
			// Stopped only once the socket is closed: the accept thread then gives this slot a new one.
			super.close(exceptionFlag);
			state = PeerState.Stopped;
			if (macsClient.isStopRequested())
				macsClient.setStopRequested(false);
		} catch (Exception ex) {
			Session.logError(TAG, "Error on stop peer. ", ex);
		}
	}

	public void sendData(byte[] payload) {

		// A null payload is a signal, not data. It acts only in TlsTunnelInit, moving to
		// TlsWaiting before writing the tunnel-established response, and does nothing in every
		// other state.
		if (payload == null) {

			if (state.value == PeerState.TlsTunnelInit.value)
				try {
					state = PeerState.TlsWaiting;

					if (StreamHelper.sendBytes(socket.getOutputStream(),
							connectionEstablishedResponse, 0,
							connectionEstablishedResponse.length))
						;
					else {
						Session.logError(TAG,
								"STOPPING Peer (send64kPacket).  " + instruction
										+ ", " + sequenceId);
						this.close(false);
						Session.logError(TAG, "-------------------send failure");
					}

				} catch (Exception ex) {

					Session.logError(TAG, "Error on send64kPacket(b). ", ex);

				}
		} else {
			// if we are waiting for a response, switch back to sending
			// requests.
			if (state.value == PeerState.WaitingForResponse.value)
				state = PeerState.WaitingForRequest;
			try {
				Session.logError(TAG, "start to send the data to the client");
				
				String str = new String(payload, "UTF-8");
				Session.logError(TAG, "send to the web view: " + str);

				// Sends macsClient.packetSize bytes rather than payload.length, so packetSize has
				// to match this payload when sendData is called.
				if (StreamHelper.sendBytes(socket.getOutputStream(), payload,
						0, macsClient.packetSize))
					;
				else {
					this.close(false);
					Session.logError(TAG, "-------------------send failure2");

				}

			} catch (Exception ex) {

				Session.logError(TAG, "Error on send64kPacket. ", ex);
			}

		}

	}

	/**
	 * Returns true after a 403 and after the peer closes; only postLargePacket's own result can be
	 * false. A failed read or parse, a read of zero or -1 bytes outside WaitingForRequest, or any
	 * exception falls through to close(false).
	 */
	public boolean processRequest() {
		try {
			if (this.state.value == PeerState.WaitingForRequest.value) {
				if (this.readRequest() && this.parseRequestLine()) {
					if (this.mediaRequest) {
						// Blocked requests are counted in requestCount but never posted.
						MacsClient.requestCount++;
						sendForbidden(" (C-AV)");
						return true;
					} else if (macsClient.isPending())

					{
						MacsClient.requestCount++;
						sendForbidden(" (C-WL)");
						return true;
					} else
						return this.macsClient.postLargePacket();
				}
			}

			else {
				// process potential no-hostname headers from browser
				MacsClient.postCount++;
				// Outside WaitingForRequest the next read replaces the buffer from offset 0 and
				// the request host is cleared, so the bytes are posted without header search or
				// rewriting.
				macsClient.packetSize = socket.getInputStream().read(
						macsClient.getReceiveBuffer(), 0,
						Connections.MAX_PORT);

				macsClient.setRequestHost(null);

				if (macsClient.packetSize > 0) {
					return this.macsClient.postLargePacket();

				}
			}

		} catch (Exception ex) {

			Session.logError(TAG, "Error on processRequest. ", ex);
		}
		Session.logError(TAG, "STOPPING Peer (processRequest).  "
				+ this.instruction + ", " + this.sequenceId);
		this.close(false);

		return true;

	}

}
