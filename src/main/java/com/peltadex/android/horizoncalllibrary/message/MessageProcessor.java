/*
 * Interprets the segments of a decoded MessageEnvelope and acts on them for the messaging side of
 * the call library. The has*, is* and get* methods each look up one segment by its MessageType
 * code; the handle* methods update Session storage, play a tone, write an advert or start a
 * notification. Group data always comes from one GroupDetails segment split on ';' into id, name,
 * request type and member permissions. resolveConversationId builds its own envelope to choose the
 * conversation id from a CallerId segment or a stored alias. getAckType reads and flips the typing
 * state held statically in MessagesActivity.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.DeliveryStatus;
import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;
import com.peltadex.android.horizoncalllibrary.db.DateRecord;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.message3.GroupStatusMessage;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.PushDataV2;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageProcessor {

	private static final String TAG = MessageProcessor.class.getName();

	/**
	 * Chooses the delivery status to acknowledge with. A message gets something other than Ok only
	 * when it is one-to-one, its conversation id differs from the sender and its Receipt segment
	 * has bit 0x01 set. For example, receipt 3 takes the ack path, while receipt 2 or a missing
	 * segment returns Ok. A Receipt segment shorter than four bytes makes getInt throw
	 * BufferUnderflowException, which is not caught.
	 */
	public byte getAckType(byte[] header, long conversationId, long from,
			MessageEnvelope env, boolean isGroup) {
		byte returnVal = DeliveryStatus.Ok.getCode();

		if (!isGroup && conversationId != from) {
			Packet ts = env.findSegment(MessageType.Receipt.getCode());

			int receipt = 0;
			if (ts != null) {
				receipt = ByteBuffer.wrap(ts.getData(), 0, ts.getData().length)
						.order(ByteOrder.LITTLE_ENDIAN).getInt();
			}

			if ((receipt & 0x01) == 1) {
				// This is empty when no conversation is open, so the comparison below can then
				// only match an empty id.
				String conversationNumber = StringUtils
						.isEmpty(MessagesActivity.getCurrentNumber()) ? ""
						: Session.userName(MessagesActivity
								.getCurrentNumber());

				String conversationNumberContactId = "";
				// strip zero's
				try {
					// parseLong drops leading zeros, e.g. "0042" becomes "42", so the open
					// conversation can be compared with a bare group id or a numeric conversation
					// id; a non-numeric value leaves the empty string.
					conversationNumberContactId = String.valueOf(Long
							.parseLong(conversationNumber));
				} catch (Exception e) {
				}

				// Group messages are compared against the group id from GroupDetails, others
				// against the conversation id as a decimal string.
				if (conversationNumberContactId
						.equals(isGroupActive(env) ? getGroupId(env) : String
								.valueOf(conversationId))) {

					// The static typing flag is flipped on each ack for the open conversation, so
					// successive requests alternate: flag true gives AckTyping and clears the
					// flag, flag false gives AckSeen and sets it.
					if (MessagesActivity.isTypingActive()) {
						returnVal = DeliveryStatus.AckTyping.getCode();
						MessagesActivity.setTypingActive(false);
					} else {
						returnVal = DeliveryStatus.AckSeen.getCode();
						MessagesActivity.setTypingActive(true);
					}
				} else {
					// A conversation that is not on screen gets a plain Ack and re-arms the flag,
					// so the next ack for the open conversation is AckTyping.
					returnVal = DeliveryStatus.Ack.getCode();
					MessagesActivity.setTypingActive(true);
				}
			}
		}

		return returnVal;
	}

	/**
	 * Picks the conversation id for a received payload and, as a side effect, passes an id to
	 * pd.setAckTime. With a valid CallerId it returns that id, storing it as an alias of the
	 * sender's userext if Session has no messages for it. With an unreadable or negative CallerId
	 * it falls back to the sender's userext. With no CallerId it returns the stored alias, while
	 * setAckTime still receives the userext rather than that alias.
	 */
	public long resolveConversationId(PushDataV2 pd, byte[] received) {
		long conversationId;

		// Look for callerid. If the callerid does not exist in this record then
		// the application-specific aliases should be consulted to see if the
		// session knows a contactid for this userext.
		MessageEnvelope env = new MessageEnvelope(String.valueOf(pd
				.getSenderUserExt()), received, false);

		if (hasCallerId(env)) {
			// a caller id has been found, but is it valid? If not, then
			// there is a different conversation id to use.
			conversationId = readCallerId(env);
			// readCallerId returns -1 when the segment has fewer than eight bytes, so short
			// segments also land here.
			if (conversationId < 0) {
				// we'll use the userext
				conversationId = pd.getSenderUserExt();
				pd.setAckTime(pd.getSenderUserExt());
			} else {
				// Message includes a valid caller id. However, if we do not
				// have any record of existing messages for this alias then we
				// should record this alias.
				if (Session.isMessageAbsent(conversationId)) {
					Session.addAlias(conversationId, pd.getSenderUserExt());
				}
				pd.setAckTime(conversationId);
			}
		} else {
			// Look for a previous userext.
			conversationId = Session.getAliasForUserExt(pd.getSenderUserExt());

			pd.setAckTime(pd.getSenderUserExt());
		}

		return conversationId;
	}

	/**
	 * Plays a per-conversation progress tone that was saved earlier in the inbox directory. The
	 * alert's file name only selects the format: for conversation "123", an incoming "x.spx" plays
	 * "123_progress_media.spx" if that file exists. The extension check is case-sensitive, so
	 * ".MP3" is rejected. message must be an AlertMessage or the cast throws ClassCastException.
	 * Every path that does not throw records the message id as recent, and the method always
	 * returns null.
	 */
	public DbMessage handleProgressMedia(DisplayMessage message,
			String conversationName, PushDataV2 pd) {

		AlertMessage alert = (AlertMessage) message;

		Session.logError(
				TAG,
				"ProgressMedia: Custom progress media received for  "
						+ conversationName
						+ ", original progress media file called "
						+ alert.getMessage());

		String progressMediaVal = String.valueOf(alert.getInfo().getFileName());

		if ((progressMediaVal.endsWith(".mp3") || progressMediaVal
				.endsWith(".spx"))) {
			String savedFileBaseName = conversationName + "_progress_media.";
			File progressMediaFileMP3 = new File(
					MediaStorage.getInboxDir(false), savedFileBaseName
							+ "mp3");
			File progressMediaFileSPX = new File(
					MediaStorage.getInboxDir(false), savedFileBaseName
							+ "spx");

			File progressMediaFile = null;

			if (progressMediaFileMP3.exists()
					&& progressMediaVal.endsWith(".mp3")) {
				progressMediaFile = progressMediaFileMP3;
				Session.logError(TAG,
						"MP3 Progress Media exists for " + conversationName
								+ ": " + progressMediaFile.getName());
			} else if (progressMediaFileSPX.exists()
					&& progressMediaVal.endsWith(".spx")) {
				progressMediaFile = progressMediaFileSPX;
				Session.logError(TAG,
						"SPX Progress Media exists for " + conversationName
								+ ": " + progressMediaFile.getName());
			} else {
				Session.logError(TAG,
						"NO Progress Media exists for " + conversationName);
				progressMediaFile = null;
			}

			// The tone is played only once the session is initialized; otherwise a matching file
			// is found but ignored.
			if (progressMediaFile != null && Session.isInitialized()) {
				CallTask.playCustomTone(progressMediaFile.getAbsolutePath());
			}
		} else {
			Session.logError(TAG, "Cannot play " + progressMediaVal
					+ ". It is not of a supported type. ");
		}

		Session.addRecentId(pd.getMessageId());

		return null;
	}

	/**
	 * Only AdvertMessage instances are acted on; any other message is ignored. The advert's fields
	 * are copied into a DateRecord stamped with the given timestamp and written through
	 * Session.writeAdvert.
	 */
	public void handleCallMessage(DisplayMessage message, long timestamp) {

		if (message instanceof AdvertMessage) {
			AdvertMessage advert = (AdvertMessage) message;
			String imageUrl = advert.getUrl();
			long messageId = advert.getAdvertId();
			int slot = advert.getCount();
			int fileBacked = advert.getFileBacked();
			String destUrl = advert.getLink();
			String comment = advert.getName();

			Session.writeAdvert(new DateRecord(timestamp, messageId,
					fileBacked, slot, imageUrl, destUrl, comment));
		}
	}

	/**
	 * Deletes the stored message whose id the recall payload names, then records the recall
	 * message's own id, not the deleted one, as recent. message must be a RecallMessage or the
	 * cast throws.
	 */
	public void handleRecallMessage(DisplayMessage message,
			PushDataV2 pd) {

		RecallMessage recall = (RecallMessage) message;

		long recallMessageId = recall.getMediaInfo().getRecallMessageId();

		Session.logError(TAG, "RecallMessage: Received. RecallMessage: "
				+ recallMessageId);
		Session.deleteMessageByMessageId(recallMessageId);
		Session.addRecentId(pd.getMessageId());
	}

	/**
	 * Saves a local "joined group" message from the GroupDetails segment, then runs a
	 * GroupStatusMessage JoinGroup request for it with the user's own userext. The segment must
	 * hold at least four ';'-separated fields. Any failure is caught and only logged, including a
	 * missing segment, too few fields or a non-numeric id. A failure after saveMessage leaves the
	 * saved message in place.
	 */
	public void sendJoinedGroupDm(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.GroupDetails.getCode());
		String detailsString;
		String[] groupDetails;

		try {
			detailsString = new String(ts.getData(), "UTF-8");
			groupDetails = detailsString.split(";");

			String tmp = CallUtils.formatUtcTimestamp(Calendar.getInstance());
			long messageId = IdGenerator.nextId();

			// The contact id is the group id with "00" in front, e.g. group "42" becomes "0042",
			// which parseLong as used in getAckType reduces back to "42".
			String contactId = "00" + groupDetails[0];

			DbMessageWithTtl msg = new DbMessageWithTtl(contactId,
					1,
					Strings.JOINED_GROUP_BODY,
					MessageType.GroupDetails.getCode(), tmp, tmp,
					255, false, "", "", messageId, 0L, false, null, 0);

			// The saved row id, not messageId, is handed to GroupStatusMessage below, so the save
			// has to come first.
			long savedMessageId = Session.saveMessage(msg, groupDetails[1], "",
					isEncrypted(env));

			// Retrieve who is part of the message
			String memberDetails = groupDetails[3];
			// The fourth field is parsed into the member permission map sent with the JoinGroup
			// request.
			Map<Long, Integer> memberMap = GroupRequestType
				.parsePermissions(memberDetails);
			boolean isPrivateChat = Session.isChatPrivate(groupDetails[0]);
			GroupStatusMessage groupOnCreate = new GroupStatusMessage(
					MainActivity.getInstance(), savedMessageId, msg,
					messageId, UserSettingsStore.getLong(SettingKey.UserExt),
					GroupRequestType.JoinGroup, memberMap, isPrivateChat);
			groupOnCreate.setSenderId(Long.valueOf(groupDetails[0]));
			groupOnCreate.setGroupName(groupDetails[1]);
			groupOnCreate
					.executeSafely(new Void[] {});

		} catch (Exception e) {
			Session.logError(TAG,
					"Exception while sending joined group dm" + e.toString());
		}

	}

	/**
	 * Records the message id as recent, then hands the new joiner's userext to VoicemailNotifier
	 * on a new single-thread executor, so the contact lookup and notification run off the calling
	 * thread. message must be a TimedCallMessage.
	 */
	public void handleNewJoiner(DisplayMessage message,
			PushDataV2 pd) {

		TimedCallMessage newJoiner = (TimedCallMessage) message;

		long newJoinerUserExt = newJoiner.getCallInfo().getUserExt();

		Session.logError(TAG, "New Joiner: Received. newJoinerUserExt: "
				+ newJoinerUserExt);
		Session.addRecentId(pd.getMessageId());

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new VoicemailNotifier(this, newJoinerUserExt));
	}

	/**
	 * Like the other has* checks below, this is true when a segment of that type is present,
	 * whatever its content.
	 */
	public boolean hasMetaData(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.MetaData.getCode());

		return ts != null;
	}

	/**
	 * When the metadata text is non-empty, updates the friendly name for the number in the message
	 * body. It then returns a new message row for the metadata id prefixed with '+', e.g. id 447
	 * becomes "+447", stamped with the push message id and the current UTC time. message must be a
	 * MetaDataMessage.
	 */
	public DbMessage handleMetaData(DisplayMessage message, PushDataV2 pd) {
	
		MetaDataMessage metaDataMessage = (MetaDataMessage) message;
	
		Session.logError(
				TAG,
				"MetaData: Updating contact picture with newly receive contact picture. meta data is for conversation: "
						+ metaDataMessage.getMetaData().getId());
	
		String conversation = String.valueOf(metaDataMessage.getMetaData().getId());
		String instanceNumber = message.getBody();
	
		String friendlyName = String.valueOf(metaDataMessage.getMetaData()
				.getText());
		if (StringUtils.isNotEmpty(friendlyName)) {
			Session.updateFriendlyName(instanceNumber, friendlyName);
		}
	
		String tmp = CallUtils.formatUtcTimestamp(Calendar.getInstance());
		long messageId = pd.getMessageId();
	
		String contactId = conversation;
		// Prefix the conversation with + if it is missing.
		if (!contactId.startsWith("+")) {
			contactId = "+" + contactId;
		}
	
		DbMessageWithTtl msg = new DbMessageWithTtl(contactId,
				1, "",
				MessageType.GroupDetails.getCode(), tmp, tmp, 255, true,
				"", "", messageId, 0L, false, null, 0);
	
		return msg;
	}

	public boolean hasProgressMedia(MessageEnvelope env) {
		Packet ts = env
				.findSegment(MessageType.ProgressMedia.getCode());
		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	public boolean hasNewJoiner(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.NewJoiner.getCode());
		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	public boolean hasTypingOrSeen(MessageEnvelope env) {
		Packet ts = env
				.findSegment(MessageType.TypingOrSeen.getCode());
		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	public boolean hasScreenshot(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.Screenshot.getCode());
		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	/**
	 * Only the presence of an Encrypted segment counts; its bytes are not read.
	 */
	public boolean isEncrypted(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.Encrypted.getCode());

		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	public boolean hasEmailFrom(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.EmailFrom.getCode());

		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	public boolean hasIncomingCall(MessageEnvelope env) {
		Packet ts = env
				.findSegment(MessageType.IncomingCall.getCode());

		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	public boolean hasCallerId(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.CallerId.getCode());

		if (ts != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the first eight bytes of the CallerId segment as a little-endian long and ignores any
	 * extra bytes. Returns -1 when the segment is missing or shorter than eight bytes, so a caller
	 * id of -1 itself cannot be told apart from a failure.
	 */
	private long readCallerId(MessageEnvelope env) {

		long returnValue = -1;

		Packet ts = env
				.findSegment(MessageType.CallerId.getCode());

		if (ts != null) {
			try {
				returnValue = ByteBuffer.wrap(ts.getData())
						.order(ByteOrder.LITTLE_ENDIAN).getLong();
			} catch (Exception e) {
				Session.logError(TAG, "Error converting byte array to callerid (long)");
			}
		}

		return returnValue;
	}

	public boolean hasMetaDataRequest(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.MetaDataRequest.getCode());

		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	public boolean hasRecallMessage(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.RecallMessage.getCode());

		if (ts != null)
			return true; 
		else {
			return false;
		}
	}

	/**
	 * True when GroupDetails exists and its first field is not "-1". The payload needs at least
	 * two fields. split drops trailing empty strings, so "5;" gives one field, and reading the
	 * name then throws ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	public boolean isGroupActive(MessageEnvelope env) {

		boolean returnValue = false;

		Packet ts = env.findSegment(MessageType.GroupDetails.getCode());

		if (ts != null) {
			String detailsString;
			try {
				detailsString = new String(ts.getData(), "UTF-8");
				String[] groupDetails = detailsString.split(";");

				String groupId = groupDetails[0];
				String groupName = groupDetails[1];

				returnValue = !groupId.equals("-1");

			} catch (UnsupportedEncodingException e) {
				Session.logError(TAG,
						"Error converting group details payload to a string");
			}
		}

		return returnValue;
	}

	// True when the carbon copy segment names someone other than the
	// conversation.
	public boolean isCarbonCopy(byte[] header, long conversationId,
			long from, MessageEnvelope env) {

		boolean returnValue = false;

		// Only self-addressed traffic, where the conversation id equals the sender, can be a
		// carbon copy. With conversation and sender 7, a segment value of 9 gives true and a value
		// of 7 gives false.
		if (conversationId == from) {
			Packet ts = env.findSegment(MessageType.CarbonCopy.getCode());

			if (ts != null
					&& ByteBuffer.wrap(ts.getData(), 0, ts.getData().length)
							.order(ByteOrder.LITTLE_ENDIAN).getLong() != conversationId) {
				returnValue = true;
			}
		}

		return returnValue;
	}

	/**
	 * Returns the CarbonCopy segment as a little-endian long, or 0 when it is absent; unlike
	 * isCarbonCopy it does not compare the conversation and sender ids. A segment shorter than
	 * eight bytes throws BufferUnderflowException.
	 */
	public long getCarbonCopyId(byte[] header, long conversationId,
			long from, MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.CarbonCopy.getCode());

		return ts != null ? ByteBuffer.wrap(ts.getData(), 0, ts.getData().length)
				.order(ByteOrder.LITTLE_ENDIAN).getLong() : 0L;
	}

	/**
	 * Returns the first GroupDetails field, or "" without the segment. The second field is read
	 * too, so a one-field payload throws ArrayIndexOutOfBoundsException.
	 */
	public String getGroupId(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.GroupDetails.getCode());

		String groupId;

		if (ts == null) {
			groupId = "";
		} else {
			try {
				String detailsString = new String(ts.getData(), "UTF-8");

				String[] groupDetails = detailsString.split(";");

				groupId = groupDetails[0];
				String groupName = groupDetails[1];

			} catch (UnsupportedEncodingException e) {
				groupId = "";
				Session.logError(TAG, "Error converting group details payload to a string");
			}
		}

		return groupId;
	}

	/**
	 * Returns the second GroupDetails field, or "" without the segment; a payload with fewer than
	 * two fields throws.
	 */
	public String getGroupName(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.GroupDetails.getCode());

		String groupName;

		if (ts == null) {
			groupName = "";
		} else {
			try {
				String detailsString = new String(ts.getData(), "UTF-8");

				String[] groupDetails = detailsString.split(";");

				String groupId = groupDetails[0];
				groupName = groupDetails[1];

			} catch (UnsupportedEncodingException e) {
				groupName = "";
				Session.logError(TAG, "Error converting group details payload to a string");
			}
		}

		return groupName;
	}

	/**
	 * Returns the whole From segment decoded as UTF-8, or "" when the segment is absent.
	 */
	public String getFrom(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.From.getCode());

		String from;

		if (ts == null) {
			from = "";
		} else {
			try {
				from = new String(ts.getData(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				from = "";
				Session.logError(TAG, "Error converting group from payload to a string");
			}
		}

		return from;
	}

	/**
	 * Returns the fourth GroupDetails field, the member list that sendJoinedGroupDm parses, or ""
	 * when there are three or fewer fields. For example, "5;Team;2;" splits into three fields
	 * because the trailing empty one is dropped, so the result is "".
	 */
	public String getGroupExtra(MessageEnvelope env) {
		Packet ts = env.findSegment(MessageType.GroupDetails.getCode());

		String groupJoined;

		if (ts == null) {
			groupJoined = "";
		} else {
			try {
				String detailsString = new String(ts.getData(), "UTF-8");
				String[] groupDetails = detailsString.split(";");

				String groupId = groupDetails[0];
				String groupName = groupDetails[1];

				if (groupDetails.length > 3)
					groupJoined = groupDetails[3];
				else {
					groupJoined = "";
				}
			} catch (UnsupportedEncodingException e) {
				groupJoined = "";
				Session.logError(TAG, "Error converting group details payload to a string");
			}
		}

		return groupJoined;
	}

	// Return true if this message requests to create a group.
	public boolean isCreateGroup(MessageEnvelope env) {

		boolean returnValue = false;

		Packet ts = env.findSegment(MessageType.GroupDetails.getCode());

		if (ts != null) {
			String detailsString;
			try {
				detailsString = new String(ts.getData(), "UTF-8");

				// Unlike isGroupActive, only the third field is read, so a short payload returns
				// false instead of throwing.
				String[] groupDetails = detailsString.split(";");

				// The request type is the third field
				if (groupDetails.length >= 3) {
					GroupRequestType requestType = GroupRequestType
							.fromValue(groupDetails[2]);

					if (requestType == GroupRequestType.CreateGroup) {
						returnValue = true;
					}
				}

			} catch (UnsupportedEncodingException e) {
				Session.logError(TAG,
						"Error converting group details payload to a string");
			}
		}

		return returnValue;

	}
}
