package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringHelper;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.KeyFetchTask;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.ProgressDialogHelper;
import com.peltadex.android.horizoncalllibrary.imaging.BitmapLoader;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSet;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.EncoderFormats;
import com.peltadex.android.horizoncalllibrary.support.GifView;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;
import com.peltadex.android.horizoncalllibrary.giphy.ConversationListLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.concurrent.Future;

import media.video.transcoder.VideoTranscoder;
import media.video.transcoder.format.FormatStrategies;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversation screen that holds chat, sticker, GIF, attachment and recording state. Most view
 * references are static, so they point at whichever instance last filled them.
 */
public class MessagesActivity extends HorizonActivity implements
		LoaderManager.LoaderCallbacks, SensorEventListener 
{
	static final String logTag = MessagesActivity.class.getSimpleName();
	
	protected static PatchedExpandableListView expandableList;
	
	protected static TextView contactNameView;
	protected static ListView messageList;
	protected static GridView mediaGrid;
	protected static LinearLayout bottomBar;
	protected static EditTextWithDelete messageInput;
	
	int pendingAction = -1;
	
	public static boolean isBusy;
	
	protected static TextView chatTitleView;
	protected static ImageView avatarImage;
	protected static FrameLayout avatarFrame;
	
	protected static ImageView backgroundImage;
	
	protected static TableRow bottomRow;
	
	protected static LinearLayout bottomLayout;
	
	protected static ToggleButton loudspeakerToggle;
	
	protected static SearchView searchView;
	
	protected static GridView emojiGrid;

	public static MessagesActivity instance;
	
	
	protected static TextView emptyText;
	
	protected static LinearLayout attachmentBar;

	protected static GifView gifView;
	
	protected static RelativeLayout stickerPanel;

	protected static ImageView giphyTrendingImage;

	protected static ImageView expandToggle;

	protected static ImageView attachButton2;

	protected static SwipeRefreshLayout gifsSwipeRefresh;

	public static GifImageAdapter attachmentAdapter;
	
	protected static String[] attachmentPaths;
	
	protected static RelativeLayout highBandwidthPanel;
	
	protected static Button attachButton3;
	
	protected static Button stickerButton;
	
	protected static Button extraButton;
	
	protected static Button optionButton;
	
	protected static RelativeLayout backLayout;
	
	protected static LinearLayout blockPanel;	

	protected static LinearLayout bodyRow;
	
	protected static LinearLayout attachmentMenuLayout;

	protected static LinearLayout emojiPanel;
	
	protected static LinearLayout avatarRow;
	
	protected static LinearLayout actionRow;
	
	protected static ImageButton attachImageButton;

	protected static LinearLayout loadingBar;
	
	protected static LinearLayout sendButtonLayout;
	
	protected static LinearLayout sendMenuLayout;
	
	protected static TextView groupLabel;

	protected static LinearLayout checkBar;
	
	protected static LinearLayout editSubjectDividerLayout;
	
	protected static AbbeyContactFilter contactFilter;
	
	protected static EditText contactFilterEditText;
	
	protected static CheckBox smsCheckBox;
	
	protected static TextView charCountText;
	
	protected static TextView fileNameText;
	
	protected static String callLabel;
	
	protected static String timeout15SecondsLabel;
	
	protected static String cameraLabel;
	
	protected static String duration60Label;
	
	protected static String duration300Label;
	
	protected static String duration600Label;
	
	protected static String duration1800Label;
	
	protected static String dateFormatText;
	
	protected static AudioManager audioManager;

	protected static StickerAdapter stickerAdapter;
	
	private static Future<Void> compressionTask;
	
	/**
	 * Message text to be used for message send APIs 
	 */
	private static String pendingMessage;
	
	public static FileObserver fileObserver;
	
	protected static int timedMessageSeconds;
	
	protected static LinearLayout attachmentLayout;
	
	protected static LinearLayout extraRow1;
	
	protected static LinearLayout bottomPanel;
	
	protected static LinearLayout exportConversationOptionLayout;
	
	protected static ScrollView scrollView;
	
	public static LinearLayout groupMenuLayout;
	
	public static boolean isGroup;

	protected static ChatDatabaseHelper chatSession;
	
	protected static String titleText;
	
	protected static String subtitleText;
	
	protected static String statusText;
	
	protected static String currentNumber;

	protected static SQLiteDatabase database;
	
	protected static long lastEventTime;
	
	protected static String messageKey;
	
	protected static boolean hasSecureSession;
	
	protected static boolean idleTimeoutEnabled;

	
	
	ViewGroup contentGroup;

	
	ProgressDialogHelper progressDialog = null;
	
	/**
	 * The sticker set that is currently displayed in the panel
	 */
	protected String currentStickerSet = "";
	
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new MessagesLayoutListener(this);
	
	private boolean isLayoutReady = false;
		
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	

	/**
	 * Rebuilds the sticker-set tabs from every downloaded set. The first row's stickers always go
	 * into the grid. A later row's stickers go in only when its id equals currentStickerSet, but
	 * every row gets a tab.
	 */
	protected void loadDefaultStickers()
	{		
		avatarRow.removeAllViews();

		Cursor defaultStickers = database.rawQuery("SELECT * FROM StickerSet WHERE " + 
				"Downloaded='1'",
				null);
		
		int idIndex = defaultStickers.getColumnIndex("SticketSetID");
		int jsonIndex = defaultStickers.getColumnIndex("JSON");
		
		// If there are no downloaded sets, nothing is added after the tab row is cleared.
		if (defaultStickers != null && defaultStickers.moveToFirst()) {
		    
			try 
			{
		    
		    	String stickerSetId = defaultStickers.getString(idIndex);
		    	String json = defaultStickers.getString(jsonIndex);
		    	
		    	// A first row with empty JSON still gets a tab and its stickers. A null set leaves
		    	// the tab-graphic sticker out of the exclusion in loadStickers.
		    	if(StringHelper.isEmpty(json) == false)
		    	{
		    		JSONObject jsonObj = new JSONObject(json);
		    		StickerSet stickerSet = new StickerSet(jsonObj);
		    	
		    		loadStickers(stickerSetId, stickerSet);
		    	
		    		addStickerSetTab(stickerSetId, stickerSet);
		    	}
		    	else
		    	{
		    		loadStickers(stickerSetId, null);						    	
				    addStickerSetTab(stickerSetId, (StickerSet)null);
		    	}
			    
			    // Rows after the first are parsed without the empty check. A JSONException on any
			    // row ends the loop, so the remaining sets get no tab.
			    while(defaultStickers.moveToNext())
			    {		    	
			    	String data = defaultStickers.getString (jsonIndex);
			    	JSONObject messageJsonObject = new JSONObject(data);
			    	
			    	StickerSet stickerSet = new StickerSet(messageJsonObject);
			    	String id = defaultStickers.getString(idIndex);
			    	
			    	// A later match replaces the grid adapter, so the last matching set wins over
			    	// the first row.
			    	if(currentStickerSet.equals(id))
			    	{
			    		loadStickers(id, stickerSet);
			    	} 	    	
			    	
			    	addStickerSetTab(id, stickerSet);
			    }
			
			} catch (JSONException je) {
				Session.logError(logTag, "Failed to load default stickers " + je);
			} 
		}
	}

	public void refreshState()
	{
	}
	
	/**
	 * Runs gates in order and stops at the first that applies: the top-up requirement, an empty
	 * recipient filter, then the account gate. Only after that does it prepare and send.
	 */
	public void sendCurrentMessage()
	{
		try 
		{
			// Leaves the screen only when all three hold: top-up is required, the balance is
			// exactly zero and there is no gift credit.
			if(UserSettingsStore.getBoolean2(SettingKey.MustTopUpBeforeUsing) == true && 
					CallSignaling.charges.getBalance() == 0 &&
					Session.isGiftCreditEmpty() == true)
			{
				hideKeyboard();
				
				MessagesActivity.this.finish();
				
				MainActivity.mainHandler.sendMessage(Message.obtain());
				
				
	        	return;
	        }
			
			if(contactFilter.getVisibility() != View.GONE)
			{
				// With the recipient filter shown, an empty filter blocks sending and moves focus
				// there instead.
				if(contactFilterEditText.getText().toString().equalsIgnoreCase("") == true)
				{
					contactFilterEditText.requestFocus();

					return;
				}
			}

			if (MainActivity.handleAccountGate(MessagesActivity.this, null, currentNumber)) {
		        	return;
	        }
						
			
			prepareSend();
			
			// A secure session with no stored messages for this number starts secure mode again.
			// That refetches keys and sets FLAG_SECURE before the text is built.
			if(hasSecureSession == true)
			{
				if(Session.getMessagesForNumber(currentNumber) == null)
				{
					startSecureMode();
				}
			}
			
			// Built after prepareSend so the text reflects the prepared state. Read back through
			// getPendingMessage.
			pendingMessage = buildPendingMessage();
			
			// All three senders are called each time, one after another.
			sendImage();
			sendVideo();
			sendFile();
	
			if(UserSettingsStore.getBoolean2(SettingKey.HideKeyboardOnSendMessage) == true)
			{
				hideKeyboard();
			}
			
			// Cleared even when the keyboard stays open.
			contactNameView.setText("");
		
		} catch (Exception e) {
			Session.logError(logTag, "Exception during SendMessage: ", e);
		}
	}
		
	protected void toggleSpeakerphone()
	{	
		if(audioManager != null)
		{
			if(audioManager.isSpeakerphoneOn())
			{
				audioManager.setSpeakerphoneOn(false);
				
				updateLoudspeakerState(false);
			}
			else
			{
				audioManager.setSpeakerphoneOn(true);
				
				updateLoudspeakerState(true);
			}
		}
	}
	
	public String getPendingMessage()
	{
		return pendingMessage;
	}
	
	protected void showStickerSets()
	{
		SendModeDialog stickerDialog = new SendModeDialog(MessagesActivity.this, this);
		
		stickerDialog.show();
	}
	
	/**
	 * Parses the caller id with Long.valueOf, so a non-numeric id throws NumberFormatException
	 * before any flag or fetch.
	 */
	protected void startSecureMode()
	{		
		long callerId = Long.valueOf(Session.getCallerIdByNumber(currentNumber));
		
		// Keep the secure conversation out of screenshots and recent-app previews
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
										
		KeyFetchTask keyFetchTask = new KeyFetchTask(MessagesActivity.this, callerId, true, true);
		
		keyFetchTask.runInBackground(new String[0]);
		
		// Set after the key fetch has only been started, not after it finishes.
		hasSecureSession = true;
	}
	
	
	
	/**
	 * Attaches the layout listener at most once per instance. If the frame is not found yet, the
	 * flag stays false so a later call can retry.
	 */
	protected void registerLayoutListener() 
	{
		if (!isLayoutReady) 
		{
			contentGroup = (ViewGroup) findViewById(ViewIds.frameLayoutMessages);
					
			if (contentGroup != null) 
			{
				contentGroup.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
				
				isLayoutReady = true;
			}
		}
	}
	
	protected void showInfoDialog()
	{
		OkDialog okDialog = new OkDialog(MessagesActivity.this, null, Strings.infoText);
		
		okDialog.show();
	}
	
	/**
	 * Maps a timer length in seconds to its label. Any value not listed, including 0, turns timed
	 * messages off with an empty label.
	 */
	protected void selectTimedMessage(int seconds) 
	{
		switch (seconds) {
		case 15:
			updateTimedMessage(15, timeout15SecondsLabel);
			break;
		case 30:
			updateTimedMessage(30, cameraLabel);
			break;
		case 60:
			updateTimedMessage(60, duration60Label);
			break;
		case 300:
			updateTimedMessage(300, duration300Label);
			break;
		case 600:
			updateTimedMessage(600, duration600Label);
			break;
		case 1800:
			updateTimedMessage(1800, duration1800Label);
			break;
		case 3600:
			updateTimedMessage(3600, dateFormatText);
			break;
		default:
			updateTimedMessage(0, "");
			break;
		}
	}
	
	/**
	 * Transcodes the picked video into a temp .mp4 under the app's external files dir. The result
	 * arrives through VideoTranscodeListener, which gets the start time, output file and MIME
	 * type.
	 */
	protected void compressVideo(Intent data, String mimeType)
			throws IOException 
	{
		File outputFile = File.createTempFile("tempCompressedVideo", ".mp4", getExternalFilesDir(null));
		
		// deleteOnExit runs only on normal VM exit, which Android processes rarely reach, so the
		// listener side must handle cleanup.
		outputFile.deleteOnExit();
		
		
		ContentResolver resolver = getContentResolver();

		ParcelFileDescriptor pfd;
		try {
			pfd = resolver.openFileDescriptor(data.getData(), "r");
		} 
		catch (FileNotFoundException e) 
		{
			Session.logError(logTag, "Could not open '" + data.getDataString() + "'", e);
			Toast.makeText(MessagesActivity.this, Strings.fileOpenErrorText, Toast.LENGTH_LONG).show();
			// The temp file is already created when this early return happens.
			return;
		}
		
		final FileDescriptor fd = pfd.getFileDescriptor();

		progressDialog = new ProgressDialogHelper(this, null, Strings.compressingVideoText);
		// Progress runs from 0 to 1000, so a fraction of 0.25 maps to 250.
		progressDialog.progressBar.setMax(1000);
		
		long startTime = SystemClock.uptimeMillis();
		
		VideoTranscodeListener compressionListener = new VideoTranscodeListener(MessagesActivity.this, startTime, outputFile, mimeType);
		
		
		FileInputStream fis = new FileInputStream(fd);
		
		String beforeSize = "null";
		try {
			// Size is in whole KB. For example, 2,048,000 bytes becomes "2000". On failure the log
			// shows "null".
			beforeSize = String.valueOf(fis.getChannel().size() / 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Session.logError(logTag, "Original file size: " + beforeSize + " KB");
		
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(fd);
		String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		
		// Downscales only when both sides exceed 720p. 1080x1920 qualifies, while 720x1280 and
		// 1080x1280 do not. Missing metadata makes parseInt throw NumberFormatException.
		boolean shouldDownscale = Integer.parseInt(height) > 720 && Integer.parseInt(width) > 1280;
		
		if(shouldDownscale) 
		{
			// Both paths target 1500 * 1000 = 1,500,000 bits per second.
			compressionTask = VideoTranscoder.getInstance().transcode(fd, outputFile.getAbsolutePath(), FormatStrategies.createDownscaleStrategy(1500 * 1000),
					compressionListener);
		} 
		else 
		{
			EncoderFormats encoderList = new EncoderFormats(1500 * 1000);
			
			compressionTask = VideoTranscoder.getInstance().transcode(fd, outputFile.getAbsolutePath(), encoderList,
					compressionListener);
		}

		// The dialog is shown after transcoding starts, so a very fast callback may run before it
		// is visible.
		progressDialog.show();
	}
	
	
	/**
	 * Fills the grid with one set's stickers in ascending in-set id order. Ids 'fff' and '000' are
	 * always left out, and so is the set's tab graphic when a set is given.
	 */
	protected void loadStickers(String stickerSetId, StickerSet stickerSet)
	{	
		String queryString = "SELECT * FROM Stickers WHERE " +
				"fStickerSetID=? AND StickerIDinSet <> 'fff' AND StickerIDinSet <> '000'"; 
		
		String[] queryArgs;
		
		if(stickerSet != null)
		{		
			queryString += " AND StickerIDinSet <> ?";
			
			queryArgs = new String[] { String.valueOf(stickerSetId), String.valueOf(stickerSet.getTabGraphicId()) };
		}
		else
		{
			queryArgs = new String[] { String.valueOf(stickerSetId) };
		}
		
		queryString += " ORDER BY StickerIDinSet ASC;";
		
		Cursor cursor = database.rawQuery(queryString, queryArgs);

		// Replaces the static adapter, which other code reads through stickerAdapter.
		stickerAdapter = new StickerAdapter(MessagesActivity.this, this, cursor);
		mediaGrid.setAdapter(stickerAdapter);
	}
	
	protected void showStickerPanel(boolean show)
	{
		if(show == true)
		{
			hidePanels();			
			showBlockPanel(false);
			
			emojiPanel.setVisibility(View.VISIBLE);
			attachmentMenuLayout.setVisibility(View.GONE);
			bodyRow.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			attachmentBar.setVisibility(View.GONE);
			loudspeakerToggle.setVisibility(View.GONE);
		}
		else
		{
			emojiPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True when y is below the check bar plus a 20px margin and no lower than the list height. For
	 * a 100px check bar and a 900px list, 120 is out and 121 to 900 is in. The raw screen y is
	 * compared with view heights, so this assumes the list starts near the top.
	 */
	protected boolean isInsideMessageList(float yPosition)
	{
		int minY = checkBar.getMeasuredHeight() + 20;
		int maxY = messageList.getHeight();
		
		if(yPosition > minY && yPosition <= maxY)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}

	public ImageButton getAttachButton()
	{
		return this.attachImageButton;
	}
	
	/**
	 * Unlike sendCurrentMessage, this gate checks only for a zero balance and ignores gift credit.
	 */
	public void openConversation(String number)
	{		
		if(UserSettingsStore.getBoolean2(SettingKey.MustTopUpBeforeUsing) && 
				CallSignaling.charges.getBalance() == 0)
		{
			finish();
			
			MainActivity.mainHandler.sendMessage(Message.obtain());
			
			return;
		}		

		if (MainActivity.handleAccountGate(MessagesActivity.this, null, number)) {
        	return;
        }
		
		if(isBlocked(number) == true)
		{
			return;
		}
	
		MainActivity.openChatWithNumber(MessagesActivity.this, number, true);
	}
	
	protected void showGifPanel(boolean show)
	{
		if(show)
		{
			hidePanels();
			showBlockPanel(false);
			
			attachmentMenuLayout.setVisibility(View.VISIBLE);
			emojiPanel.setVisibility(View.GONE);
			bodyRow.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			attachmentBar.setVisibility(View.GONE);
			loudspeakerToggle.setVisibility(View.GONE);
		}
		else
		{
			attachmentMenuLayout.setVisibility(View.GONE);
		}
	}


	protected void showTagPanel(boolean show)
	{
		if(show == true)
		{
			hidePanels();
			showBlockPanel(false);
			
			bodyRow.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			attachmentMenuLayout.setVisibility(View.GONE);

			emojiPanel.setVisibility(View.GONE);
			attachmentBar.setVisibility(View.VISIBLE);
			
			loudspeakerToggle.setVisibility(View.GONE);
		}
		else
		{
			attachmentBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The event always goes to the views first. Returning false regardless reports it as not
	 * consumed to the caller.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	super.dispatchTouchEvent(ev);
    	
		int action = ev.getAction();
		
		float yPosition = ev.getRawY();
		
		// On finger-up inside the message list, closes the keyboard, sticker panel and block
		// panel. This is skipped while idleTimeoutEnabled is set.
		if((action == android.view.MotionEvent.ACTION_UP))
		{		
			if( (idleTimeoutEnabled == false) && (isInsideMessageList(yPosition) == true))
			{
				hideKeyboard();
				
				toggleStickerPanel(false);			
				
				showBlockPanel(false);
			}			
		}
		
    	return false;
    }
	
	/**
	 * The path is relative to the public DCIM directory. The media scan is broadcast before the
	 * size check, so an oversized image is still indexed.
	 */
	public void notifyImageSaved(String path)
	{
		String directoryName = Environment.DIRECTORY_DCIM;
		String absolutePath = Environment.getExternalStoragePublicDirectory(directoryName) + "/" + path;
		
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File recentlySavedFile = new File(absolutePath);
		Uri fileUri = Uri.fromFile(recentlySavedFile);
		mediaScanIntent.setData(fileUri);
		sendBroadcast(mediaScanIntent);

		long fileSize = recentlySavedFile.length();

		if(isWithinSizeLimit(fileSize))
		{
			// Uses the static instance rather than this, so it starts from whichever activity last
			// set instance.
			Intent captionMediaIntent = new Intent(instance, CaptionMediaActivity.class);
			captionMediaIntent.putExtra("MEDIA_TYPE", "IMAGE");
			captionMediaIntent.putExtra("MEDIA_PATH", absolutePath);
			captionMediaIntent.putExtra("FILE_NAME", path);
			captionMediaIntent.putExtra("GROUP", isGroup);
			captionMediaIntent.putExtra("SECURE", hasSecureSession);
			captionMediaIntent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
			instance.startActivity(captionMediaIntent);
		}
		else
		{
			MainActivity.showErrorMessage(this, Strings.fileTooLargeText);
		}
	}
	
	/**
	 * Hiding always hides bottomRow. Showing it needs Giphy to be enabled in the charges config.
	 */
	protected void toggleStickerPanel(boolean show)
	{		
		if(show)
		{
			hideKeyboard();
			
			hidePanels();		
				
			showBlockPanel(false);		
			
			stickerButton.setBackgroundResource(DrawableIds.button_hide_stickers);
			attachmentMenuLayout.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
			attachmentBar.setVisibility(View.GONE);
			messageInput.clearFocus();
			bottomLayout.setVisibility(View.GONE);
			bodyRow.setVisibility(View.VISIBLE);
			loudspeakerToggle.setVisibility(View.VISIBLE);
			loudspeakerToggle.setChecked(true);
			
			// The GIF row appears only when the Giphy message type is enabled.
			if (CallSignaling.charges.isTypeEnabled(MessageType.Giphy.getCode())){
				bottomRow.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			bodyRow.setVisibility(View.GONE);		
			bottomLayout.setVisibility(View.GONE);
			bottomRow.setVisibility(View.GONE);
			stickerButton.setBackgroundResource(DrawableIds.button_show_stickers);					
		}		
	}
	
	protected void setBackgroundImage(String background)
	{
		messageList.setBackgroundColor(Color.TRANSPARENT);
		
		// Loaded scaled against 1440. The list is made transparent first so the image shows
		// through.
		Bitmap bitmap = BitmapLoader.loadScaledBitmap(background, 1440);
		
		backgroundImage.setImageBitmap(bitmap);
	}

	
	
	
	/**
	 * display swaps bottomLayout and bodyRow. Independently, on mobile data the GIF list is
	 * replaced by the high-bandwidth notice unless the user allowed it.
	 */
	protected void showMediaPanel(boolean display)
	{
		if(display)
		{
			bottomLayout.setVisibility(View.VISIBLE);
			bodyRow.setVisibility(View.GONE);
		}
		else
		{
			bodyRow.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		}

		// Session.isMobileDataConnected is negated here, so the notice shows when it returns
		// false.
		if(!Session.isMobileDataConnected() && !UserSettingsStore.getBoolean2(SettingKey.AllowHighBandWidthContentOnMobileData))
		{
			gifsSwipeRefresh.setVisibility(View.GONE);
			
			highBandwidthPanel.setVisibility(View.VISIBLE);
		}
		else
		{
			gifsSwipeRefresh.setVisibility(View.VISIBLE);
			
			highBandwidthPanel.setVisibility(View.GONE);
			
			if(display)
			{		
				// Trending GIFs load only when showing and allowed. The spinner is set at once and
				// relies on the loader to stop it.
				new ConversationListLoader(instance).execute(new String[0]);

				gifsSwipeRefresh.setRefreshing(true);
			
				giphyTrendingImage.setSelected(true);
				expandToggle.setSelected(false);
				attachButton2.setSelected(false);
			
				gifsSwipeRefresh.setVisibility(View.VISIBLE);
				
				stickerPanel.setVisibility(View.GONE);
			
				loadAttachmentGrid();
			}
		}
	}
	
	protected void refreshTimer()
	{
		int chatDuration = Session.getChatTtlDuration(currentNumber);

		selectTimedMessage(chatDuration);
	}
	
	protected void showAttachment(String attachmentPath)
	{	
		File tempFile = new File(attachmentPath);		

		fileNameText.setTag(attachmentPath);

		fileNameText.setVisibility(View.VISIBLE);
		
		fileNameText.setText(tempFile.getName());
		
		refreshAttachments();		
	}
	
	
	/**
	 * Showing closes the keyboard, other panels and stickers first, so only the block panel stays
	 * open.
	 */
	protected void showBlockPanel(boolean show)
	{
		if(show)
		{
			hideKeyboard();
			
			hidePanels();
			
			toggleStickerPanel(false);
			
			blockPanel.setVisibility(View.VISIBLE);
		}
		else
		{
			blockPanel.setVisibility(View.GONE);
		}
	}
	
	
	protected void hideHeaderViews()
	{
		if (Session.isSpeaker)
		{
			attachButton3.setVisibility(View.GONE);
			stickerButton.setVisibility(View.GONE);
			extraRow1.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.GONE);
			actionRow.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			contactNameView.setVisibility(View.GONE);
		}
	}
	
	
	protected void pickAttachment(boolean isVideo)
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		
		UserSettingsStore.setString(SettingKey.ContactUserext, currentNumber);
		
		
		// When no app can handle the intent, nothing happens and no message is shown.
		if(MainActivity.isIntentSupported(intent))
		{
			startActivityForResult(Intent.createChooser(intent, isVideo ?
					Strings.chooseVideoTitle : Strings.chooseImageTitle), isVideo ? 11009 : 11008);
		}
	}
	
	protected void startUpload(boolean shouldEncrypt)
	{
		UploadTask uploadTask = new UploadTask(this, this, shouldEncrypt);
		
		uploadTask.executeSafely(new String[0]);
	}

	/**
	 * Back leaves search mode first. Otherwise it resets the group's unread count and closes
	 * scrollView, then groupMenuLayout, one per press, before finishing.
	 */
	protected void handleBackPress() 
	{
		// getQuery() is compared with "" before the null test, so the null test never guards the
		// first call.
		if(idleTimeoutEnabled || (searchView.getVisibility() == View.VISIBLE &&
			    (searchView.getQuery().equals("") == true || searchView.getQuery() == null)))
		{			
			setSearchMode(false);
			
			return;
		}
		
		long groupId = Session.getChatIdByGroupNumber(currentNumber);
		
		// Only positive ids are real groups. The reset happens before the decision to leave.
		if(groupId > 0)
		{
			Session.updateChatNewTextMessages(groupId, 0);
		}
		
		// finish runs only when the bottom bar is hidden or a panel is open. Otherwise back does
		// nothing here.
		if(bottomBar.getVisibility() != View.VISIBLE || this.hasOpenPanel())
		{			
			if(scrollView.getVisibility() == View.VISIBLE)
			{
				scrollView.setVisibility(View.GONE);
				
				return;
			}
			
			if(groupMenuLayout.getVisibility() == View.VISIBLE)
			{
				groupMenuLayout.setVisibility(View.GONE);
				
				return;
			}			
			
			hideKeyboard();
			
			finish();			
		}
	}
	
	public void setMenuVisible(boolean visible)
	{
		setViewVisible(blockPanel, visible);
	}

	/**
	 * Switches the composer to SMS look, checks the SMS box and shows the character count. Focus
	 * and keyboard are requested only when asked and not already focused.
	 */
	protected void showSmsMode(boolean showKeyboard) 
	{
		loadingBar.setVisibility(View.VISIBLE);
		
		sendButtonLayout.setBackgroundResource(DrawableIds.send_button_sms);
		sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_sms);
		editSubjectDividerLayout.setVisibility(View.GONE);
		
		String hint = Session.replaceAppName(callLabel);
		
		messageInput.setHint(hint);
		
		smsCheckBox.setChecked(true);
		charCountText.setVisibility(View.VISIBLE);
		groupLabel.setVisibility(View.GONE);
		
		updateCharCount();
		
		if (showKeyboard && !messageInput.hasFocus() ) {
			showKeyboard();
			messageInput.requestFocus();
		}
	}
	
	/**
	 * Without cached paths, the grid gets ConversationListLoader.DEFAULT_LIMIT generated URIs as
	 * placeholders.
	 */
	protected void loadAttachmentGrid()
	{
	    Uri[] paths;
	    
	    if(attachmentPaths == null)
	    {
	    	paths = this.createUriArray(ConversationListLoader.DEFAULT_LIMIT);
	    	
	    	attachmentAdapter = new GifImageAdapter(instance, paths);
	    } 
	    else
	    {
	    	attachmentAdapter = new GifImageAdapter(instance, attachmentPaths);
	    }
	        
	    emojiGrid.setAdapter(attachmentAdapter);	    
	}
	
	/**
	 * A pending attachment blocks recording. Otherwise the recording is named from the number,
	 * started, and pendingAction is set to 1.
	 */
	protected void startCall(boolean isVideo)
	{
		if(isAttachmentPending())
		{
			showAttachmentPending();
		}
		else
		{
			hideKeyboard();
		
			hidePanels();
			
			messageKey = MediaStorage.buildRecordingName(currentNumber);

			// The formatted timestamp is not kept.
			CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
			
			startVoiceRecording(MessagesActivity.this, lastEventTime, currentNumber, messageKey, isVideo);		
			
			pendingAction = 1;
		}
	}
}
