/*
 * Asks a node over TCP which of a set of numbers are registered, and gathers node ids and
 * conference ids from the reply. The numbers given to the constructor go into the outgoing
 * CheckIfRegisteredMessage. handleResponseLines parses the reply: its second line lists further
 * node indexes, and for each one it sends a new request built with that index and appends that
 * request's ids to this one's conferenceIds. onResponse fills conferenceIds from a comma-separated
 * string, and getPrimaryAddress exposes that array.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.message2.CheckIfRegisteredMessage;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.util.ArrayList;
import java.util.List;

public class CheckIfRegisteredRequest extends NodeRequest {

	/**
	 * Static, so getLock returns this one object to every instance of the class, including the
	 * nested requests created in handleResponseLines.
	 */
	private static final Object lock = new Object();

	protected String[] nodeIds;

	protected long[] conferenceIds;

	protected List<Integer> nodeIndexes;

	protected Long[] numbers;

	public CheckIfRegisteredRequest(long requestId, Long[] numbers) {
		super(requestId, MessageType.CheckIfRegistered, com.peltadex.android.horizoncalllibrary.message.MessageType.Unknown.getCode());
		this.numbers = numbers;
	}

	/**
	 * Also stores the index in the base class's addressIndex; handleResponseLines passes each
	 * parsed node index here with a request id of 0.
	 */
	public CheckIfRegisteredRequest(long id, Long[] numbers, int index) {
		super(id, MessageType.CheckIfRegistered, com.peltadex.android.horizoncalllibrary.message.MessageType.Unknown.getCode());
		this.numbers = numbers;
		this.addressIndex = index;
	}

	@Override
	protected CommunicationType getTariff() {
		return CommunicationType.Tcp;
	}

	@Override
	protected ResponseStatus transmit(TcpConnection con, EncodedMessage message) {

		return ResponseStatus.OK;
	}

	@Override
	protected EncodedMessage buildMessage(byte[] version, long requestId, boolean needAck) {

		return new CheckIfRegisteredMessage(version, numbers, needAck);

	}

	@Override
	protected void handleResponseLines(int linesNumber, List<String> lines)
	{
		super.handleResponseLines(linesNumber,lines);

		if (linesNumber > 0)
		{
			final String[] ids = lines.get(0).split(",");
			nodeIds = ids;

		}

		if (linesNumber > 1)
		{
			if (StringUtils.isNotEmpty(lines.get(1)))
			{
				final String[] indexes = lines.get(1).split(",");
				final List<Integer> idIntegers = new ArrayList<Integer>();
				for (int i = 0; i < indexes.length; i++)
				{
					// Integer.parseInt throws NumberFormatException on a blank or non-numeric
					// entry, so a line such as "2,,3" or "2, 3" fails here.
					int tmp = Integer.parseInt(indexes[i]);
					idIntegers.add(tmp);
				}

				nodeIndexes = idIntegers;

				if (nodeIndexes.size() > 0)
				{
					// ask each listed node as well and append its ids
					for (int ii = 0; ii < nodeIndexes.size(); ii++)
					{
						// Each nested request reuses the same numbers, and send returns before the
						// loop moves on, so the listed indexes are queried one after another.
						CheckIfRegisteredRequest cirr = new CheckIfRegisteredRequest(0, numbers, nodeIndexes.get(ii));
						ResponseStatus status = cirr.send();
						if (status == ResponseStatus.OK)
						{
							final long[] tmpIds = cirr.getPrimaryAddress();
							if (tmpIds != null && tmpIds.length > 0)
							{
								// Concatenates old and new ids: with conferenceIds {5, 6} and
								// tmpIds {7}, allIds becomes {5, 6, 7}. A null conferenceIds
								// counts as empty, and duplicates are kept.
								final long[] allIds = new long[(conferenceIds == null ? 0 : conferenceIds.length) + tmpIds.length];
								int index = 0;
								if (conferenceIds != null)
								{
									for (int jj = 0; jj < conferenceIds.length; jj++)
									{
										allIds[index] = conferenceIds[jj];
										index++;
									}
								}
								for (int kk = 0; kk < tmpIds.length; kk++)
								{
									allIds[index] = tmpIds[kk];
									index++;
								}
								conferenceIds = allIds;
							}
						}
					}
				}
			}

		}

	}

	@Override
	protected void onResponse(String response)
	{

		if (!StringUtils.isEmpty(response))
		{

			// For "10,20", conferenceIds becomes {10, 20}; this replaces the array rather than
			// appending to it as handleResponseLines does, and a non-numeric entry throws
			// NumberFormatException.
			String[] ids = response.split(",");

			if (ids.length != 0)
			{
				conferenceIds = new long[ids.length];
				for (int i = 0; i < conferenceIds.length; i++)
				{
					final long id = Long.parseLong(ids[i]);
					conferenceIds[i] = id;
				}

			}
		}
	}

	public long[] getPrimaryAddress() {
		return conferenceIds;
	}

	@Override
	public Object getLock() {
		return lock;
	}

}
