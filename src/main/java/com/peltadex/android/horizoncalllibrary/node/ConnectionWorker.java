/*
 * Makes one attempt to open a TCP link to a call partner, send a 42-byte call setup message and
 * wait for the partner's answer code. It shares three queues with its creator: commands receives
 * signal codes 26 and 27, incomingBytes receives the final status byte, and outgoing receives
 * UdpDetails describing the media link once the partner accepts. Another thread can call
 * setStopped(true) to end the wait, which is why stopped and finished are volatile. On acceptance
 * it also copies call details into Session and CallSignaling.callState, then logs the traffic and
 * charges the account for it.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.os.Message;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UpdateMode;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.IpAddressUtils;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

public class ConnectionWorker implements Runnable
{

	private final NodeState connection;

	/**
	 * Set by other threads through setStopped, and by run on timeout, rejection, exception or
	 * exit. While it is true, run neither starts an attempt nor keeps waiting.
	 */
	private volatile boolean stopped;

	private final Queue<UdpDetails> outgoing;

	private final Queue<Byte> incomingBytes;

	/**
	 * Becomes true only after the partner's two-byte size field has been read.
	 */
	private volatile boolean finished;

	private final BlockingQueue<Integer> commands;

	private static final String logTag = ConnectionWorker.class.getName();

	public ConnectionWorker(NodeState connection, Queue<UdpDetails> outgoing, Queue<Byte> incomingBytes, BlockingQueue<Integer> commands)
	{
		this.connection = connection;
		stopped = false;
		this.outgoing = outgoing;
		this.incomingBytes = incomingBytes;
		finished = false;
		this.commands = commands;

	}

	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public boolean isFinished()
	{
		return finished;
	}

	@Override
	public void run()
	{
		if (!stopped)
		{
			int ringingTimeout = UserSettingsStore.getInt(SettingKey.RingingTimeout) * 1000;
			// Little-endian layout: MiniHeader(3) bytes, expiry (8), call quality (1), reserved
			// flag (1), duration (8) and start time (8), then the terminal id bytes. The fixed
			// fields take 26 of the 42 bytes, so the header and terminal id must fit in the
			// remaining 16, or put throws BufferOverflowException.
			ByteBuffer msg = ByteBuffer.allocate(42).order(ByteOrder.LITTLE_ENDIAN);
			msg.put(new MiniHeader(3).data);
			msg.putLong(connection.getExpiry());
			msg.put((byte) UserSettingsStore.getInt(SettingKey.CallQuality));
			// 0 when the status is ReservedPhone and 1 otherwise; the same flag is passed to
			// UdpDetails later.
			msg.put(connection.getStatus() == ResponseStatus.ReservedPhone ? (byte) 0 : (byte) 1);
			msg.putLong(connection.getDuration());
			msg.putLong(connection.getStartTime());

			String terminalId = UserSettingsStore.getString(SettingKey.TerminalID);
			CallSignaling.callState.setTimestamp(connection.getExpiry());
			CallSignaling.callState.setDisplayText(connection.getMessage());
			CallSignaling.callState.setTcpPort((short) connection.getErrorCode());

			msg.put(terminalId.getBytes());

			byte[] ip = null;
			String host = "";

			// A literal IPv4 address is used as bytes. Otherwise the message text plus
			// domainSuffix is resolved to a host name, and a non-empty host decides which
			// TcpConnection constructor is used and, later, which UdpDetails constructor.
			if (IpAddressUtils.isValidIpv4(connection.getMessage()))
				ip = IpAddressUtils.toIpv4Bytes(connection.getMessage());
			else
				host = HostResolver.resolveHost(connection.getMessage() + HostResolver.domainSuffix);

			try
			{
				TcpConnection tcp = (StringUtils.isEmpty(host) ? new TcpConnection(ip, connection.getErrorCode())
						: new TcpConnection(host, connection.getErrorCode()));
				tcp.writeBytes(msg.array());

				// Retryable connections post 26 at once; the others post it only when the partner
				// answers 26 in the loop below.
				if (connection.isRetryable())
					commands.put(26);

				boolean loop = true;
				byte code = ResponseStatus.Error.getCode();

				// wait for the partner's answer until stopped or the ringing timeout passes
				long endTime = System.currentTimeMillis() + ringingTimeout;
				while (loop)
				{
					// A stop request is honoured only when no unread bytes are waiting, so an
					// answer already sent is read first. Byte 5 is written on this branch and on
					// timeout.
					if (tcp.checkAvailable() == 0 && stopped == true)
					{
						tcp.writeByte((byte) 5);
						loop = false;

					}
					else if (endTime > 0 && System.currentTimeMillis() > endTime)
					{
						// A timeout marks the worker stopped, so the code after the loop takes the
						// failure path.
						stopped = true;
						tcp.writeByte((byte) 5);
						loop = false;

					}
					else if (tcp.checkAvailable() > 0)
					{

						code = tcp.readByteDefault();
						// Codes 26 and 23 keep the loop going; any other byte ends it and becomes
						// the answer code judged below.
						if (code == 26)
						{
							Session.volumeLevel = connection.getPrimaryTariff().getX();
							Session.brightnessLevel = connection.getPrimaryTariff().getY();
							Session.zoomLevel = connection.getPrimaryTariff().getZ();
							CallActivity.updateHandler.sendMessage(new Message());
							if (!connection.isRetryable())
							{
								if (!stopped)
									commands.put(26);
							}
						}
						else if (code == 23)
						{
							CallActivity.callTask.endOutOfCredit();
							CallActivity.endCallWithMessage(Strings.callEndedText, false);
						}
						else
						{
							loop = false;
						}
					}

					Thread.sleep(100);
				}

				// Only 3 or 27, read while not stopped, count as acceptance. 27 is first forwarded
				// to commands and makes the UdpDetails boolean false, while 3 makes it true.
				if (stopped == false && (code == 3 || code == 27))
				{

					if (code == 27)
						commands.put(27);

					byte response[] = new byte[2];
					int result = tcp.readFully(response, 2, TcpConnection.readTimeout);
					// If fewer than two bytes arrive within the read timeout, setup is skipped,
					// finished stays false and nothing is posted to incomingBytes.
					if (result == 2)
					{
						short size = ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN).getShort();

						byte partnerVersion = 0;
						// The version byte is optional: it is read only if it is already
						// available, and is 0 otherwise.
						if (tcp.checkAvailable() > 0)
							partnerVersion = tcp.readByteDefault();

						CallDetails.callStatus = partnerVersion;
						CallSignaling.callState.vCallIndex = partnerVersion;
						finished = true;
						if (!stopped)
						{
							Session.volumeLevel = connection.getPrimaryTariff().getX();
							Session.brightnessLevel = connection.getPrimaryTariff().getY();
							Session.zoomLevel = connection.getPrimaryTariff().getZ();
							Session.scaleLevel = connection.getSecondaryTariff().getX();
							Session.pitchLevel = connection.getSecondaryTariff().getY();
							Session.rateLevel = connection.getSecondaryTariff().getZ();

							CallSignaling.callState.setPhoneNumber("00" + connection.getStartTime());
							CallSignaling.callState.setTimestamp(connection.getExpiry());
							CallSignaling.callState.setDisplayText(connection.getMessage());
							CallSignaling.callState.setTcpPort((short) connection.getErrorCode());
							CallSignaling.callState.cid = connection.getDuration();

							if (StringUtils.isEmpty(host))
								outgoing.offer(new UdpDetails(size, ip, partnerVersion,
										connection.getStatus() == ResponseStatus.ReservedPhone ? (byte) 0 : (byte) 1, connection.getExpiry(), (code != 27 ? true
												: false), connection.getExpiry(), connection.getErrorCode(), connection.getMessage()));
							else
								outgoing.offer(new UdpDetails(size, host, partnerVersion,
										connection.getStatus() == ResponseStatus.ReservedPhone ? (byte) 0 : (byte) 1, connection.getExpiry(), (code != 27 ? true
												: false), connection.getExpiry(), connection.getErrorCode(), connection.getMessage()));
							// Offered after the UdpDetails, so by the time 3 appears in
							// incomingBytes the details are already in outgoing.
							incomingBytes.offer((byte) 3);
						}
					}
				}
				else
				{
					// Failure path: the last code read, Error by default, is posted, and if
					// ClientRouting.routeRequest exists its workers are cancelled.
					incomingBytes.offer(code);
					stopped = true;
					if (ClientRouting.routeRequest != null)
						ClientRouting.routeRequest.cancelWorkers();
				}

				if (tcp != null)
				{
					Session.logError(logTag, "Bytes Out: " + tcp.getWriteLength());
					Session.logError(logTag, "Bytes In : " + tcp.getBytesReadSize());
					// Charges the account for this connection's traffic; charge times 100 is
					// logged as an int, so 0.257 logs as 25.
					float charge = CallSignaling.userAccount.chargeDataEvent(tcp, CommunicationType.Tcp, UpdateMode.RealTime);
					Session.logError(logTag, "Charge = " + (int) (charge * 100) + " (" + charge + ")");
					SettingsFragment.refreshScreen();
				}
				tcp.close();
			}
			catch (Exception e)
			{
				// Any exception, including InterruptedException from sleep or put, only marks the
				// worker stopped.
				stopped = true;
			}
			finally
			{
				// Every exit from the attempt leaves stopped true, so isStopped also reports that
				// run has ended.
				stopped = true;
			}

		}
	}

}
