/*
 * Shows a preview of one picked image or video with a caption box, then either sends it into the
 * current conversation or hands it to the contact chooser. onCreate copies every media and mode
 * value from the launching Intent into fields, and the send methods read these together with
 * static state of MessagesActivity: the current number, the active contact id and the
 * timed-message seconds. A send builds a message record and saves it through Session to get its
 * local id. It then starts a MessageListTask with that id and refreshes the conversation view. The
 * video preview is set to a paused position on create and again on each resume.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

import java.util.GregorianCalendar;

public class CaptionMediaActivity extends HorizonActivity {
	// the screen's code for the statistics
	{
		// Set in an instance initializer, so the value is already in place before onCreate,
		// including the superclass's, runs.
		activityType = "B3";
	}


	private ImageView imagePreview;
	/**
	 * Package-private, unlike the other views, so other classes in this package can reach it.
	 */
	VideoView videoPreview;
	private FrameLayout videoFrame;
	ImageButton playButton;

	private ImageButton cancelButton;
	private ImageButton sendButton;
	private EditText captionInput;

	/**
	 * Only "IMAGE" and "VIDEO" lead anywhere: any other value shows no preview and sendMedia sends
	 * nothing, and a null value throws at the equals call in onCreate.
	 */
	private String mediaType;
	private String mediaPath;
	/**
	 * Read only by sendVideo, which appends it after a semicolon to the prepared path.
	 */
	private String originalMediaPath;
	private String fileName;
	private boolean isGroup = false;
	private boolean isSecure = false;
    /**
     * From the TIMEDMESSAGE extra, 0 when absent; it is passed both into each message record and
     * into its upload task.
     */
    private int timedSeconds;
    private boolean isQuickShare = false;

	final void playVideo() 
	{
		// The play button is hidden so it does not sit over the running video.
		playButton.setVisibility(View.GONE);
		videoPreview.start();
	}
	
	private void pauseVideo()
	{
		videoPreview.pause();
		// Moves playback to 100 milliseconds. It is called right after setVideoPath in onCreate
		// and on every resume, so the preview always waits paused at that point.
		videoPreview.seekTo(100);
	}
	
	final void sendMedia()
	{
		if (mediaType.equals("IMAGE"))
		{
			sendImage();
		}
		else if (mediaType.equals("VIDEO"))
		{
			sendVideo();
		}
	}
	
	final void shareMedia()
	{
		// The prepared path goes under EXTRA_FILEPATH and also under a type-specific save-name
		// key. messageText is added only for a non-empty caption, so the chooser sees no such key
		// otherwise.
		Intent intent = new Intent(CaptionMediaActivity.this, QuickContactChooserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("quickType", this.mediaType);
		bundle.putString("EXTRA_FILEPATH", this.mediaPath);
		if (!captionInput.getText().toString().isEmpty())
			bundle.putString("messageText", captionInput.getText().toString());
		if (this.mediaType.equals("IMAGE"))
		{
			bundle.putString("newImageSaveFileName", mediaPath);
		}
		else
		{
			bundle.putString("newVideoSaveFileName", mediaPath);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void sendImage()
	{
		byte messageType = 0;
		// Takes everything from the last dot on, e.g. "/x/a.photo.JPG" gives ".JPG", which the
		// case-insensitive test below maps to Jpeg. A path with no dot makes lastIndexOf return
		// -1, and substring(-1) throws.
		String ext = mediaPath.substring(mediaPath.lastIndexOf('.'));
		// The bracketed image label is the body only when the caption box is left empty.
		String body = CallUtils.wrapInBrackets(Strings.imageLabel);

		if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg"))
		{
			messageType = com.peltadex.android.horizoncalllibrary.message.MessageType.Jpeg.getCode();
		}
		else if (ext.equalsIgnoreCase(".png"))
		{
			messageType = com.peltadex.android.horizoncalllibrary.message.MessageType.Png.getCode();
		}
		else
		{
			// Nothing is saved or uploaded for other extensions, and the conversation refresh at
			// the end is skipped.
			MainActivity.showMessage(this, Strings.unsupportedImageFormat);
			return;
		}

		if (!captionInput.getText().toString().isEmpty())
		{
			body = captionInput.getText().toString();
		}

		String time = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
		if (isGroup)
		{
			// In a group, the record carries a TTL and is saved with
			// MessagesActivity.timedMessageSeconds. Its task also gets the sender id and duration
			// set before it is executed.
			DbMessageWithTtl message = new DbMessageWithTtl(MessagesActivity.currentNumber, 1, body, messageType, time, 5, true, mediaPath, "", IdGenerator.nextId(), 0, false, null, timedSeconds);
			// Saving comes first because the row id it returns is what the upload task is built
			// with.
			long messageId = Session.saveMessageWithTtl(message, MessagesActivity.timedMessageSeconds, isSecure);
			DataMessageUploader lut = new MessageListTask(this, messageId, message, message.getMessageId(), isSecure, timedSeconds);
			lut.setSenderId(Long.valueOf(MessagesActivity.activeContactId));
			lut.setDuration(MessagesActivity.timedMessageSeconds);
			lut.executeSafely();
		}
		else
		{

			// Outside a group, a plain record is saved to the contact, and its task gets no sender
			// id or duration.
			MessageRecord message = new DbMessage(MessagesActivity.currentNumber, 1, body, messageType, time, 5, true, mediaPath, "", IdGenerator.nextId(), 0, false, null, timedSeconds);
			long messageId = Session.saveMessageToContact(message, isSecure);
			MessageListTask lut = new MessageListTask(this, messageId, message, message.getMessageId(), isSecure, timedSeconds);
			lut.executeSafely();
		}

		// Runs right after the record is saved and its task started, so the new message is already
		// in the store the view reads.
		MessagesActivity.refreshConversationView();
	}

	private void sendVideo()
	{
		String body = CallUtils.wrapInBrackets(Strings.videoLabel);
		if (!captionInput.getText().toString().isEmpty())
		{
			body = captionInput.getText().toString();
		}

		// The attachment carries both the prepared and the original video path
		String attachmentPath = mediaPath + ";" + originalMediaPath;
		String time = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
		// Video is always sent as Mp4, whatever the file's extension.
		byte messageType = com.peltadex.android.horizoncalllibrary.message.MessageType.Mp4.getCode();

		if (MessagesActivity.isGroup)
		{
			// The attachment field holds both paths, e.g. "/x/prep.mp4;/x/orig.mp4".
			DbMessageWithTtl message = new DbMessageWithTtl(MessagesActivity.currentNumber, 1, body, messageType, time, 5, true, attachmentPath, "", IdGenerator.nextId(), 0, false, null, timedSeconds);
			long messageId = Session.saveMessageWithTtl(message, MessagesActivity.timedMessageSeconds, isSecure);
			DataMessageUploader lut = new MessageListTask(this, messageId, message, message.getMessageId(), isSecure, timedSeconds);
			lut.setSenderId(Long.valueOf(MessagesActivity.activeContactId));
			lut.setDuration(MessagesActivity.timedMessageSeconds);
			lut.executeSafely();
		}
		else
		{

			MessageRecord message = new DbMessage(MessagesActivity.currentNumber, 1, body, messageType, time, 5, true, attachmentPath, "", IdGenerator.nextId(), 0, false, null, timedSeconds);
			long messageId = Session.saveMessageToContact(message, isSecure);
			MessageListTask lut = new MessageListTask(this, messageId, message, message.getMessageId(), isSecure, timedSeconds);
			lut.executeSafely();
		}

		MessagesActivity.refreshConversationView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.caption_media);

		final Intent intent = getIntent();
		// A missing string extra leaves the field null, a missing boolean false and a missing int
		// 0.
		this.mediaType = intent.getStringExtra("MEDIA_TYPE");
		this.mediaPath = intent.getStringExtra("MEDIA_PATH");
		this.originalMediaPath = intent.getStringExtra("MEDIA_PATH_ORIGINAL");
		this.fileName = intent.getStringExtra("FILE_NAME");
		this.isGroup = intent.getBooleanExtra("GROUP", false);
		this.isSecure = intent.getBooleanExtra("SECURE", false);
		this.timedSeconds = intent.getIntExtra("TIMEDMESSAGE", 0);
		this.isQuickShare = intent.getBooleanExtra("QUICKSHARE", false);

		cancelButton = (ImageButton) findViewById(ViewIds.imageButtonCancelCaptioining);
		imagePreview = (ImageView) findViewById(ViewIds.imageViewPreviewMedia);
		videoPreview = (VideoView) findViewById(ViewIds.videoViewPreviewMedia);
		videoFrame = (FrameLayout) findViewById(ViewIds.frameLayoutVideoPreview);
		playButton = (ImageButton) findViewById(ViewIds.imageButtonPlayMedia);
		sendButton = (ImageButton) findViewById(ViewIds.imageButtonSendMedia);
		captionInput = (EditText) findViewById(ViewIds.editTextMediaCaption);

		cancelButton.setOnClickListener(new CaptionCancelListener(this));
		playButton.setOnClickListener(new CaptionPlayListener(this));
        videoPreview.setOnTouchListener(new CaptionVideoTouchListener(this));
		videoPreview.setOnCompletionListener(new CaptionVideoCompletionListener(this));
		
		// The quick-share flag decides the send button's behaviour once, here; it is not read
		// again: a quick share hands the media on to the contact chooser, a chat sends it.
		if (isQuickShare)
		{
			sendButton.setOnClickListener(new CaptionSendListener(this));
		}
		else
		{
			sendButton.setOnClickListener(new CaptionQuickSendListener(this));
		}

		if (this.mediaType.equals("IMAGE"))
		{
			// The image preview is loaded through loadScaledBitmap from the prepared path.
			Bitmap bmp = DataMessageUploader.loadScaledBitmap(mediaPath, 220);
			imagePreview.setImageBitmap(bmp);
			imagePreview.setVisibility(View.VISIBLE);
		}
		else if (this.mediaType.equals("VIDEO"))
		{
			// Only the frame is made visible here; onResume then tests videoPreview's own
			// visibility flag.
			videoFrame.setVisibility(View.VISIBLE);
			videoPreview.setVideoPath(mediaPath);
			pauseVideo();
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// A NullPointerException while clearing the conversation's input is swallowed, so
			// super.onDestroy still runs.
			MessagesActivity.clearMessageInput();
		}
		catch (NullPointerException e)
		{
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (videoPreview.getVisibility() == View.VISIBLE)
		{
			// Returning to the screen puts the video back at its paused 100 ms position.
			pauseVideo();
		}
	}
}
