/*
 * Builds one outgoing data message and sends it as a background task. uploadMessage chooses a main
 * data block according to messageType, then collects extra Packet payloads: receipt flags,
 * carbon-copy number, duration, captions, group details, time to live, profile-picture request and
 * caller id. It puts the main packet first, wraps the list in a MessageEnvelope and sends it by
 * one of three routes: the server, a local MessageBroker, or a direct task. The result is an
 * integer status code, and TypingOrSeen messages are turned into OK on several failure paths. The
 * setters only take effect when called before the task runs, because uploadMessage reads those
 * fields once.
 */
package com.peltadex.android.horizoncalllibrary.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.CallerIdDisplay;
import com.peltadex.android.horizoncalllibrary.DatedEntry;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.layout.ImageLoadTask;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message.ReceiptType;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;
import com.peltadex.android.horizoncalllibrary.node.NodeResponse;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.SecureChatRequest;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;
import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.voicemail.CallState;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

public class DataMessageUploader extends AbstractMessageUploader<Void, Void, Integer> {

	private static final String TAG = DataMessageUploader.class.getName();
	/**
	 * Read only by the MetaData branch, where it picks JPEG or PNG compression for the thumbnail
	 * and becomes that thumbnail packet's type code.
	 */
	protected byte mediaType;
	/**
	 * typingBytes encodes this as a single byte, 1 for true and 0 for false.
	 */
	private boolean typing;
	/**
	 * recallBytes writes this as 8 little-endian bytes for a RecallMessage.
	 */
	protected long recallId;
	/**
	 * Sent as a Duration payload for Text, Sms and EmailTo when above zero. It is the fallback
	 * duration for a VoiceMailGreeting and the trailing int in userExtBytes.
	 */
	protected int duration = 0;
	/**
	 * Starts as the main block's length and is replaced by the length of the file at messageText
	 * for every type except Sticker. uploadMessage then compares it against the
	 * MaxUploadMessageBytes setting.
	 */
	private long dataSize = 0;
	/**
	 * The part before the ';' in the "senderId;groupName" group-details text.
	 */
	private long senderId;
	// Sent as the From payload when set; nothing in the tree sets it, so no From payload is sent.
	private String sender;
	/**
	 * When non-empty, every message type except GroupDetails gets an extra GroupDetails packet.
	 */
	private String groupName;
	/**
	 * Its bytes are the main block of a Giphy message, so it must be set before such a message is
	 * uploaded.
	 */
	private String giphyUrl;
	/**
	 * Sent as the EmailSubject payload. Its byte count counts toward textLength when the email
	 * path is taken.
	 */
	private String emailSubject = "";
	/**
	 * A non-empty value turns a Text, Sms or EmailTo message into EmailTo. The gate in
	 * uploadMessage also uses it as a lookup key into Session.systemContactNames.
	 */
	private String emailBody = "";
	/**
	 * Must be set before a Sticker message is uploaded, because stickerBytes dereferences it.
	 */
	private StickerItem stickerData;
	/**
	 * Forms the first 8 bytes of the friendly-name and progress-media blocks. A value above zero
	 * also triggers Session.databaseName after sending.
	 */
	private long timestamp;

	public DataMessageUploader(Activity activity, long messageBrokerID,
			MessageRecord message, long dbId, boolean active, int attempts) {
		super(activity, messageBrokerID, message, dbId, active, attempts);
	}

	public DataMessageUploader(Activity parentActivity, long messageBrokerID,
			String messageText, String data, byte messageType, String timestamp,
			String recipient, long dbId, boolean active, int attemptsToSend) {
		super(parentActivity, messageBrokerID, messageText, data, messageType,
				timestamp, recipient, dbId, active, attemptsToSend);

	}

	/**
	 * Decodes in two passes. The first pass reads only the image bounds. The loop then doubles
	 * scale while both sides halved at the next scale stay at least size, giving the largest
	 * power-of-two sample size that keeps both sides at or above size. Example: 4000x3000 with
	 * size 320 goes through scale 2, 4 and 8, then stops because 4000/8/2 = 250 is below 320, so
	 * decoding yields about 500x375.
	 */
	public static Bitmap loadScaledBitmap(String fileLocation, int size) {
		try {
			Bitmap yourBitmap;
			File imageFile = new File(fileLocation);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(imageFile), null, o);
			int scale = 1;
			while (o.outWidth / scale / 2 >= size
					&& o.outHeight / scale / 2 >= size) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			yourBitmap = BitmapFactory.decodeStream(new FileInputStream(
					imageFile), null, o2);

			if (yourBitmap != null) {
				// Only the ".png" suffix decides this, and PNG paths skip the EXIF rotation step.
				Boolean isPng = fileLocation.endsWith(".png");

				if (!isPng) {

					try {
						ExifInterface exif = new ExifInterface(fileLocation);
						int orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, 1);
						// Orientation values other than 90, 180 and 270 (for example mirrored
						// ones) leave the matrix unrotated.
						if (orientation != ExifInterface.ORIENTATION_NORMAL) {
							Matrix matrix = new Matrix();
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								matrix.postRotate(90);
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								matrix.postRotate(180);
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								matrix.postRotate(270);
								break;
							}

							yourBitmap = Bitmap.createBitmap(yourBitmap, 0, 0,
									yourBitmap.getWidth(),
									yourBitmap.getHeight(), matrix, true);
						}
					} catch (OutOfMemoryError ex) {
						// Running out of memory while rotating is logged, and the scaled but
						// unrotated bitmap is returned.
						MediaStorage.logThrowable(TAG,
								"Unable to rotate, out of memory", ex);
					}

				}

			}

			return yourBitmap;
		} catch (FileNotFoundException ex) {
			Session.logError(TAG, "File Not Found", ex);
		} catch (IOException ex) {
			Session.logError(TAG, "File Not Found", ex);
		}

		// Reached when the file is missing or unreadable. Callers check for null.
		return null;
	}

	/**
	 * Adds a MetaDataRequest packet asking for picture and friendly name. It does so only when all
	 * of these hold: the recipient parses to a positive number, the account allows
	 * MetaDataRequest, neither a PNG nor a JPG profile picture is cached for that number, and the
	 * message type is in the isMediaType set.
	 */
	private void addProfilePictureRequest(List<Packet> payloads) {
		long toNumber = -1;

		try {
			// A non-numeric recipient such as an email address makes the parse fail, toNumber
			// stays -1 and no request is added.
			toNumber = Long.parseLong(recipient);
		} catch (Exception e) {

		}

		if (toNumber > 0) {
			// The file names are plain concatenations of the images directory, the number and the
			// suffix, so for 123 the PNG name ends in "123_profile_picture.png".
			String pictureLocation = MediaStorage.getImagesDir() + toNumber
					+ "_profile_picture.png";
			String pictureLocationJPG = MediaStorage.getImagesDir() + toNumber
					+ "_profile_picture.jpg";
			File pictureFile = new File(pictureLocation);
			File pictureFile2 = new File(pictureLocationJPG);
			boolean canRequest = CallSignaling.userAccount
					.isAllowed(MessageType.MetaDataRequest.getCode());
			boolean pictureExists = pictureFile.exists();
			boolean pictureExists2 = pictureFile2.exists();
			boolean isTypeForMetaDataRequest = isMediaType(messageType);

			if (canRequest && !pictureExists && !pictureExists2
					&& isTypeForMetaDataRequest) {
				Packet tp = new Packet(
						MessageType.MetaDataRequest.getCode(), new byte[] { CallerIdDisplay.PictureAndFriendlyName
								.getValue() });
				payloads.add(tp);
			}
		}
	}

	/**
	 * Besides file types, the set includes Text and VoiceMail. It decides both the profile-picture
	 * request before sending and the picture display after sending.
	 */
	private boolean isMediaType(byte messageType) {
		return messageType == MessageType.Binary.getCode()
				|| messageType == MessageType.Jpeg.getCode()
				|| messageType == MessageType.Png.getCode()
				|| messageType == MessageType.Mp4.getCode()
				|| messageType == MessageType.Text.getCode()
				|| messageType == MessageType.VoiceMail.getCode();
	}

	/**
	 * Runs after sending. It starts an ImageLoadTask on the messages screen only when all of these
	 * hold: the type is in the isMediaType set, status is OK, Session does not report the
	 * recipient as loaded, and profile_picture.png exists.
	 */
	private void showProfilePicture(int status) {
		String pictureUrl = MediaStorage.getImagesDir()
				+ "/profile_picture.png";
		File pictureFile = new File(pictureUrl);

		boolean isTypeForMetaDataRequest = isMediaType(messageType);

		boolean isOk = status == ResponseStatus.OK.getCode();
		boolean isLoaded = Session.isLoaded(recipient);
		boolean pictureExists = pictureFile.exists();

		if (isTypeForMetaDataRequest && isOk && !isLoaded && pictureExists) {
			ImageLoadTask imageLoader;
			// requireNonNull throws when no messages screen instance exists. Inside uploadMessage
			// that exception is caught by the general handler, which logs it and keeps the status
			// already obtained.
			Activity activity = Objects
					.requireNonNull(MessagesActivity.instance);
			imageLoader = new ImageLoadTask(
					activity, MessagesActivity.instance, pictureUrl,
					false, false, false);
			imageLoader.executeSafely(new String[0]);
		}
	}

	/**
	 * Only non-email recipients are considered. NodeProtocol picks a caller-id number, which is
	 * packed as an 8-byte little-endian long when it is non-blank and canSendCallerId allows it.
	 */
	private void addCallerId(List<Packet> payloads) {
		if (ViewContactActivity.isNotValidEmail(recipient)) {
			NodeProtocol protocol = new NodeProtocol();
			// This throws NumberFormatException on a non-numeric recipient. uploadMessage has
			// already parsed the same string under the same email check, so such a recipient fails
			// there first.
			long number = Long.valueOf(recipient);
			String callerIdNumber = protocol.pickCallerId(number);

			if (StringUtils.isNotBlank(callerIdNumber)
					&& canSendCallerId(messageType)) {
				ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / 8);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				buffer.putLong(Long.valueOf(callerIdNumber));
				byte[] bytes = buffer.array();
				Packet callerIdPayload = new Packet(
						MessageType.CallerId.getCode(), bytes);
				payloads.add(callerIdPayload);
			}
		}
	}

	/**
	 * True when the account allows CallerId and the type is not Sms, EmailTo or RecallMessage.
	 */
	private boolean canSendCallerId(byte messageType) {
		boolean sendCallerId = CallSignaling.userAccount
				.isAllowed(MessageType.CallerId.getCode());
		boolean requested = messageType == MessageType.Sms.getCode()
				|| messageType == MessageType.EmailTo.getCode()
				|| messageType == MessageType.RecallMessage.getCode();
		sendCallerId = sendCallerId && !requested;

		return sendCallerId;
	}

	/**
	 * Layout, little-endian: 8-byte timestamp, 4-byte byte count, then the name bytes. A blank or
	 * missing name gives 12 bytes. The name "Ann" gives 8 + 4 + 3 = 15 bytes.
	 */
	private byte[] friendlyNameBytes() {
		String name = UserSettingsStore
				.getString(SettingKey.FriendlyName);
		if (StringUtils.isBlank(name)) {
			name = "";
		}

		ByteBuffer buffer;
		byte[] bytes = name.getBytes();
		buffer = ByteBuffer.allocate(8 + 4 + bytes.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(timestamp);
		buffer.putInt(bytes.length);
		buffer.put(bytes);

		return buffer.array();
	}

	/**
	 * Same layout as friendlyNameBytes, but carries messageText, with "progress_media.spx" when
	 * that text is blank.
	 */
	private byte[] progressMediaBytes() {
		String text = messageText;

		if (StringUtils.isBlank(text)) {
			text = "progress_media.spx";
		}

		ByteBuffer buffer;
		byte[] bytes = text.getBytes();
		buffer = ByteBuffer.allocate(8 + 4 + bytes.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(timestamp);
		buffer.putInt(bytes.length);
		buffer.put(bytes);

		return buffer.array();
	}

	private byte[] typingBytes() {
		if (typing) {
			return new byte[] { (byte) 1 };
		} else {
			return new byte[] { (byte) 0 };
		}
	}

	/**
	 * Always a single zero byte, independent of any field.
	 */
	private byte[] screenshotBytes() {
		return new byte[] { (byte) 0 };
	}

	/**
	 * Long.SIZE / Byte.SIZE is 8, so exactly one little-endian long fits.
	 */
	private byte[] recallBytes() {
		ByteBuffer buffer = ByteBuffer
				.allocate(Long.SIZE / Byte.SIZE);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(recallId);

		return buffer.array();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setStickerData(StickerItem sticker) {
		this.stickerData = sticker;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Forwards to the Void varargs overload. The cast succeeds only when the runtime array really
	 * is a Void[] or is null.
	 */
	@Override
	@SuppressLint("NewApi")
	public void executeOnPool(Object[] params) {
		executeOnPool((Void[]) params);
	}

	@SuppressLint("NewApi")
	public void executeOnPool(Void... params) {
		// From Honeycomb on, the task runs on the shared thread pool so several uploads can
		// proceed concurrently. Older platforms use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			super.execute(params);
		}
	}

	/**
	 * Joins senderId and groupName with ';'. For example 42 and "Team" give "42;Team".
	 */
	protected byte[] groupDetailsBytes() {
		String groupDetails = senderId + ";" + groupName;
		return groupDetails.getBytes();
	}

	/**
	 * messageText is the image path here. The image is scaled so both sides stay at least 320,
	 * then compressed at quality 80. Null comes back when loadScaledBitmap fails, which later
	 * gives status 6. PNG compression ignores the quality value.
	 */
	protected byte[] thumbnailBytes(Bitmap.CompressFormat format) {
		final int thumbnailsize = 320;
		byte result[] = null;
		Bitmap bitmap = loadScaledBitmap(messageText, thumbnailsize);

		if (bitmap != null) {

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			int quality = 80;
			bitmap.compress(format, quality, stream);
			result = stream.toByteArray();
		}

		return result;
	}

	/**
	 * Steps: resolve the recipient, prime keys when using the server, check connectivity and
	 * permission, build the main block and extra packets by type, check the size limit, add the
	 * shared packets, send, and fold TypingOrSeen failures into OK. Early returns give OK, -2, -7,
	 * 6 or maxBytesErrorCode as traced below.
	 */
	protected Integer uploadMessage(Void... params) {
		byte[] dataBytes = null;
		Integer result = null;
		// -2 means no send result has been obtained yet. The catch block and the final check test
		// for this value before turning a TypingOrSeen into OK.
		byte status = -2;
		long textLength = 0;

		try {

			try {

				long userExt = 0;
				long nr = 0;
				// For a numeric recipient, userExt comes from the Session.userName lookup and nr
				// is the raw number. For an email recipient both stay 0.
				if (ViewContactActivity.isNotValidEmail(this.recipient)) {
					userExt = Long.parseLong(Session.userName(recipient));
					nr = Long.valueOf(this.recipient);
				} else {
					userExt = 0L;
				}

				// On the server route, an uncached recipient name triggers a SecureChatRequest. A
				// cached name with no stored messages triggers a key request through CipherUtils
				// built from both user extensions and the name.
				if (shouldUseServer()) {
					if (Session.getCachedName(recipient) == null) {
						new SecureChatRequest(activityRef.get(), nr)
								.send();
					} else if (Session.getMessagesForNumber(recipient) == null) {
						String addresseeName = Session.getCachedName(recipient);
						String myUserExt = String
								.valueOf(UserSettingsStore
										.getLong(SettingKey.UserExt));
						String addresseeUserExt = String.valueOf(nr);
						CipherUtils cu = new CipherUtils(myUserExt, addresseeUserExt,
								addresseeName);
						cu.requestKey(false);
					}
				}

				// Offline: TypingOrSeen reports OK, and every other type returns the initial -2.
				if (!Session.isNetworkConnected()) {
					if (messageType == MessageType.TypingOrSeen.getCode())
						status = ResponseStatus.OK.getCode();
					return (int) status;

				}

				// Sending proceeds when the contact map is null, when it contains emailBody as a
				// key, or when the account allows this type. Otherwise the method returns OK
				// without sending anything.
				if ((Session.systemContactNames == null || Session.systemContactNames
						.containsKey(emailBody))
						|| CallSignaling.userAccount
								.isAllowed(messageType)) {

					// While Session.isInitialized() is true, every type except TypingOrSeen and
					// GroupDetails stops here with -7.
					if (messageType != MessageType.TypingOrSeen.getCode()) {
						if (Session.isInitialized()
								&& messageType != MessageType.GroupDetails
										.getCode())
							return -7;
					}
					// The final order is the main packet (inserted at index 0 later), the optional
					// From packet, the branch packets, TimeToLive, GroupDetails, MetaDataRequest
					// and CallerId.
					List<Packet> payloads = new ArrayList<>();

					if (StringUtils.isNotEmpty(this.sender)) {
						Packet tp = new Packet(
								MessageType.From.getCode(),
								this.sender.getBytes());
						payloads.add(tp);
					}

					if (messageType == MessageType.ProgressMedia.getCode()) {
						dataBytes = progressMediaBytes();

						try {
							File file = new File(messageText);
							// The whole file is read in one piece, with its length cast to int. A
							// ".mp3" path is tagged Mp3 and anything else is tagged VoiceMail.
							byte[] chunk = new byte[(int) file.length()];
							DataInputStream in = new DataInputStream(new FileInputStream(
									file));
							in.readFully(chunk);
							in.close();
							byte messagetype = 0;
							if (messageText.endsWith(".mp3")) {
								messagetype = MessageType.Mp3.getCode();
							} else {
								messagetype = MessageType.VoiceMail
										.getCode();
							}
							Packet tp = new Packet(messagetype,
									chunk);
							payloads.add(tp);
						} catch (Exception e) {
							Session.logError(
									TAG,
									"Error reading progress media file to a byte array to add to the data message: "
											+ messageText
											+ ", will return ok to supress any error messages",
									e);
							// Any failure reading the progress file is reported as OK, so the
							// caller sees no error.
							return (int) ResponseStatus.OK.getCode();
						}
					} else if (messageType == MessageType.Sticker.getCode()) {
						// Main block is the sticker id. The extras are an Ack|ReadReceipt receipt,
						// the message body as Text (empty bytes when empty) and a carbon copy.
						dataBytes = stickerBytes();
						Packet tpReceipt = new Packet(
								MessageType.Receipt.getCode(), CallUtils
										.intToBytes(ReceiptType.Ack.getValue()
												| ReceiptType.ReadReceipt
														.getValue()));
						payloads.add(tpReceipt);
						Packet tp = new Packet(
								MessageType.Text.getCode(),
								StringUtils.isEmpty(this.messageBody) ? "".getBytes()
										: messageBody.getBytes());
						payloads.add(tp);
						// Carbon-copy rule, shared by the branches below: when userExt is a hidden
						// number, the sender's own UserExt is sent big-endian. Otherwise the
						// recipient's userExt is sent through CallUtils.longToBytes.
						boolean isPrivateNr = DbMessageWithTtl
								.isHiddenNumber(String.valueOf(userExt));
						long nrToSend = isPrivateNr ? UserSettingsStore
								.getLong(SettingKey.UserExt)
								: userExt;
						tp = new Packet(MessageType.CarbonCopy.getCode(),
								isPrivateNr ? CallUtils
										.longToBytesBigEndian(nrToSend)
										: CallUtils.longToBytes(nrToSend));
						payloads.add(tp);
					} else if (messageType == MessageType.MetaData.getCode()) {

						// Main block is the friendly-name record. A 150-pixel thumbnail of
						// messageText follows at quality 100, tagged with mediaType, then a carbon
						// copy.
						dataBytes = friendlyNameBytes();

						Bitmap thumbnail = loadScaledBitmap(messageText, 150);
						Bitmap.CompressFormat format = mediaType == MessageType.Jpeg
								.getCode() ? Bitmap.CompressFormat.JPEG
								: Bitmap.CompressFormat.PNG;
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						int quality = 100;
						thumbnail.compress(format, quality, stream);
						byte[] thumbnailBytes = stream.toByteArray();
						Packet tp = new Packet(mediaType,
								thumbnailBytes);
						payloads.add(tp);

						boolean isPrivateNr = DbMessageWithTtl
								.isHiddenNumber(String.valueOf(userExt));
						long nrToSend = isPrivateNr ? UserSettingsStore
								.getLong(SettingKey.UserExt)
								: userExt;
						tp = new Packet(MessageType.CarbonCopy.getCode(),
								isPrivateNr ? CallUtils
										.longToBytesBigEndian(nrToSend)
										: CallUtils.longToBytes(nrToSend));
						payloads.add(tp);
					} else if (messageType == MessageType.TypingOrSeen.getCode()) {
						// Only the one-byte flag is sent. No receipt or carbon copy is added.
						dataBytes = typingBytes();
					} else if (messageType == MessageType.Screenshot.getCode()) {
						dataBytes = screenshotBytes();
					} else if (messageType == MessageType.RecallMessage
							.getCode()) {
						dataBytes = recallBytes();

					} else if (messageType == MessageType.Text.getCode()
							|| messageType == MessageType.Sms.getCode()
							|| messageType == MessageType.EmailTo.getCode()) {
						// An empty emailBody keeps the plain-text path. Any other value sends the
						// message as an email instead.
						if (StringUtils.isEmpty(emailBody)) {
							dataBytes = textBytes();

							// A Duration payload is added only for a positive duration.
							if (duration > 0) {
								byte[] stringDurationBytes;
								stringDurationBytes = CallUtils
										.intToBytes(duration);
								Packet durationPayload = new Packet(
										MessageType.Duration.getCode(),
										stringDurationBytes);
								payloads.add(durationPayload);
							}
							Packet tpReceipt = new Packet(
									MessageType.Receipt.getCode(),
									CallUtils.intToBytes(ReceiptType.Ack
											.getValue()
											| ReceiptType.ReadReceipt
													.getValue()));
							payloads.add(tpReceipt);
							boolean isPrivateNr = DbMessageWithTtl
									.isHiddenNumber(String.valueOf(userExt));
							long nrToSend = isPrivateNr ? UserSettingsStore
									.getLong(SettingKey.UserExt)
									: userExt;
							Packet tp = new Packet(
									MessageType.CarbonCopy.getCode(),
									isPrivateNr ? CallUtils
											.longToBytesBigEndian(nrToSend)
											: CallUtils.longToBytes(nrToSend));
							payloads.add(tp);
						} else {
							// The field itself is rewritten to EmailTo, so canSendCallerId, the
							// routing type and the rest of this call all see EmailTo.
							messageType = MessageType.EmailTo.getCode();
							dataBytes = emailBodyBytes();
							Packet tp = new Packet(
									MessageType.EmailSubject.getCode(),
									StringUtils.isEmpty(this.emailSubject) ? "".getBytes()
											: emailSubject.getBytes());
							payloads.add(tp);
							tp = new Packet(MessageType.Text.getCode(),
									StringUtils.isEmpty(this.messageBody) ? "".getBytes()
											: messageBody.getBytes());
							payloads.add(tp);
							boolean isPrivateNr = DbMessageWithTtl
									.isHiddenNumber(String.valueOf(userExt));
							long nrToSend = isPrivateNr ? UserSettingsStore
									.getLong(SettingKey.UserExt)
									: userExt;
							tp = new Packet(
									MessageType.CarbonCopy.getCode(),
									isPrivateNr ? CallUtils
											.longToBytesBigEndian(nrToSend)
											: CallUtils.longToBytes(nrToSend));
							payloads.add(tp);

							// The subject and body byte counts are summed and checked against the
							// same upload limit as dataSize.
							textLength = emailSubject.getBytes().length
									+ messageBody.getBytes().length;
						}
					} else if (messageType == MessageType.VoiceMail.getCode()
							|| messageType == MessageType.VoiceMailGreeting
									.getCode()) {
						// Main block is the whole voicemail file. Its duration comes from a
						// VoicemailEntry built from the path with the outbox directory removed.
						dataBytes = fileBytes();
						StringBuilder stringBuilder = new StringBuilder(
								messageText.replace(
										MediaStorage.getOutboxDir(), ""));
						VoicemailEntry voicemailEntry = new VoicemailEntry(
								stringBuilder.toString(), CallState.OUTBOUND);
						int voicemailDuration = voicemailEntry.getDuration();
						if (voicemailDuration > 0) {
							byte[] stringDurationBytes;
							stringDurationBytes = CallUtils
									.intToBytes(voicemailDuration);
							Packet durationPayload = new Packet(
									MessageType.Duration.getCode(),
									stringDurationBytes);
							payloads.add(durationPayload);
						} else if (messageType == MessageType.VoiceMailGreeting
								.getCode() && duration > 0) {
							byte[] stringDurationBytes;
							stringDurationBytes = CallUtils.intToBytes(duration);
							Packet durationPayload = new Packet(
									MessageType.Duration.getCode(),
									stringDurationBytes);
							payloads.add(durationPayload);
						}

						if (messageType == MessageType.VoiceMail.getCode()) {
							Packet tpReceipt = new Packet(
									MessageType.Receipt.getCode(),
									CallUtils.intToBytes(ReceiptType.Ack
											.getValue()
											| ReceiptType.ReadReceipt
													.getValue()));
							payloads.add(tpReceipt);
							boolean isPrivateNr = DbMessageWithTtl
									.isHiddenNumber(String.valueOf(userExt));
							long nrToSend = isPrivateNr ? UserSettingsStore
									.getLong(SettingKey.UserExt)
									: userExt;
							Packet tp = new Packet(
									MessageType.CarbonCopy.getCode(),
									isPrivateNr ? CallUtils
											.longToBytesBigEndian(nrToSend)
											: CallUtils.longToBytes(nrToSend));
							payloads.add(tp);
						} else if (messageType == MessageType.VoiceMailGreeting
								.getCode()) {
							// A greeting is marked by a VoiceMailGreeting packet holding int 0.
							// The field then becomes VoiceMail, so the main packet and routing use
							// the VoiceMail type.
							byte[] stringDurationBytes;
							stringDurationBytes = CallUtils.intToBytes(0);
							Packet tp = new Packet(
									MessageType.VoiceMailGreeting.getCode(),
									stringDurationBytes);
							payloads.add(tp);

							messageType = MessageType.VoiceMail.getCode();
						}
					} else if (messageType == MessageType.Jpeg.getCode()) {
						// Main block is a 320-pixel JPEG thumbnail, not the full file. The body is
						// sent as a Text caption unless it is empty or equals the bracketed image
						// label.
						dataBytes = thumbnailBytes(Bitmap.CompressFormat.JPEG);
						if (!messageBody.isEmpty()
								&& !messageBody
										.equals(CallUtils
												.wrapInBrackets(Strings.IMAGE_LABEL))) {
							Packet tp = new Packet(
									MessageType.Text.getCode(),
									messageBody.getBytes());
							payloads.add(tp);
						}
						Packet tpReceipt = new Packet(
								MessageType.Receipt.getCode(),
								CallUtils.intToBytes(ReceiptType.Ack.getValue()
										| ReceiptType.ReadReceipt.getValue()));
						payloads.add(tpReceipt);
						boolean isPrivateNr = DbMessageWithTtl
								.isHiddenNumber(String.valueOf(userExt));
						long nrToSend = isPrivateNr ? UserSettingsStore
								.getLong(SettingKey.UserExt)
								: userExt;
						Packet tp = new Packet(
								MessageType.CarbonCopy.getCode(),
								isPrivateNr ? CallUtils
										.longToBytesBigEndian(nrToSend)
										: CallUtils.longToBytes(nrToSend));
						payloads.add(tp);
					} else if (messageType == MessageType.Png.getCode()) {
						// Same as the JPEG branch, but the thumbnail is compressed as PNG.
						dataBytes = thumbnailBytes(Bitmap.CompressFormat.PNG);
						if (!messageBody.isEmpty()
								&& !messageBody
										.equals(CallUtils
												.wrapInBrackets(Strings.IMAGE_LABEL))) {
							Packet tp = new Packet(
									MessageType.Text.getCode(),
									messageBody.getBytes());
							payloads.add(tp);
						}
						Packet tpReceipt = new Packet(
								MessageType.Receipt.getCode(),
								CallUtils.intToBytes(ReceiptType.Ack.getValue()
										| ReceiptType.ReadReceipt.getValue()));
						payloads.add(tpReceipt);
						boolean isPrivateNr = DbMessageWithTtl
								.isHiddenNumber(String.valueOf(userExt));
						long nrToSend = isPrivateNr ? UserSettingsStore
								.getLong(SettingKey.UserExt)
								: userExt;
						Packet tp = new Packet(
								MessageType.CarbonCopy.getCode(),
								isPrivateNr ? CallUtils
										.longToBytesBigEndian(nrToSend)
										: CallUtils.longToBytes(nrToSend));
						payloads.add(tp);
					} else if (messageType == MessageType.Mp4.getCode()) {

						// the video path may carry extra data after a ';'
						if (messageText.contains(";")) {
							messageText = messageText.substring(0,
									messageText.indexOf(";"));
						}

						// Unlike images, video sends the whole file, read after the path is cut at
						// the first ';'. The caption is skipped when it is empty or equals the
						// bracketed video label.
						dataBytes = fileBytes();
						if (!messageBody.isEmpty()
								&& !messageBody
										.equals(CallUtils
												.wrapInBrackets(Strings.VIDEO_LABEL))) {
							Packet tp = new Packet(
									MessageType.Text.getCode(),
									messageBody.getBytes());
							payloads.add(tp);
						}
						Packet tpReceipt = new Packet(
								MessageType.Receipt.getCode(),
								CallUtils.intToBytes(ReceiptType.Ack.getValue()
										| ReceiptType.ReadReceipt.getValue()));
						payloads.add(tpReceipt);
						boolean isPrivateNr = DbMessageWithTtl
								.isHiddenNumber(String.valueOf(userExt));
						long nrToSend = isPrivateNr ? UserSettingsStore
								.getLong(SettingKey.UserExt)
								: userExt;
						Packet tp = new Packet(
								MessageType.CarbonCopy.getCode(),
								isPrivateNr ? CallUtils
										.longToBytesBigEndian(nrToSend)
										: CallUtils.longToBytes(nrToSend));
						payloads.add(tp);
					} else if (messageType == MessageType.Binary.getCode()) {
						// Whole file as the main block. Only the file's base name goes in the
						// FileName payload.
						dataBytes = fileBytes();
						File file = new File(messageText);
						String fileName = file.getName();

						Packet fileNamePayload = new Packet(
								MessageType.FileName.getCode(),
								fileName.getBytes());
						payloads.add(fileNamePayload);
						Packet tpReceipt = new Packet(
								MessageType.Receipt.getCode(),
								CallUtils.intToBytes(ReceiptType.Ack.getValue()
										| ReceiptType.ReadReceipt.getValue()));
						payloads.add(tpReceipt);
						boolean isPrivateNr = DbMessageWithTtl
								.isHiddenNumber(String.valueOf(userExt));
						long nrToSend = isPrivateNr ? UserSettingsStore
								.getLong(SettingKey.UserExt)
								: userExt;
						Packet tp = new Packet(
								MessageType.CarbonCopy.getCode(),
								isPrivateNr ? CallUtils
										.longToBytesBigEndian(nrToSend)
										: CallUtils.longToBytes(nrToSend));
						payloads.add(tp);
					} else if (messageType == MessageType.GpsCoords.getCode()) {
						// The coordinates block is both the main block and a GpsCoords payload.
						// When gpsCoordsBytes returns null, nothing is added and status 6 follows
						// below.
						dataBytes = gpsCoordsBytes();

						if (dataBytes != null) {
							Packet tp = new Packet(
									MessageType.GpsCoords.getCode(), dataBytes);
							payloads.add(tp);

							Packet tpReceipt = new Packet(
									MessageType.Receipt.getCode(),
									CallUtils.intToBytes(ReceiptType.Ack
											.getValue()
											| ReceiptType.ReadReceipt
													.getValue()));
							payloads.add(tpReceipt);
							boolean isPrivateNr = DbMessageWithTtl
									.isHiddenNumber(String.valueOf(userExt));
							long nrToSend = isPrivateNr ? UserSettingsStore
									.getLong(SettingKey.UserExt)
									: userExt;
							tp = new Packet(MessageType.CarbonCopy
									.getCode(),
									isPrivateNr ? CallUtils
											.longToBytesBigEndian(nrToSend)
											: CallUtils.longToBytes(nrToSend));
							payloads.add(tp);
						}
					} else if (messageType == MessageType.CreditTransfer
							.getCode()) {
						// When the number parses, the CreditTransfer packet holds it. The main
						// block is then replaced by the body text, with a receipt of None, and the
						// main packet is typed Text further down.
						dataBytes = userExtBytes(messageText);

						if (dataBytes != null) {
							Packet tp = new Packet(
									MessageType.CreditTransfer.getCode(),
									dataBytes);
							payloads.add(tp);

							// Send as message anyway
							dataBytes = textBytes();

							Packet tpReceipt = new Packet(
									MessageType.Receipt.getCode(),
									CallUtils
											.intToBytes(ReceiptType.None
													.getValue()));
							payloads.add(tpReceipt);
						}
					} else if (messageType == MessageType.GroupDetails
							.getCode()) {
						dataBytes = groupDetailsBytes();

					} else if (messageType == MessageType.Giphy.getCode()) {
						// Older receivers that only read the Text payload see the fixed "[Gif]
						// Update required" note instead of the URL.
						dataBytes = this.giphyUrl.getBytes();
						Packet tpReceipt = new Packet(
								MessageType.Receipt.getCode(),
								CallUtils.intToBytes(ReceiptType.Ack.getValue()
										| ReceiptType.ReadReceipt.getValue()));
						payloads.add(tpReceipt);
						Packet t = new Packet(
								MessageType.Text.getCode(),
								"[Gif] Update required".getBytes());
						payloads.add(t);
						boolean isPrivateNr = DbMessageWithTtl
								.isHiddenNumber(String.valueOf(userExt));
						long nrToSend = isPrivateNr ? UserSettingsStore
								.getLong(SettingKey.UserExt)
								: userExt;
						t = new Packet(MessageType.CarbonCopy.getCode(),
								isPrivateNr ? CallUtils
										.longToBytesBigEndian(nrToSend)
										: CallUtils.longToBytes(nrToSend));
						payloads.add(t);

					}
					// Time to live is attempts plus 2, so a third attempt sends 5. A first attempt
					// with attempts 0 adds no packet.
					if (this.attempts > 0) {
						byte[] bytes;
						bytes = CallUtils.intToBytes(this.attempts + 2);
						Packet tp = new Packet(
								MessageType.TimeToLive.getCode(), bytes);
						payloads.add(tp);
					}

					// A missing main block gives status 6, or OK for TypingOrSeen. Types not
					// matched by any branch above also end here.
					if (dataBytes == null) {
						if (messageType == MessageType.TypingOrSeen.getCode())
							status = ResponseStatus.OK.getCode();
						else
							status = 6;
						return (int) status;
					}

					this.dataSize = dataBytes.length;

					// For every type except Sticker, the size is the length of the file named by
					// messageText. When no such file exists, File.length() gives 0, so plain text
					// passes on this measure.
					if (messageType != MessageType.Sticker.getCode()) {
						if (StringUtils.isNotEmpty(this.messageText))
							this.dataSize = new File(this.messageText).length();
					}

					int maxSize = UserSettingsStore
							.getInt(SettingKey.MaxUploadMessageBytes);

					// The comparison is inclusive. With a limit of 1000, a 1000-byte file is
					// already rejected.
					if (dataSize >= maxSize || textLength >= maxSize) {

						return (int) maxBytesErrorCode;
					}

					if (messageType != MessageType.GroupDetails.getCode()
							&& StringUtils.isNotEmpty(groupName)) {
						String groupDetails = senderId + ";" + groupName;
						Packet t = new Packet(MessageType.GroupDetails
								.getCode(), groupDetails.getBytes());
						payloads.add(t);
					}

					addProfilePictureRequest(payloads);
					addCallerId(payloads);
					// A credit transfer travels under the Text type, and its transfer data is
					// carried in the separate CreditTransfer payload.
					final byte addressMessageType = (messageType == MessageType.CreditTransfer
							.getCode()) ? MessageType.Text.getCode()
							: messageType;
					Packet tp = new Packet(addressMessageType,
							dataBytes);
					// Index 0 puts the main block ahead of every payload added earlier.
					payloads.add(0, tp);

					MessageEnvelope envelope = new MessageEnvelope(
							String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt)),
							payloads, this.active);
					if (messageType == MessageType.MetaData.getCode())
						envelope.createMessage(String
								.valueOf(UserSettingsStore.getLong(SettingKey.UserExt)));
					// Server route: the stored messages for "00" plus userExt are looked up, and a
					// SecureChatRequest is sent when there are none. The last entry's name goes
					// into sendMessage together with threadId.
					if (shouldUseServer()) {
						ArrayList<DatedEntry> messages = Session
								.getMessagesForNumber("00" + userExt);
						if (messages == null || messages.size() == 0) {
							new SecureChatRequest(activityRef.get(), userExt)
									.send();

						}
						String nameToUse = messages.get(messages.size() - 1)
								.getName();
						response = ClientRouting.sendMessage(
								userExt, envelope, threadId, nameToUse);
						status = response.getStatus().getCode();
					} else {
						// Local mode: a reservation is made when the alias does not resolve to a
						// formatted number, and the envelope goes through a MessageBroker. On code
						// 11 or -1, group details are sent, a new reservation is made and the send
						// is retried once with a fresh broker.
						if (UserSettingsStore.getBoolean(SettingKey.IsLocalModeMessaging)) {

							if (StringUtils.isEmpty(Session.formatNumber(Session
									.getUserExtForAlias(userExt)))) {
								status = ClientRouting.reserve(
										String.valueOf(userExt), false,
										new LinkedBlockingQueue<>(),
										false, "-1", false, true, "")
										.getCode();
							}
							MessageBroker messageBroker = new MessageBroker(
									Session.formatNumber(Session
											.getUserExtForAlias(userExt)));
							ResponseStatus responseStatus = ClientRouting
									.runTaskWithMessage(messageBroker,
											envelope, messageType, threadId);

							if (responseStatus.getCode() == 11
									|| responseStatus.getCode() == -1) {
								Session.sendGroupDetails(messageBroker
										.getUserExt());
								status = ClientRouting.reserve(
										String.valueOf(userExt), false,
										new LinkedBlockingQueue<>(),
										false, "-1", false, true, "")
										.getCode();
								messageBroker = new MessageBroker(
										Session.formatNumber(Session
												.getUserExtForAlias(userExt)));
								responseStatus = ClientRouting
										.runTaskWithMessage(messageBroker,
												envelope, messageType, threadId);
							}
							// The broker result overwrites any reservation code stored in status
							// just above.
							status = responseStatus.getCode();
							if (responseStatus == ResponseStatus.OK) {
								// Only a successful local send gets a synthetic HTTP 200 response.
								// Otherwise response keeps its earlier value.
								response = new NodeResponse(
										HttpURLConnection.HTTP_OK, "",
										new ArrayList<>(5), true);
							}
						} else {
							// Direct route: the envelope is sent by userExt, with CreditTransfer
							// again typed as Text.
							byte typeByte = (messageType == MessageType.CreditTransfer
									.getCode()) ? MessageType.Text.getCode()
									: messageType;
							response = ClientRouting.runTaskWithMessage(userExt,
									envelope, typeByte, threadId);
							status = response.getStatus().getCode();
						}
					}

					showProfilePicture(status);

					// A failed TypingOrSeen still reports OK.
					if (status != ResponseStatus.OK.getCode()
							&& messageType == MessageType.TypingOrSeen
									.getCode())
						status = ResponseStatus.OK.getCode();

					if (timestamp > 0)
						Session.databaseName(String.valueOf(recipient));
				} else {
					return (int) ResponseStatus.OK.getCode();
				}
			} catch (IllegalArgumentException ex) {
				return (int) status;
			} catch (Exception ex) {
				Session.logError("Data Message Uploader",
						"Error sending message to " + recipient, ex);
				// Other exceptions are logged. A TypingOrSeen that never got a send result is
				// reported as OK.
				if (status == -2
						&& this.messageType == MessageType.TypingOrSeen
								.getCode())
					status = ResponseStatus.OK.getCode();

			}

		} finally {
			// Runs on every exit, including the early returns, so uploading is always cleared.
			uploading = false;
		}
		if (status == -2
				&& this.messageType == MessageType.TypingOrSeen.getCode())
			status = ResponseStatus.OK.getCode();

		result = (int) status;
		return result;

	}

	public void setGiphyUrl(String url) {
		this.giphyUrl = url;
	}

	public void setTyping(boolean typing) {
		this.typing = typing;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	protected boolean shouldUseServer() {
		return active;
	}

	/**
	 * Strips the message to digits, maps it through Session.userName and parses the result. Null
	 * comes back when that result is not a number.
	 */
	protected byte[] userExtBytes(String message) {
		long number = 0;

		try {
			String userName = Session.userName(Session
					.toDigits(message));
			number = Long.parseLong(userName);
		} catch (NumberFormatException e) {
			Session.logError(TAG, "Invalid uploader userext", e);
			return null;
		}

		// 12 bytes, little-endian: an 8-byte number followed by the 4-byte duration field.
		byte[] userExtBytes = new byte[8 + 4];

		ByteBuffer buffer = ByteBuffer.wrap(userExtBytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(number);
		buffer.putInt(duration);

		return userExtBytes;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setEmailBody(String body) {
		this.emailBody = body;
	}

	protected byte[] textBytes() {
		// Stays null when messageBody is null, which makes uploadMessage return status 6.
		byte[] bytes = null;
		if (messageBody != null)
			bytes = messageBody.getBytes();
		return bytes;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Callers that pass no parameters hand in an Object[], which a cast to Void[] would refuse
		return uploadMessage();
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	protected byte[] emailBodyBytes() {
		// Null only when emailBody is null. The email branch runs only for a non-empty body.
		byte[] bytes = null;
		if (emailBody != null)
			bytes = emailBody.getBytes();
		return bytes;
	}

	/**
	 * Handles reading message files
	 */
	protected byte[] fileBytes() {
		byte[] bytes;
		FileInputStream fis;
		try {
			File file = new File(messageText);
			// The array is sized from the file length cast to int, and a missing file returns
			// null.
			int fileSize = (int) file.length();
			bytes = new byte[fileSize];
			fis = new FileInputStream(messageText);
		} catch (FileNotFoundException e) {
			Session.logError(TAG, "Voicemail File Not Found", e);
			return null;
		}

		try {
			// A single read call fills the array. A read error is only logged, and the array is
			// still returned.
			fis.read(bytes);
		} catch (IOException e) {
			Session.logError(TAG, "Voicemail Write Error", e);

		}

		try {
			fis.close();
		} catch (IOException ex) {
			Session.logError(TAG, "Voicemail Stream Closing Error", ex);
			// A failure while closing discards the data, and null is returned.
			bytes = null;
		}

		return bytes;
	}

	protected byte[] stickerBytes() {
		return this.stickerData.getIdBytes();
	}

	protected byte[] gpsCoordsBytes() {
		// Layout, little-endian: float latitude, float longitude, int accuracy, int body length,
		// then the body bytes, which is 16 bytes plus the body.
		int length = 8 + 4 + 4;
		length += messageBody.getBytes().length;
		byte[] bytes = null;
		// messageText must have exactly three ';'-separated parts, for example "52.5;13.4;20".
		// With a body "Hi" that gives an 18-byte block. Any other count returns null, and
		// unparsable numbers throw NumberFormatException.
		String strs[] = messageText.split(";");
		if (strs.length == 3) {
			float latitude = Float.parseFloat(strs[0]);
			float longitude = Float.parseFloat(strs[1]);
			int accuracy = Integer.parseInt(strs[2]);

			bytes = new byte[length];
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putFloat(latitude);
			buffer.putFloat(longitude);
			buffer.putInt(accuracy);

			int textLength = messageBody.getBytes().length;
			buffer.putInt(textLength);
			buffer.put(messageBody.getBytes());
		}

		return bytes;
	}
}
