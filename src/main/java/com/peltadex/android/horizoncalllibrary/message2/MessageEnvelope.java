/*
 * Converts between a binary envelope frame and a list of typed Packet segments, then turns those
 * segments into one DisplayMessage for display. The list constructor encodes a frame: an envelope
 * type byte, a segment count byte, then for each segment a type byte, a little-endian 4-byte
 * length and the data. The byte-array constructor decodes such a frame back into segments.
 * createMessage checks for segment types in a fixed priority order to choose one message kind,
 * then applies shared extras such as time to live, sender name, group membership, credit refresh
 * and new-item highlights. Along the way it writes media files and updates Session and activity
 * state.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.MessageTypes;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.giphy.GiphyByIdTask;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.message.AdvertMessage;
import com.peltadex.android.horizoncalllibrary.message.AdvertPacket;
import com.peltadex.android.horizoncalllibrary.message.AlertMessage;
import com.peltadex.android.horizoncalllibrary.message.BinaryFile;
import com.peltadex.android.horizoncalllibrary.message.BinaryMessage;
import com.peltadex.android.horizoncalllibrary.message.CreditTransferPacket;
import com.peltadex.android.horizoncalllibrary.message.CreditUpdatePacket;
import com.peltadex.android.horizoncalllibrary.message.DurationPacket;
import com.peltadex.android.horizoncalllibrary.message.EmailFromField;
import com.peltadex.android.horizoncalllibrary.message.EmailSubjectField;
import com.peltadex.android.horizoncalllibrary.message.EncryptedMessage;
import com.peltadex.android.horizoncalllibrary.message.EncryptionKeyField;
import com.peltadex.android.horizoncalllibrary.message.ExtendedTextMessage;
import com.peltadex.android.horizoncalllibrary.message.FileNameField;
import com.peltadex.android.horizoncalllibrary.message.FromNameField;
import com.peltadex.android.horizoncalllibrary.message.FromUserField;
import com.peltadex.android.horizoncalllibrary.message.GiphyField;
import com.peltadex.android.horizoncalllibrary.message.GiphyMessage;
import com.peltadex.android.horizoncalllibrary.message.GpsCoordsField;
import com.peltadex.android.horizoncalllibrary.message.GpsCoordsMessage;
import com.peltadex.android.horizoncalllibrary.message.GroupDetailsMessage;
import com.peltadex.android.horizoncalllibrary.message.GroupManagementField;
import com.peltadex.android.horizoncalllibrary.message.GroupManagementMessage;
import com.peltadex.android.horizoncalllibrary.message.ImageFileMessage;
import com.peltadex.android.horizoncalllibrary.message.IncomingCallMessage;
import com.peltadex.android.horizoncalllibrary.message.IncomingCallPayload;
import com.peltadex.android.horizoncalllibrary.message.DisplayMessage;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message.Mp4Media;
import com.peltadex.android.horizoncalllibrary.message.JpegMedia;
import com.peltadex.android.horizoncalllibrary.message.PngMedia;
import com.peltadex.android.horizoncalllibrary.message.MetaDataMessage;
import com.peltadex.android.horizoncalllibrary.message.MetaDataPayload;
import com.peltadex.android.horizoncalllibrary.message.NewItemPayload;
import com.peltadex.android.horizoncalllibrary.message.NewJoinerPayload;
import com.peltadex.android.horizoncalllibrary.message.ProgressMediaPayload;
import com.peltadex.android.horizoncalllibrary.message.RecallMessage;
import com.peltadex.android.horizoncalllibrary.message.RecallMessagePayload;
import com.peltadex.android.horizoncalllibrary.message.ScreenshotElement;
import com.peltadex.android.horizoncalllibrary.message.ScreenshotMessage;
import com.peltadex.android.horizoncalllibrary.message.StickerElement;
import com.peltadex.android.horizoncalllibrary.message.StickerMessage;
import com.peltadex.android.horizoncalllibrary.message.TextElement;
import com.peltadex.android.horizoncalllibrary.message.TextMessage;
import com.peltadex.android.horizoncalllibrary.message.TextFileMessage;
import com.peltadex.android.horizoncalllibrary.message.TimeToLiveElement;
import com.peltadex.android.horizoncalllibrary.message.TimedCallMessage;
import com.peltadex.android.horizoncalllibrary.message.TypingOrSeenElement;
import com.peltadex.android.horizoncalllibrary.message.TypingOrSeenMessage;
import com.peltadex.android.horizoncalllibrary.message.VideoFileMessage;
import com.peltadex.android.horizoncalllibrary.message.VoiceMailFile;
import com.peltadex.android.horizoncalllibrary.message.VoiceMailMessage;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.ListEntry;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageEnvelope {
	
	/**
	 * Tag passed to Session.logError for every failure that createMessage logs.
	 */
	private static final String logTag = MessageEnvelope.class.getName();
	
	/**
	 * Segments in frame order; findSegment and hasSegment always act on the first segment of a
	 * given type.
	 */
	protected List<Packet> segments;
	/**
	 * The encoded frame. The parsing constructor keeps the caller's array itself rather than a
	 * copy of it.
	 */
	private byte[] rawBytes;
	/**
	 * Set by the constructors, but the email branch of createMessage replaces it with the message
	 * prefix.
	 */
	private String threadId;
	/**
	 * The parsing constructor sets this to an empty string, and the building constructor leaves it
	 * null. It is only read by the group details branch, so setSenderName must run before
	 * createMessage for that name to be used.
	 */
	private String senderName;
	/**
	 * Only the building constructor computes this; for parsed envelopes it stays 0.
	 */
	private int totalLength;
	/**
	 * Passed to the media and voicemail classes and used to pick the inbox directory for
	 * voicemail.
	 */
	private boolean outgoing = false;
	 
	
	
	/**
	 * Keyed by the envelope type byte; the value is added to each declared segment length to get
	 * the number of bytes read. Under type 0 a declared length of 20 reads 15 bytes, and under
	 * type 2 it reads exactly 20.
	 */
	@SuppressLint("UseSparseArrays")
	private static final Map<Byte, Integer> typeOffsets;
	
	static {
		// per envelope type, adjustment applied to the segment length when reading
		Map<Byte, Integer> offsets = new HashMap<Byte, Integer>();
		// Under type 0, declared lengths below 5 give a negative array size, which new byte[]
		// rejects with NegativeArraySizeException.
		offsets.put((byte) 0, -5);			
		offsets.put((byte) 2, 0);			
		// Only types 0 and 2 have entries, and the parser only looks up those two types.
		typeOffsets = Collections.unmodifiableMap(offsets);		
	}
	
	/**
	 * Builds an outgoing frame from segments. The list is copied, so later changes to the caller's
	 * list do not alter this envelope, although the Packet objects are shared.
	 */
	public MessageEnvelope(String threadId, List<Packet> segments, boolean outgoing) {
		this.segments = new ArrayList<Packet>(segments);
		this.threadId = threadId;
		this.outgoing = outgoing;
		

		// Two header bytes, then 1 type byte plus 4 length bytes plus the data for each segment.
		// Segments of 3 and 10 bytes give 2 + 8 + 15 = 25.
		totalLength = 2;
		Iterator<Packet> i = segments.iterator();  
		
		while (i.hasNext()) {
			Packet payload = i.next();
			totalLength	+= (1 + 4 + payload.getData().length);

		}	
		
		rawBytes = new byte[totalLength];
		
		ByteBuffer bb = ByteBuffer.wrap(rawBytes);
		// Little-endian order must match the parsing constructor, which reads lengths with the
		// same order.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		// Type 2 maps to offset 0 in typeOffsets, so a frame built here parses back to the same
		// segment lengths.
		bb.put((byte) 2);
		// The count is cast to a signed byte. Above 127 it reads back as negative, and the parsing
		// loop then reads no segments.
		bb.put((byte)segments.size());
		
		// A second pass in the same order as the sizing pass, so the writes fill rawBytes exactly
		// with no slack.
		i = segments.iterator();
		while (i.hasNext()) {
			Packet payload = i.next();
			bb.put(payload.getType());
			bb.putInt(payload.getData().length);
			bb.put(payload.getData());
		}		
		
	}
	
	/**
	 * Parses a received frame. Malformed input can throw BufferUnderflowException from the reads
	 * below.
	 */
	public MessageEnvelope(String threadId, byte[] bytes, boolean outgoing) {
		this.rawBytes = bytes;	
		this.threadId = threadId;
		this.senderName = "";
		byte type;		
		
		ByteBuffer bb = ByteBuffer.wrap(this.rawBytes);
		bb.order(ByteOrder.LITTLE_ENDIAN);	

		this.outgoing = outgoing;
		
		// First byte is the envelope type and selects the length adjustment. The second byte is
		// the segment count.
		type = bb.get();
		
		byte count = bb.get();	
		
		// Any type other than 0 or 2 leaves segments empty. createMessage then returns null, and
		// getFirstSegmentType throws.
		if ((type == 0) 
			|| (type == 2)) {
			// The count is used as the initial capacity. A negative count byte makes the ArrayList
			// constructor throw IllegalArgumentException.
			this.segments = new ArrayList<Packet>(count);
		} else {
			this.segments = new ArrayList<Packet>(0);
			return;
		}

        // The size limit is read from user settings once per envelope and applies to the declared
        // length before adjustment.
        final int MaxUploadMessageBytes = UserSettingsStore.getInt(SettingKey.MaxUploadMessageBytes);

        for (int i = 0; i < count; i++) {
			// Once the buffer is used up, the remaining loop iterations do nothing, so a count
			// larger than the actual content ends parsing early.
			if (bb.hasRemaining()) {
                byte segmentType = bb.get();
                int segmentLength = bb.getInt();
                // Segments whose declared length exceeds the limit are left out of the list.
                if (segmentLength <= MaxUploadMessageBytes) {
                    // The array size is the offset for this envelope type plus the declared
                    // length, matching the bulk read below.
                    byte[] segmentBytes = new byte[typeOffsets.get(type) + segmentLength];

                    bb.get(segmentBytes, 0, typeOffsets.get(type) + segmentLength);
                    segments.add(new Packet(segmentType, segmentBytes));
                }
			}
		}		
	} 
	
	/**
	 * Throws IndexOutOfBoundsException when no segments were parsed.
	 */
	public int getFirstSegmentType() {
		return segments.get(0).getType();
	}
	
	/**
	 * instance is 1-based among segments of the given type: 1 gives the same result as findSegment
	 * and 2 gives the second match. Zero or negative values never match and return null. The
	 * advert branch uses instance 2 for the large image.
	 */
	public Packet getSegment(byte segmentType, int instance)
	{
		int count = 0;
		Packet rc;  
		
		for (int i = 0; i < segments.size(); i++)
		{			
			if (segments.get(i).getType() == segmentType) 
			{
				count = count + 1;
				if (count == instance)
				{
					rc = segments.get(i);
					return rc;
				}
			}
		}		
		
		return null;
		
	} 
	
	
	public void setSenderName(String val) {
		this.senderName = val;
	}
	
	/**
	 * Linear scan that stops at the first match; createMessage calls it before most findSegment
	 * lookups.
	 */
	public boolean hasSegment(byte segmentType) {
		boolean rc = false;
		
		for (Packet payload : this.segments) {
			if (payload.getType() == segmentType) {
				rc = true;
				break;
			}
		}
		
		return rc;
	}
	
	/**
	 * callId keys the conversation that every created message and Session entry belongs to. Email
	 * segments win first, then an incoming call in local mode, then an else-if chain where the
	 * first present type decides the message. The extras at the end apply to whatever rc holds.
	 * Several branches return early and skip those extras. The method returns null when no branch
	 * produces a message.
	 */
	public DisplayMessage createMessage(String callId) {
		Packet payload;
		DisplayMessage rc = null;

        // The email branch expects EmailSubject, Text and From segments as well. findSegment
        // returns null for any that are missing, and the following getData call then throws.
        if (hasSegment(MessageType.EmailFrom.getCode()))
        {
			payload = this.findSegment(MessageType.EmailFrom.getCode());
			EmailFromField email_from = new EmailFromField(payload.getData());
			payload = this.findSegment(MessageType.EmailSubject.getCode());
			EmailSubjectField email_subject = new EmailSubjectField(payload.getData());
			payload =this.findSegment(MessageType.Text.getCode());
			TextElement text_element = new TextElement(payload.getData());

			payload = this.findSegment(MessageType.From.getCode());
			FromNameField from_field = new FromNameField(payload.getData());
			ExtendedTextMessage message = new ExtendedTextMessage(email_from, email_subject, text_element, from_field);
            rc = message;
			message.setSender(from_field.toString());

			// Replaces the envelope's threadId with the prefix of the email message.
			threadId = message.getPrefix();
        }
        else if (
        	UserSettingsStore.getBoolean(SettingKey.IsLocalModeMessaging) &&
			this.hasSegment(MessageType.IncomingCall.getCode())
		)
        {
			payload = this.findSegment(MessageType.IncomingCall.getCode());
			IncomingCallPayload incomingPayload = new IncomingCallPayload(payload.getData());
			rc = new IncomingCallMessage(incomingPayload);
        }
		else
		{
			// Produces no message; it records the key id as the display name for callId. rc stays
			// null, but the extras below still run.
			if (this.hasSegment(MessageType.EncryptionKey.getCode())) {
				payload = this.findSegment(MessageType.EncryptionKey.getCode());
				EncryptionKeyField encryptionKey = new EncryptionKeyField(payload.getData());
				Session.putDisplayName(callId, String.valueOf(encryptionKey.getKeyId()));
			}
			else if (this.hasSegment(MessageType.Sticker.getCode())) {

				payload = this.findSegment(MessageType.Sticker.getCode());
				StickerElement stickerElement = new StickerElement(payload.getData());

				// The text caption is optional for stickers. If StickerMessage construction fails,
				// the error is logged and rc stays null.
				TextElement textElement = null;
				if (this.hasSegment(MessageType.Text.getCode())) {
					payload = this.findSegment(MessageType.Text.getCode());
					textElement = new TextElement(payload.getData());
				}

				try {
					rc = new StickerMessage(stickerElement, callId, textElement);
				} catch (Exception e) {
					Session.logError(logTag, "Error parsing Stickers message");
				}

			}
			else if (this.hasSegment(MessageType.Giphy.getCode())) {

				payload = this.findSegment(MessageType.Giphy.getCode());
				GiphyField giphyElement = new GiphyField(payload.getData());
				try {
					rc  = new GiphyMessage(giphyElement, callId);
					// When no preview file exists on disk yet, a GiphyByIdTask is started with the
					// Giphy URL against the MainActivity instance.
					File preview = new File(rc.getPreview());
					if (!preview.exists()) {
						(new GiphyByIdTask(MainActivity.getInstance(), giphyElement.getUrl())).execute();
					}

				} catch (Exception e) {
					Session.logError(logTag, "Error parsing Giphy message");
				}
			}
			else if (this.hasSegment(MessageType.Advert.getCode())) { //Advert Message

				// The advert branch expects Text and Duration segments to be present; the
				// voicemail segment is optional and selects the AdvertMessage constructor.
				payload = this.findSegment(MessageType.Advert.getCode());
				AdvertPacket advertPacket = new AdvertPacket(payload.getData());
				try {
					payload =this.findSegment(MessageType.Text.getCode());
					TextElement textElement = new TextElement(payload.getData());

					AdvertMessage advert;
					payload = this.findSegment(MessageType.VoiceMail.getCode());
					VoiceMailFile vmFile = null;

					if (payload != null) {
						vmFile = new VoiceMailFile(payload.getData(), MediaStorage.getInboxDir(false), outgoing);
					}

					payload = this.findSegment(MessageType.Duration.getCode());
					DurationPacket durationPacket = new DurationPacket(payload.getData());
					String logoPath;
					String imageName;

					// PNG is preferred over JPEG for the logo. The file name is "LOGO" followed by
					// the current time in milliseconds. logoPath is built even when neither image
					// is present, and in that case no file is written.
					payload = this.findSegment(MessageType.Png.getCode());
					Packet jpegpayload = this.findSegment(MessageType.Jpeg.getCode());
					imageName = "LOGO" + Calendar.getInstance().getTimeInMillis();
					logoPath = MediaStorage.getImagesDir() + imageName;
					if (payload != null) {
						MediaStorage.writeBytesToFile(MediaStorage.getImagesDir(), imageName, payload.getData());
					} else if (jpegpayload != null) {
						MediaStorage.writeBytesToFile(MediaStorage.getImagesDir(), imageName, jpegpayload.getData());
					}


					// Without voicemail, the second PNG or JPEG segment is taken as the large
					// image, found with getSegment instance 2.
					if (vmFile == null) {
						final String largeImageName = "LARGE" + Calendar.getInstance().getTimeInMillis();
						final String largeImagePath = MediaStorage.getImagesDir() + largeImageName;
						payload = this.getSegment(MessageType.Png.getCode(), 2);
						jpegpayload = this.getSegment(MessageType.Jpeg.getCode(), 2);
						if (payload != null) {
							MediaStorage.writeBytesToFile(MediaStorage.getImagesDir(), largeImageName, payload.getData());
						} else if (jpegpayload != null) {
							MediaStorage.writeBytesToFile(MediaStorage.getImagesDir(), largeImageName, jpegpayload.getData());
						}
						advert = new AdvertMessage(advertPacket, callId, textElement, durationPacket, logoPath, largeImagePath);

					} else {
						advert = new AdvertMessage(advertPacket, callId, textElement, vmFile, durationPacket, logoPath);
					}

					// The sender is set here because the return below skips the shared From
					// handling at the end of the method.
					if (this.hasSegment(MessageType.From.getCode())) {
						payload = this.findSegment(MessageType.From.getCode());
						FromNameField from_field = new FromNameField(payload.getData());
						if (from_field != null) {
							String from_name = from_field.toString();
							advert.setSender(from_name);
						}
					}

					// Returns early, so time to live, group management, credit update and new-item
					// handling never apply to adverts.
					return advert;
				} catch (IOException e) {
					Session.logError(logTag, "Error writing file when creating AdvertMessage", e);
					return rc;
				}
			} else if (this.hasSegment(MessageType.MetaData.getCode())) { //MetaDataMessage
				payload = this.findSegment(MessageType.MetaData.getCode());

				MetaDataPayload metaDataPayload = new MetaDataPayload(payload.getData());
				try {
					String imageName;
					String logoPath;
					// A positive id stores the picture as "<id>_profile_picture" with a png or jpg
					// extension. Both extensions are deleted first so only one file remains. For
					// id 42 with a PNG segment, 42_profile_picture.png and 42_profile_picture.jpg
					// are removed and then the .png is written. An id of 0 or less gives an empty
					// logoPath.
					if (metaDataPayload.getId() > 0) {
						payload = this.findSegment(MessageType.Png.getCode());
						Packet jpegpayload = this.findSegment(MessageType.Jpeg.getCode());
						final String extension = ((payload != null) ? "png" : "jpg");
						final String extension2 = ((payload != null) ? "jpg" : "png");
						imageName = String.valueOf(metaDataPayload.getId()) + "_profile_picture." + extension;
						final String imageName2 = String.valueOf(metaDataPayload.getId()) + "_profile_picture." + extension2;
						logoPath = MediaStorage.getImagesDir() + imageName;

						File file = new File(MediaStorage.getImagesDir(), imageName);
						if (file.exists()) {
							file.delete();
						}
						file = new File(MediaStorage.getImagesDir(), imageName2);
						if (file.exists()) {
							file.delete();
						}

						if (payload != null) {
							MediaStorage.writeBytesToFile(MediaStorage.getImagesDir(), imageName, payload.getData());
						} else if (jpegpayload != null) {
							MediaStorage.writeBytesToFile(MediaStorage.getImagesDir(), imageName, jpegpayload.getData());
						}
					} else {
						logoPath = "";
					}

					return new MetaDataMessage(callId, metaDataPayload, logoPath);
				} catch (IOException e) {
					Session.logError(logTag, "Error writing file when creating MetaData Message", e);
					return rc;
				}
			} else if (this.hasSegment(MessageType.ProgressMedia.getCode())) { //ProgressMediaMessage
				payload = this.findSegment(MessageType.ProgressMedia.getCode());

				ProgressMediaPayload progressMediaPayload = new ProgressMediaPayload(payload.getData());
				try {
					String imageName;
					String alertPath;
					// A blank file name skips file writing and gives an empty alertPath.
					if (StringUtils.isNotBlank(progressMediaPayload.getFileName())) {
						payload = this.findSegment(MessageType.VoiceMail.getCode());
						Packet mp3payload = this.findSegment(MessageType.Mp3.getCode());
						// If an Mp3 segment is present, it is written to
						// "<callId>_progress_media.mp3", which is also alertPath. With only a
						// VoiceMail segment, both names end in .spx, so the file written matches
						// alertPath. Old files under both names are deleted first.
						final String extension = ((mp3payload != null) ? "mp3" : "spx");
						final String extension2 = ((payload != null) ? "spx" : "mp3");
						imageName = String.valueOf(callId) + "_progress_media." + extension;
						final String imageName2 = String.valueOf(callId) + "_progress_media." + extension2;
						alertPath = MediaStorage.getInboxDir(false) + imageName;
						final String otherAlertPath = MediaStorage.getInboxDir(false) + imageName2;

						File file = new File(MediaStorage.getInboxDir(false), imageName);
						if (file.exists()) {
							file.delete();
						}
						file = new File(MediaStorage.getInboxDir(false), imageName2);
						if (file.exists()) {
							file.delete();
						}

						if (mp3payload != null) {
							MediaStorage.writeBytesToFile(MediaStorage.getInboxDir(false), imageName, mp3payload.getData());
						} else if (payload != null) {
							MediaStorage.writeBytesToFile(MediaStorage.getInboxDir(false), imageName2, payload.getData());
						}
					} else {
						alertPath = "";
					}

					AlertMessage alert = new AlertMessage(callId, progressMediaPayload, alertPath);
					return alert;
				} catch (IOException e) {
					Session.logError(logTag, "Error writing progress media file when creating MetaData Message for " + callId, e);
					return rc;
				}
			} else if (this.hasSegment(MessageType.NewJoiner.getCode())) { // Timed Call message with new joiner
				payload = this.findSegment(MessageType.NewJoiner.getCode());
				NewJoinerPayload newJoinerPayload = new NewJoinerPayload(payload.getData());

				try {
					// Any failure while reading the user extension or building the message is
					// logged, and rc (null) is returned.
					final long userExt = newJoinerPayload.getUserExt();
					return new TimedCallMessage(callId, newJoinerPayload, userExt);
				} catch (Exception e) {
					Session.logError(logTag, "Error getting new joiner user ext from segment " + callId, e);
					return rc;
				}
			} else if (this.hasSegment(MessageType.TypingOrSeen.getCode())) {
				payload = this.findSegment(MessageType.TypingOrSeen.getCode());
				TypingOrSeenElement typingOrSeen = new TypingOrSeenElement(payload.getData());
				try {
					return new TypingOrSeenMessage(String.valueOf(callId), typingOrSeen);
				} catch (Exception e) {
					Session.logError(logTag, "Error processing TypingOrSeen DM", e);
					return rc;
				}
			} else if (this.hasSegment(MessageType.Encrypted.getCode())) { // Encrypted message
				payload = this.findSegment(MessageType.Encrypted.getCode());
				new EncryptedMessage(callId, payload.getData());
				return rc;
			} else if (this.hasSegment(MessageType.Screenshot.getCode())) { // Screenshot message
				payload = this.findSegment(MessageType.Screenshot.getCode());
				ScreenshotElement screenshot = new ScreenshotElement(payload.getData());
				try {
					return new ScreenshotMessage(String.valueOf(callId), screenshot);
				} catch (Exception e) {
					Session.logError(logTag, "Error processing Screenshot DM", e);
					return rc;
				}
			} else if (this.hasSegment(MessageType.RecallMessage.getCode())) { // Recall message
				payload = this.findSegment(MessageType.RecallMessage.getCode());
				RecallMessagePayload recallMessagePayload = new RecallMessagePayload(payload.getData());
				try {
					return new RecallMessage(String.valueOf(callId), recallMessagePayload);
				} catch (Exception e) {
					Session.logError(logTag, "Error processing RecallMessage DM", e);
					return rc;
				}
			} else if (this.hasSegment(MessageType.Jpeg.getCode())) {
				// Each media branch runs only if the user account allows that segment type.
				// Otherwise rc stays null while the extras still run.
				if (CallSignaling.userAccount.isAllowed(MessageType.Jpeg.getCode())) {
					payload = this.findSegment(MessageType.Jpeg.getCode());
					JpegMedia jpeg = new JpegMedia(payload.getData(), outgoing);
					// The default caption is the bracketed default image text. A Text segment
					// replaces it with its own string.
					String text = CallUtils.wrapInBrackets(Strings.DefaultImageText);
					if (this.hasSegment(MessageType.Text.getCode())) {
						payload = this.findSegment(MessageType.Text.getCode());
						TextElement textElement = new TextElement(payload.getData());
						text = textElement.toString();
					}
					try {
						final ImageFileMessage message = new ImageFileMessage(callId, jpeg, text);
						rc = message;
					} catch (IOException e) {
						Session.logError(logTag, "Unable to write file.", e);
					}
				}
			} else if (this.hasSegment(MessageType.Png.getCode())) {
				if (CallSignaling.userAccount.isAllowed(MessageType.Png.getCode())) {
					payload = this.findSegment(MessageType.Png.getCode());
					final PngMedia png = new PngMedia(payload.getData(), outgoing);
					String text = CallUtils.wrapInBrackets(Strings.DefaultImageText);
					if (this.hasSegment(MessageType.Text.getCode())) {
						payload = this.findSegment(MessageType.Text.getCode());
						TextElement textElement = new TextElement(payload.getData());
						text = textElement.toString();
					}
					try {
						// PNG data is wrapped in a TextFileMessage, unlike JPEG, which becomes an
						// ImageFileMessage.
						final TextFileMessage message = new TextFileMessage(callId, png, text);
						rc = message;
					} catch (IOException e) {
						Session.logError(logTag, "Unable to write file.", e);
					}
				}
			} else if (this.hasSegment(MessageType.Mp4.getCode())) {
				if (CallSignaling.userAccount.isAllowed(MessageType.Mp4.getCode())) {
					payload = this.findSegment(MessageType.Mp4.getCode());
					Mp4Media mp4 = new Mp4Media(payload.getData(), outgoing);
					String text = CallUtils.wrapInBrackets(Strings.DefaultVideoText);
					if (this.hasSegment(MessageType.Text.getCode())) {
						payload = this.findSegment(MessageType.Text.getCode());
						TextElement textElement = new TextElement(payload.getData());
						text = textElement.toString();
					}
					try {
						final VideoFileMessage message = new VideoFileMessage(callId, mp4, text);
						rc = message;
					} catch (IOException e) {
						Session.logError(logTag, "Unable to write file.", e);
					}
				}
			} else if (this.hasSegment(MessageType.Text.getCode())) {
				payload = this.findSegment(MessageType.Text.getCode());
				TextElement text_element = new TextElement(payload.getData());
				final TextMessage text_message = new TextMessage(callId, text_element.toString());
				// When a CreditTransfer segment accompanies the text, the method returns rc, which
				// is still null, instead of the text message, and skips the shared extras.
				if (this.hasSegment(MessageType.CreditTransfer.getCode())) {
					payload = this.findSegment(MessageType.CreditTransfer.getCode());
					CreditTransferPacket creditTransferPacket = new CreditTransferPacket(payload.getData());
					float amount = creditTransferPacket.getAmount();
					float credit = CallSignaling.userAccount.getBalance() * 100;
					credit += amount;
					return rc;
				}
				rc = text_message;
			} else if (this.hasSegment(MessageType.VoiceMail.getCode())) {
				payload = this.findSegment(MessageType.VoiceMail.getCode());

				// The inbox directory depends on whether the envelope is outgoing. The Duration
				// segment is optional and selects the VoiceMailMessage constructor.
				VoiceMailFile vmFile = new VoiceMailFile(payload.getData(), MediaStorage.getInboxDir(this.outgoing), this.outgoing);
				try {
					DurationPacket durationPacket = null;
					if (this.hasSegment(MessageType.Duration.getCode())) {
						payload = this.findSegment(MessageType.Duration.getCode());

						durationPacket = new DurationPacket(payload.getData());
					}

					VoiceMailMessage voiceMailMessage;
					if (durationPacket != null) {
						voiceMailMessage = new VoiceMailMessage(callId, vmFile, durationPacket);
					} else {
						voiceMailMessage = new VoiceMailMessage(callId, vmFile);
					}
					rc = voiceMailMessage;
				} catch (IOException e) {
					Session.logError(logTag, "Error writing file when creating DataFileMessageType", e);
					return rc;
				}
			} else if (this.hasSegment(MessageType.Binary.getCode())) {
				if (CallSignaling.userAccount.isAllowed(MessageType.Binary.getCode())) {

					FileNameField fileNameField = null;
					if (this.hasSegment(MessageType.FileName.getCode())) {
						payload = this.findSegment(MessageType.FileName.getCode());

						fileNameField = new FileNameField(payload.getData());
					}

					// A binary message needs a FileName segment; without one rc stays null.
					if (fileNameField != null) //if the file name is present
					{
						// getName keeps only the last path element, so "docs/a.pdf" becomes
						// "a.pdf". Empty names and "." or ".." are rejected, and no file is
						// created for them.
						String fileName = new File(fileNameField.toString()).getName();
						if (StringUtils.isNotEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
							payload = this.findSegment(MessageType.Binary.getCode());
							BinaryFile binaryFile = new BinaryFile(payload.getData(), fileName, this.outgoing);
							try {
								BinaryMessage binaryMessage = new BinaryMessage(callId, binaryFile);
								rc = binaryMessage;
							} catch (IOException e) {
								Session.logError(logTag, "Unable to write binary file", e);
							}
						}
					}
				}
			} else if (this.hasSegment(MessageType.GpsCoords.getCode())) { //GpsCoordsField
				payload = this.findSegment(MessageType.GpsCoords.getCode());

				GpsCoordsField gpsCoords = new GpsCoordsField(payload.getData());
				GpsCoordsMessage gpsCoordsMessage = new GpsCoordsMessage(callId, gpsCoords);
				rc = gpsCoordsMessage;
			} else if (this.hasSegment(MessageType.GroupDetails.getCode())) {

				payload = this.findSegment(MessageType.GroupDetails.getCode());

				FromUserField from_user_field = new FromUserField(payload.getData());
				// senderName must already be set through setSenderName; otherwise it is "" for
				// parsed envelopes.
				GroupDetailsMessage groupDetailsMessage = new GroupDetailsMessage(callId, from_user_field.toString(), threadId, senderName);
				rc = groupDetailsMessage;

				// Details are separated by ';'. The fourth field, when present, holds the member
				// permissions that GroupRequestType.parsePermissions turns into a map of user id
				// to capability flags.
				String[] details = groupDetailsMessage.getDetails().split(";");

				if (details.length > 3) {
					Map<Long, Integer> groupMembers = GroupRequestType.parsePermissions(details[3]);
					List<ListEntry> memberList = new ArrayList<>(groupMembers.keySet().size());
					for (long userId : groupMembers.keySet() ) {
						final int capabilityFlags = groupMembers.get(userId);
						// Members without non-admin flags get a plain entry. The group owner is
						// tagged MessageTypes.Start, and other flagged members are tagged
						// MessageTypes.Data.
						if (!CapabilityFlags.hasNonAdminFlags(capabilityFlags)) {
							memberList.add(new ListEntry(String.valueOf(userId)));
						} else {
							if (CapabilityFlags.isGroupOwner(capabilityFlags)) {
								memberList.add(new ListEntry(String.valueOf(userId), MessageTypes.Start));
							} else {
								memberList.add(new ListEntry(String.valueOf(userId), MessageTypes.Data));
							}
						}
					}
					MessagesActivity.setPendingContacts(callId, memberList);
				}
			}
		
			// Runs after the chain for every branch that did not return early. A positive member
			// count stores the sorted members as pending contacts. A type of 2 with no members
			// replaces rc with an invite message and skips the remaining extras.
			if (this.hasSegment(MessageType.GroupManagement.getCode())) {
				payload = this.findSegment(MessageType.GroupManagement.getCode());
				GroupManagementField groupManagementField = new GroupManagementField(payload.getData());
				if (groupManagementField.getCount() > 0 ) {
					MessagesActivity.setPendingContacts(callId, groupManagementField.getSortedMembers());
				} else if (groupManagementField.getType() == 2 ) { // Invitation to group members
					return new GroupManagementMessage(callId, "[Invite]");
				}
			}		
			
			// The time to live is stored through setStatus on rc, and only when a message was
			// produced.
			if (this.hasSegment(MessageType.TimeToLive.getCode())) {
				
				payload = this.findSegment(MessageType.TimeToLive.getCode());
				
				TimeToLiveElement ttl = new TimeToLiveElement(payload.getData());
				
				if (ttl != null)
				{
					int time_to_live = ttl.getTimeToLive(); 
					if (rc != null) rc.setStatus(time_to_live);
				}
				
			}	
			
			// The From name becomes the sender of whichever message the chain produced.
			if (this.hasSegment(MessageType.From.getCode())) {
				
				payload = this.findSegment(MessageType.From.getCode());
				
				FromNameField from_field = new FromNameField(payload.getData());
				if (from_field != null)
				{
					String from_name = from_field.toString(); 
					if (rc != null) rc.setSender(from_name);
				}
				
			}	
			
			// The packet contents are not read; its presence only triggers a settings screen
			// refresh. Any exception from the refresh is logged and does not stop the method.
			if (this.hasSegment(MessageType.CreditUpdate.getCode())) {
				
				payload = this.findSegment(MessageType.CreditUpdate.getCode());
				
				CreditUpdatePacket credit_update_packet = new CreditUpdatePacket(payload.getData());
				if (credit_update_packet != null)
				{
					try {
						SettingsFragment.refreshScreen();
					} catch (Exception e) {
						Session.logError(logTag, "Credit Update failed:", e);
					}
				}
				
			}	
		
			// The new item is always inserted as a Session highlight. A native notification
			// appears only when the item has a non-empty name. The UI update is posted to the main
			// thread only while a MainActivity instance exists.
			if (this.hasSegment(MessageType.NewItem.getCode())) {
				

				payload = this.findSegment(MessageType.NewItem.getCode());
				NewItemPayload newItemPayload = new NewItemPayload(payload.getData());
				Session.insertNewHighlight(newItemPayload);	

				if( newItemPayload.getName() != null && newItemPayload.getName().length() > 0) {
					CallNotifications.showNativeNotification(Session.appContext, String.valueOf(newItemPayload.getItemType()), newItemPayload.getName());
				}

				try {
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().runOnUiThread(new NavigationRunnable(this, newItemPayload));
					}
				} catch (ExceptionInInitializerError e) {
					Session.logError(logTag, "Failed to refresh UI after downloading New Item DM " + e);
				} catch (RuntimeException e) {
					Session.logError(logTag, "Failed to refresh UI after downloading New Item DM " + e);
				} catch (Exception e) {
					Session.logError(logTag, "Failed to refresh UI after downloading New Item DM " + e);
				}

			}	
		}
		
		return rc;
	}
	
	
	/**
	 * Returns the first segment of the type, or null when none exists. Callers that skip
	 * hasSegment must handle that null.
	 */
	public Packet findSegment(byte segmentType)
	{	
		Packet rc;
		
		for (int i = 0; i < segments.size(); i++)
		{			
			if (segments.get(i).getType() == segmentType) 
			{
				rc = segments.get(i);
				return rc;
			}
		}		
		
		return null;
		
	} 
	
	/**
	 * Returns the internal array, so changes made by the caller alter this envelope's frame.
	 */
	public byte[] getRawBytes() {
		return rawBytes;
	}

	/**
	 * Zero for envelopes made by the parsing constructor.
	 */
	public int getTotalLength() {
		return totalLength;
	};	
	
	/**
	 * Joins segment type names with a trailing '|' after each, for example "Text|From|". An empty
	 * segment list gives an empty string.
	 */
	@Override
	public String toString()
	{
		String rc = "";
		Iterator<Packet> i = this.segments.iterator();
		Packet payload;
		
		while (i.hasNext())
		{
			payload = i.next();
			rc = rc + payload.getTypeName() + "|";
		}
		
		return rc;
	};
	

}
