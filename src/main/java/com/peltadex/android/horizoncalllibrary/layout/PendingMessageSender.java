/*
 * Turns a Bundle of extras into one outgoing message for a given call id. The constructor resolves
 * the contact's international number, chat TTL and privacy flag, and copies each extra, turning
 * missing or empty strings into "". send() then picks a single message kind by priority: image,
 * video, voicemail, text, then giphy. Each send path builds a DbMessage and stores it through
 * Session.saveMessageToContact. It then passes the returned row id, with the message details, to a
 * list task started by executeOnPool. Text goes out as SMS instead of chat when Session.isSpeaker
 * is set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.listtask.BaseListTask;
import com.peltadex.android.horizoncalllibrary.listtask.DeferredListTask;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PendingMessageSender {
	
    public static final String className = PendingMessageSender.class.getName();
	
    /**
     * The constructor always overwrites this initial value with Session.isChatPrivate(callId). The
     * flag is then passed to every save and to every task except the SMS one.
     */
    private boolean isPrivate = false;

	/**
	 * Each of these five strings is "" rather than null when its extra is absent, so send() and
	 * the send methods never receive null.
	 */
	private final String messageText;
    private final String imageFileName;
    private final String videoFileName;
    private final String voicemailFile;
    private final String giphyId;

    private final String contactNumber;
	/**
	 * Per-contact time-to-live, looked up with the international number. It is stored on every
	 * DbMessage and handed to every task except the SMS one.
	 */
	private final int ttlDuration;
    private final boolean forwardMessage;

    private final Activity activity;

	/**
	 * callId is converted to an international number for the TTL lookup, but the privacy lookup
	 * uses the raw callId.
	 */
	public PendingMessageSender(Bundle bundle, String callId, Activity activity) {
        this.activity = activity;
		contactNumber = CallSignaling.callState.toInternationalNumber(callId);

        ttlDuration = Session.getChatTtlDuration(contactNumber);
        isPrivate = Session.isChatPrivate(callId);

        // The isEmpty test maps both null and "" to "". For example, a bundle without messageText
        // leaves this field as "".
        messageText = StringUtils.isEmpty(bundle.getString("messageText")) ? "" : bundle.getString("messageText");
        imageFileName = StringUtils.isEmpty(bundle.getString("newImageSaveFileName")) ? "" : bundle.getString("newImageSaveFileName");
        videoFileName = StringUtils.isEmpty(bundle.getString("newVideoSaveFileName")) ? "" : bundle.getString("newVideoSaveFileName");
        voicemailFile = StringUtils.isEmpty(bundle.getString("voicemailFile")) ? "" : bundle.getString("voicemailFile");
        forwardMessage = StringUtils.isEmpty(bundle.getString("ForwardMessage")) ? false : bundle.getBoolean("ForwardMessage");
        giphyId = StringUtils.isEmpty(bundle.getString("giphyId")) ? "" : bundle.getString("giphyId");
	}

    /**
     * Asks the platform SmsManager how many parts divideMessage splits the text into; sendSms
     * hands this count to its task.
     */
    protected static int getSmsPartCount(String messageText) {
        return SmsManager.getDefault().divideMessage(messageText).size();
    }

    /**
     * Copies the source into dest from position 0 up to the source's size, using
     * FileChannel.transferFrom. dest is created or truncated by FileOutputStream. Both channels
     * are closed in finally even when the transfer throws, and the IOException still reaches the
     * caller.
     */
    protected static void copyFile(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * Puts the recorded file into the outbox under a name built from the number, then saves a
     * VoiceMail message whose attachment is that bare local name. It then queues a MessageListTask
     * with the full outbox path. When MessagesActivity marks a group, the task is bound to that
     * screen's instance and active ids instead of this activity.
     */
    private void sendVoicemail() {
        String formattedDate = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());

        String cleanNumber = CallSignaling.callState.toInternationalNumber(contactNumber);
        String localFileName = MediaStorage.buildRecordingName(cleanNumber);
        File newFile = new File(MediaStorage.getOutboxDir() + localFileName);

        File sourceFile = new File(voicemailFile);
        // Paths containing QUICK_TEMP_ are moved with renameTo; any other source is copied and
        // left where it was.
        if(voicemailFile.contains("QUICK_TEMP_")) {
            sourceFile.renameTo(newFile);
        } else {
            try {
                copyFile(sourceFile, newFile);
            } catch (IOException e) {
                // If the copy fails, the send is abandoned before anything is saved or queued.
                return;
            }
        }

        // The message text is empty here, and the attachment field holds only the file name, not
        // the directory.
        MessageRecord sentMessage = new DbMessage(
            CallSignaling.callState.toInternationalNumber(contactNumber),
            1,
            "",
            MessageType.VoiceMail.getCode(),
            formattedDate,
            5,
            false,
            localFileName,
            "",
            IdGenerator.nextId(),
            0,
            false,
            null,
            ttlDuration
        );
        // The returned row id links the queued task to the stored message.
        long rowId = Session.saveMessageToContact(sentMessage, isPrivate);
        // The branch depends on static MessagesActivity state rather than on anything in the
        // bundle.
        if (MessagesActivity.isGroup) {
            MessageListTask myTask = new MessageListTask(
                MessagesActivity.instance,
                null,
                rowId,
                sentMessage.getNumber(),
                Strings.voicemailMessageText,
                MessageType.VoiceMail.getCode(),
                MediaStorage.getOutboxDir() + localFileName,
                "",
                sentMessage.getMessageId(),
                isPrivate,
                ttlDuration
            );
            // Group sends also carry a sender id, converted with Long.valueOf from
            // MessagesActivity.activeContactId, and the active conversation id as the group name.
            myTask.setSenderId(Long.valueOf(MessagesActivity.activeContactId));
            myTask.setGroupName(MessagesActivity.activeConversationId);
            myTask.executeOnPool();
        } else {
            MessageListTask myTask = new MessageListTask(
                activity,
                null,
                rowId,
                sentMessage.getNumber(),
                Strings.voicemailMessageText,
                MessageType.VoiceMail.getCode(),
                MediaStorage.getOutboxDir() + localFileName,
                "",
                sentMessage.getMessageId(),
                isPrivate,
                ttlDuration
            );
            myTask.executeOnPool();
        }
    }

	/**
	 * Stores a Text-type message stamped with the current UTC time and queues a DeferredListTask
	 * for it. An empty messageText does nothing, although send() only calls this when text is
	 * present.
	 */
	private void sendText() {
        if(StringUtils.isNotEmpty(messageText)) {
            MessageRecord sentMessage = new DbMessage(
                this.contactNumber,
                1,
                messageText,
                MessageType.Text.getCode(),
                CallUtils.formatUtcTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC"))),
                5,
                true,
                "",
                "",
                IdGenerator.nextId(),
                0,
                false,
                null,
                ttlDuration
            );
            long rowId = Session.saveMessageToContact(sentMessage, isPrivate);
            new DeferredListTask(
                activity,
                null,
                rowId,
                sentMessage.getNumber(),
                messageText,
                MessageType.Text.getCode(),
                "",
                sentMessage.getMessageId(),
                isPrivate,
                ttlDuration
            ).executeOnPool();
        }
	}

	/**
	 * Works like sendText but stores an Sms-type message. It queues a BaseListTask that takes the
	 * SMS part count instead of the message id, privacy flag and TTL.
	 */
	private void sendSms() {
	    if(StringUtils.isNotEmpty(messageText)) {
            MessageRecord sentMessage = new DbMessage(
                contactNumber,
                1,
                messageText,
                MessageType.Sms.getCode(),
                CallUtils.formatUtcTimestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC"))),
                5,
                true,
                "",
                "",
                IdGenerator.nextId(),
                0,
                false,
                null,
                ttlDuration
            );

            long rowId = Session.saveMessageToContact(sentMessage, isPrivate);
            // The count is taken after the save. For example, 200 GSM-7 characters give 2 parts,
            // because one part holds at most 160 and a multipart message 153 per part.
            int partCount = getSmsPartCount(messageText);
            BaseListTask myTask = new BaseListTask(
                activity,
                null,
                rowId,
                sentMessage.getNumber(),
                messageText,
                "",
                partCount
            );
            myTask.executeOnPool();
        }
	}

    /**
     * Chooses the message type from the file extension. .jpg or .jpeg gives Jpeg and .png gives
     * Png, each with the bracketed image label as default text. Any other extension stays Unknown
     * with an empty default text.
     */
    private void sendImage() {

        // use to determine our new DbMessage parameters
        String editFileName = imageFileName;
        // Takes everything from the last dot, so "photo.PNG" gives ".PNG", which matches Png
        // case-insensitively. The name must contain a dot, or lastIndexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        String extension = editFileName.substring(editFileName.lastIndexOf('.'));
        byte chatMessageType = MessageType.Unknown.getCode();
        String defaultText = "";

        // determine what type this file is
        if(extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg"))
        {
            chatMessageType = MessageType.Jpeg.getCode();
            defaultText = CallUtils.wrapInBrackets(Strings.imageMessageText);
        }
        else if(extension.equalsIgnoreCase(".png"))
        {
            chatMessageType = MessageType.Png.getCode();
            defaultText = CallUtils.wrapInBrackets(Strings.imageMessageText);
        }

        // override the default text if user specified text
        String text = messageText.isEmpty() ? defaultText : messageText;
        // The image, video, voicemail and giphy paths stamp time from
        // GregorianCalendar.getInstance() in the default zone. The text and SMS paths pass an
        // explicit UTC calendar. All of them format through formatUtcTimestamp.
        String formattedDate = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());

        // commit our image message and send
        MessageRecord sentMessage = new DbMessage(
            CallSignaling.callState.toInternationalNumber(contactNumber),
            1,
            text,
            chatMessageType,
            formattedDate,
            5,
            true,
            editFileName,
            "",
            IdGenerator.nextId(),
            0,
            false,
            null,
            ttlDuration
        );
        long rowId = Session.saveMessageToContact(sentMessage, isPrivate);
        // This MessageListTask overload takes the whole record instead of its separate fields.
        MessageListTask myTask = new MessageListTask(
            activity,
            rowId,
            sentMessage,
            sentMessage.getMessageId(),
            isPrivate,
            ttlDuration
        );
        myTask.executeOnPool();
    }

    /**
     * Always stores the message as Mp4, whatever the file extension. Non-empty user text replaces
     * the bracketed video label.
     */
    private void sendVideo() {
        // use to determine our new MessageRecord parameters
        String editFileName = videoFileName;
        String defaultText = CallUtils.wrapInBrackets(Strings.videoMessageText);
        String text = messageText.isEmpty() ? defaultText : messageText;
        String formattedDate = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());

        // commit our video message and send
        MessageRecord sentMessage = new DbMessage(
            CallSignaling.callState.toInternationalNumber(contactNumber),
            1,
            text,
            MessageType.Mp4.getCode(),
            formattedDate,
            5,
            true,
            editFileName,
            "",
            IdGenerator.nextId(),
            0,
            false,
            null,
            ttlDuration
        );
        long rowId = Session.saveMessageToContact(sentMessage, isPrivate);
        MessageListTask myTask = new MessageListTask(
            activity,
            rowId,
            sentMessage,
            sentMessage.getMessageId(),
            isPrivate,
            ttlDuration
        );
        myTask.executeOnPool();
    }

    /**
     * Stores the giphy id as the attachment with empty text, and gives the same id to the task as
     * its giphy URL.
     */
    private void sendGiphy() {
        String formattedDate = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
        MessageRecord sentMessage = new DbMessage(
            CallSignaling.callState.toInternationalNumber(contactNumber),
            1,
            "",
            MessageType.Giphy.getCode(),
            formattedDate,
            5,
            true,
            giphyId,
            "",
            IdGenerator.nextId(),
            0,
            false,
            null,
            ttlDuration
        );

        long rowId = Session.saveMessageToContact(sentMessage, isPrivate);
        MessageListTask myTask = new MessageListTask(
            activity,
            rowId,
            sentMessage,
            sentMessage.getMessageId(),
            isPrivate,
            ttlDuration
        );

        myTask.setGiphyUrl(giphyId);
        myTask.executeOnPool();
    }

    /**
     * Sends only the first non-empty field. For example, a bundle with both an image name and
     * messageText produces one image message whose text is messageText. A giphy id is sent only
     * when every other field is empty, and an all-empty bundle sends nothing.
     */
    public void send() {
        if(StringUtils.isNotEmpty(imageFileName)) {
            sendImage();
        } else if(StringUtils.isNotEmpty(videoFileName)) {
            sendVideo();
        } else if(StringUtils.isNotEmpty(voicemailFile)) {
            sendVoicemail();
        } else if(StringUtils.isNotEmpty(messageText)) {
            // The static Session.isSpeaker flag selects SMS; otherwise the text goes out as a chat
            // message.
            if (Session.isSpeaker) {
                sendSms();
            } else {
                sendText();
            }
        } else if(StringUtils.isNotEmpty(giphyId)) {
            sendGiphy();
        }
    }
}
