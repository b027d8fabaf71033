package com.peltadex.android.horizoncalllibrary.layout;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.MessageTypes;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.message2.CapabilityFlags;
import com.peltadex.android.horizoncalllibrary.message2.RequestType2;
import com.peltadex.android.horizoncalllibrary.model.BaseMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;
import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSet;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.ListEntry;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class MessagesActivity extends HorizonActivity implements LoaderManager.LoaderCallbacks, SensorEventListener


{
	protected static TextView contactNameView;
	protected static ListView messageList;
	protected static FrameLayout avatarFrame;
	protected static ImageView statusImage;
	protected static RelativeLayout headerLayout;
	protected static SearchView searchView;
	public static MessagesActivity instance;
	protected static RelativeLayout stickerPanel;
	protected static ImageView giphyTrendingImage;
	protected static ImageView expandToggle;
	protected static ImageView attachButton2;
	protected static SwipeRefreshLayout gifsSwipeRefresh;
	protected static SwipeRefreshLayout listRefreshLayout;
	protected static RelativeLayout attachPanel;
	protected static RelativeLayout giphySearchLayout;
	protected static Button actionButton;
	protected static RelativeLayout overlayLayout;
	protected static LinearLayout avatarRow;
	protected static ScrollView callScroller;
	protected static Uri gifPlaceholderUri;
	public static String activeContactId;
	public static String activeConversationId;
	protected static int timedMessageSeconds;
	protected static LinearLayout messageBar;
	static final String logTag;
	protected static ChatDatabaseHelper messageDbHelper;
	public static boolean isGroup;
	protected static String currentNumber;
	public static long conversationId;
	protected static ChatDatabaseHelper dbHelper;
	protected static SQLiteDatabase database;
	protected static VoicemailPlayer voicemailPlayer;
	protected static boolean hasSecureSession;
	protected static boolean idleTimeoutEnabled;
	protected int maxHeightPx = 780;
	protected long lastTapTime = 0L;
	protected String currentStickerSet = "";

	public void recallMessage(long messageId, boolean flag)
	{
		byte type = MessageType.RecallMessage.getCode();
		String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
		if (isGroup)
		{
			// A group recall is sent as a new message of the recall type, with the id of the
			// message being recalled attached to the task. The group path carries the
			// timed-message seconds in the message itself.
			DbMessageWithTtl newMessage = new DbMessageWithTtl(currentNumber, 1, "", type, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			MessageListTask messageTask = new MessageListTask(this, 0L, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			// Long.valueOf throws if the active contact id is not numeric.
			messageTask.setSenderId(Long.valueOf(activeContactId));
			messageTask.setGroupName(activeConversationId);
			messageTask.setRecallMessageId(messageId);
			messageTask.executeTask(new Void[0]);
		}
		else
		{
			// The direct-message recall passes 0 where the group path passes the timed-message
			// seconds.
			BaseMessage newMessage = new DbMessage(currentNumber, 1, "", type, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L, false, null, 0);

			MessageListTask messageTask = new MessageListTask(this, 0L, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			messageTask.setRecallMessageId(messageId);
			messageTask.executeTask(new Void[0]);
		}

		resetComposer();
	}
	
	/**
	 * Opens the caption screen for images, compresses videos and shows other attachments.
	 */
	protected void handleMediaSelection(Intent data, String path)
	{
		// A null path or an unknown MIME type returns silently without any feedback to the user.
		if (path == null)
			return;

		String mimeType = URLConnection.guessContentTypeFromName(path);
		if (mimeType == null)
			return;

		// JPEG and PNG open the caption screen with identical extras; only MP4 is compressed, and
		// every other type is shown as an attachment.
		if (mimeType.equalsIgnoreCase("image/jpeg"))
		{
			Intent intent = new Intent(instance, CaptionMediaActivity.class);
			intent.putExtra("MEDIA_TYPE", "IMAGE");
			intent.putExtra("MEDIA_PATH", path);
			intent.putExtra("GROUP", isGroup);
			intent.putExtra("SECURE", hasSecureSession);
			intent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
			instance.startActivity(intent);
		}
		else if (mimeType.equalsIgnoreCase("image/png"))
		{
			Intent intent = new Intent(instance, CaptionMediaActivity.class);
			intent.putExtra("MEDIA_TYPE", "IMAGE");
			intent.putExtra("MEDIA_PATH", path);
			intent.putExtra("GROUP", isGroup);
			intent.putExtra("SECURE", hasSecureSession);
			intent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
			instance.startActivity(intent);
		}
		else if (mimeType.equalsIgnoreCase("video/mp4"))
		{
			try
			{
				compressVideo(data, path);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				showInfoDialog();
			}
		}
		else
		{
			showAttachment(path);
		}
	}

	public void onLoadFinished2(Loader<Cursor> loader, Cursor data)
	{

	}

	protected void setTouchHighlight(View v, MotionEvent event) {
		 switch (event.getAction()) 
	        {
	              // Only press and release change the highlight; a cancelled gesture keeps the
	              // light-blue background.
	              case MotionEvent.ACTION_DOWN:
	                  v.setBackgroundColor(getResources().getColor(ColorResources.LightBlue));
	                  break;
	      
	              case MotionEvent.ACTION_UP:
	                  v.setBackgroundColor(Color.WHITE);
	                  break;

	              default:
	                  break;
	         }
	}

	protected void setViewVisible(View view, boolean visible)
	{
		// A hidden view uses GONE, so it takes up no layout space.
		if (visible)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}

	protected void loadGroupMembers(Button b, TextView t) {
		try {
			// Nothing happens for an empty conversation id or empty permissions, and any parse
			// failure is logged rather than shown to the user.
			if (StringUtils.isNotEmpty(activeConversationId)) {
				String host = Session.getGroupPermissions(activeConversationId);
				if (StringUtils.isNotEmpty(host)) {
					Map<Long, Integer> members = RequestType2.parseGroupMembers(host);
					
					// See if message entry box is appropriate to be displayed
					for (String suffix : UserAccount
						.getVirtualSimPrefixes())
					{
						try
						{
							// Unboxing the map value throws when this prefix is not a group
							// member; the catch below then hides the entry box and button and
							// moves on to the next prefix.
							int flags = members.get(Long.valueOf(suffix));
							boolean hasNonAdminPermissions = CapabilityFlags.hasNonAdminFlags(flags);
							if (!hasNonAdminPermissions) {
								b.setVisibility(View.GONE);
								t.setVisibility(View.GONE);
								continue;
							}
							b.setVisibility(View.VISIBLE);
							t.setVisibility(View.VISIBLE);
						}
						catch (Exception e)
						{				
							b.setVisibility(View.GONE);
							t.setVisibility(View.GONE);
							continue;
						}
						// This is reached only after both views have been made visible, so the
						// first prefix that qualifies decides the result.
						break;
					}
					
					List<ListEntry> entries = new ArrayList<ListEntry>(members.keySet().size());
					for (Long memberExt : members.keySet()) {
						// Each key comes from the map's own key set, so this unboxing always finds
						// a value; a null value would still throw and be caught by the outer
						// handler.
						int flags = members.get(memberExt);
						boolean hasFlags = CapabilityFlags.hasNonAdminFlags(flags);
						// Members with non-admin flags are tagged Start when they are also the
						// group owner and Data otherwise. Members without those flags get the
						// untagged entry.
						if (hasFlags) {
							boolean isOwner = CapabilityFlags.isGroupOwner(flags);
							if (isOwner) {
								entries.add(new ListEntry(String.valueOf(memberExt), MessageTypes.Start));
							} else {
								entries.add(new ListEntry(String.valueOf(memberExt), MessageTypes.Data));
							}
						} else
							entries.add(new ListEntry(String.valueOf(memberExt)));
					}
					showGroupMembers(activeContactId, entries);
				}
			}
		} catch (Exception e) {
			Session.logError(logTag, "Error getting group members.", e);
		}
	}

	public void startVoiceRecording(MessagesActivity messagesActivity, long contactId, String conversationId, String number, boolean secure) {
	  try
	  {
		  // The composer is reset before the busy check, so it is cleared even when no recording
		  // starts.
		  resetComposer();

		  if (isRecorderBusy())	  {
			  return;
		  }
		  		  
		  // Recording continues only if the outbox file for this number exists or was created;
		  // otherwise an error is shown.
		  boolean created = MediaStorage.createFileIfMissing(MediaStorage.getOutboxDir(), number);
		  if (!created)
		  {
			  MainActivity.showErrorMessage(this, Strings.recordingFailed);
			  return;
		  }
	  }
	  catch (Exception e1)
	  {
		  Session.logError(logTag, "Cannot write voicemail file to data dir.", e1);
		  MainActivity.showErrorMessage(this, Strings.recordingFailed);
		  return;
	  }

		try {
			// The scroll runs on the list's message queue so that it happens after the pending
			// layout pass.
			messageList.post(new ScrollRefreshRunnable(this));

		} catch (Exception e) {
			Session.logError(logTag, "Recorder Error", e);
			MainActivity.showErrorMessage(this, Strings.recordingFailed);
		}

	}

	protected void sendSticker (StickerItem sticker)
	{
		String path = sticker.getFilePath();
	
		byte type = MessageType.Sticker.getCode(); 
		String text = sticker.getCaption();
		String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
		if (isGroup)
		{
			DbMessageWithTtl newMessage = new DbMessageWithTtl(currentNumber, 1, text, type, timestamp, 5, true, path, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			// Stickers are saved first so that the returned row id can be handed to the upload
			// task, unlike recall and image sends, which pass 0.
			long id = Session.saveMessageToGroup(newMessage, activeConversationId, hasSecureSession); 

			DataMessageUploader uploader = new MessageListTask(this, id, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			uploader.setSenderId(Long.valueOf(activeContactId));
			uploader.setGroupName(activeConversationId);
			uploader.setStickerData(sticker);
			uploader.executeTask(new Void[0]);	
		}
		else
		{
			BaseMessage newMessage = new DbMessage(currentNumber, 1, text, type, timestamp, 5, true, path, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			long id = Session.saveMessageToContact(newMessage, hasSecureSession);
			DataMessageUploader uploader = new MessageListTask(this, id, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			uploader.setStickerData(sticker);
			uploader.executeTask(new Void[0]);	
		}	

		// The message list is refreshed so that the saved sticker appears immediately.
		resetComposer();
		refreshMessages();
	}

	protected void sendVideo(File video, String path)
	{		

		int maxBytes = UserSettingsStore.getInt2(SettingKey.MaxUploadMessageBytes);
		long fileLength = video.length();
		// Files larger than the MaxUploadMessageBytes setting get a confirm/cancel dialog instead
		// of the caption screen. A file exactly at the limit is allowed through.
		if (fileLength > (maxBytes))
		{
			AlertDialog.Builder builder2 = new AlertDialog.Builder(instance);
			LayoutInflater inflater2 = instance.getLayoutInflater();
			View dialogMedia2 = inflater2.inflate(LayoutResources.abbey_dialog_confirm_cancel, null);
			builder2.setView(dialogMedia2);
			final TextView txtSetCamera2 = (TextView) dialogMedia2.findViewById(ViewIds.textViewMessage);
			final Button buttonGallery2 = (Button) dialogMedia2.findViewById(ViewIds.buttonConfirm);
			final Button buttonCamera2 = (Button) dialogMedia2.findViewById(ViewIds.buttonCancel);

			txtSetCamera2.setText(Strings.videoTooLarge);
			buttonGallery2.setText(Strings.videoTooLargeConfirm);

			final AlertDialog dialog2 = builder2.show();

			buttonGallery2.setOnClickListener(new DialogConfirmClickListener(this, dialog2));
			buttonCamera2.setOnClickListener(new DialogDismissClickListener(this, dialog2));

		}
		else
		{
			Intent intent = new Intent(instance, CaptionMediaActivity.class);
			intent.putExtra("MEDIA_TYPE", "VIDEO");
			intent.putExtra("MEDIA_PATH", video.getPath());
			// Both the path of the file to send and the path passed in go to the caption screen,
			// which receives both paths.
			intent.putExtra("MEDIA_PATH_ORIGINAL", path);
			intent.putExtra("GROUP", isGroup);
			intent.putExtra("SECURE", hasSecureSession);
			intent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
			instance.startActivity(intent);
		}

	}
	
	protected void addStickerSetTab(String setId, StickerSet set)
	{
		Drawable graphic = null;
		if (set != null)
		{
			String graphicId = set.getTabGraphicId();	
			String filePath = MediaStorage.getStickerPath(setId, graphicId);
			graphic = Drawable.createFromPath(filePath);
		}
		else
		{
			// With no set object, the tab graphic is loaded from the id "fff" under this set id.
			String filePath = MediaStorage.getStickerPath(setId, "fff");
			graphic = Drawable.createFromPath(filePath);
		}

		View tab = LayoutInflater.from(this).inflate(LayoutResources.sticker_set_tab, null, false);
		LinearLayout line = (LinearLayout)tab.findViewById(ViewIds.linearLayoutBackground);
		ImageView icon = (ImageView)tab.findViewById(ViewIds.imageViewTabIcon);

		// The first tab added while no set is selected becomes the selected set, and only the
		// selected tab shows its underline.
		if (currentStickerSet.equalsIgnoreCase(""))
		{
			currentStickerSet = setId;
		}
		
		if (currentStickerSet.equalsIgnoreCase(setId))
		{
			line.setVisibility(View.VISIBLE); 
		}
		else
		{
			line.setVisibility(View.GONE); 
		}

		// View.setBackground needs API 16; older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
	
			icon.setBackground(graphic);
		else
			icon.setBackgroundDrawable(graphic);
		
		tab.setOnClickListener(new ContactSelectClickListener(this, setId, set, line));

		avatarRow.addView(tab);
	}

	protected void selectStickerSet(String setId, StickerSet set, LinearLayout line)
	{
		line.setVisibility(View.VISIBLE);  
		
		loadDefaultStickers();
		
		loadStickers(setId, set);
	}
	
	protected void sendImage(String filePath, boolean useHostExt, long contactId, boolean clearInput, boolean dismissAfterSend)
	{	
		// The extension includes the dot, e.g. "/a/b.jpg" gives ".jpg". A path with no dot makes
		// lastIndexOf return -1 and substring throw.
		String fileExtension = filePath.substring(filePath.lastIndexOf('.'));
		byte type = MessageType.MetaData.getCode();
		byte mediaType;
		String text;

		// Only JPEG and PNG are sent. Any other extension shows a message on the UI thread and
		// sends nothing.
		if (fileExtension.equalsIgnoreCase(".jpg") || fileExtension.equalsIgnoreCase(".jpeg"))
		{
			mediaType = MessageType.Jpeg.getCode(); 
			text = CallUtils.wrapInBrackets(Strings.imageLabel);
		}
		else if (fileExtension.equalsIgnoreCase(".png"))
		{
			mediaType = MessageType.Png.getCode(); 
			text = CallUtils.wrapInBrackets(Strings.imageLabel);
		}
		else
		{
			runOnUiThread(new ShowMessageRunnable(this, this));
			return;
		}


		String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
		if (isGroup)
		{
			// A positive contactId replaces the current number as the message's address;
			// sendImageDefault passes -1 so the current number is used.
			DbMessageWithTtl newMessage = new DbMessageWithTtl(contactId > 0 ? String.valueOf(contactId) : currentNumber, 1, text, type, timestamp, 5, true, filePath, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			// The record id passed is 0 because, unlike stickers, the message is not saved to the
			// database here before the task runs.
			MessageListTask messageTask = new MessageListTask(this, 0L, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			messageTask.setSenderId(Long.valueOf(activeContactId));
			messageTask.setGroupName(activeConversationId);
			messageTask.setMediaType(mediaType);
			messageTask.setDismissed(dismissAfterSend);

			// Long.parseLong throws if the host value is not numeric; nothing here catches it.
			long userExt = Long.parseLong(Session.userHost(getUserNumber()));
			// For groups without the host extension, the stored UserExt setting is mapped to its
			// alias.
			if (!useHostExt)
				messageTask.setUserExt(Session.getAliasForUserExt(UserSettingsStore.getLong2(SettingKey.UserExt)));
			else
				messageTask.setUserExt(userExt);

			messageTask.executeTask(new Void[0]);	
		}
		else
		{
			BaseMessage newMessage = new DbMessage(contactId > 0 ? String.valueOf(contactId) : currentNumber, 1, text, type, timestamp, 5, true, filePath, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			MessageListTask sendMessageTask = new MessageListTask(this, 0L, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			sendMessageTask.setMediaType(mediaType);
			long userExt = Long.parseLong(Session.userHost(getUserNumber()));
			// For direct messages without the host extension, the caller id picked from the host
			// number is used when it is not blank; otherwise the stored UserExt setting is the
			// fallback.
			if (!useHostExt)
			{
				String selectedExt = new NodeProtocol().pickCallerId(userExt);
				if (StringUtils.isNotBlank(selectedExt))
					userExt = Long.valueOf(selectedExt);
				else
					userExt = UserSettingsStore.getLong2(SettingKey.UserExt);
			}

			sendMessageTask.setUserExt(userExt);

			sendMessageTask.setDismissed(dismissAfterSend);
			sendMessageTask.executeTask(new Void[0]);	
		}
		
		if ( clearInput )
		{
			resetComposer();
		}
	}

	protected void sendImageDefault(String filePath, boolean useHostExt, boolean clearInput, boolean dismissAfterSend)
	{	
		sendImage(filePath, useHostExt, -1L, clearInput, dismissAfterSend);
	}

	protected void setSearchMode(boolean on) {
		

		if (on) {
			hideKeyboard();

			messageList.setVisibility(View.GONE);
			callScroller.setVisibility(View.GONE);
			contactNameView.setVisibility(View.GONE);
			avatarFrame.setVisibility(View.GONE);
			giphyTrendingImage.setVisibility(View.GONE);
			expandToggle.setVisibility(View.GONE);
			attachButton2.setVisibility(View.GONE);
			giphySearchLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.GONE);
			searchView.requestFocus();

			// The current height of the GIF area is stored before it is forced to 1000 px, so
			// leaving search mode can restore it.
			maxHeightPx = gifsSwipeRefresh.getHeight();
			ViewGroup.LayoutParams layoutParams2 = gifsSwipeRefresh.getLayoutParams();
			layoutParams2.height = 1000;
			gifsSwipeRefresh.setLayoutParams(layoutParams2);
			gifsSwipeRefresh.setRefreshing(false);			
			gifsSwipeRefresh.setEnabled(false);
			
			stickerPanel.setVisibility(View.GONE);
			gifsSwipeRefresh.setVisibility(View.VISIBLE);
			listRefreshLayout.setRefreshing(false);
			
			// Select the search view text
			int textViewID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText searchTextView = (EditText) searchView.findViewById(textViewID);
			searchTextView.selectAll();
			// The idle timeout runs only while search mode is on, counting from this moment.
			idleTimeoutEnabled = true;
			lastTapTime = System.currentTimeMillis();
		} else {
			messageList.setVisibility(View.VISIBLE);
			callScroller.setVisibility(View.VISIBLE);
			contactNameView.setVisibility(View.VISIBLE);
			avatarFrame.setVisibility(View.VISIBLE);
			giphyTrendingImage.setVisibility(View.VISIBLE);
			expandToggle.setVisibility(View.VISIBLE);
			attachButton2.setVisibility(View.VISIBLE);
			giphySearchLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams layoutParams2 = gifsSwipeRefresh.getLayoutParams();
			layoutParams2.height = maxHeightPx;
			gifsSwipeRefresh.setLayoutParams(layoutParams2);
			searchView.clearFocus();
			idleTimeoutEnabled = false;
			
			// When the attach panel is open, the sticker and GIF panels are left as they are;
			// otherwise the expand toggle decides which one shows.
			if (attachPanel.getVisibility() != View.VISIBLE) {
				if (expandToggle.isSelected()) {
					gifsSwipeRefresh.setVisibility(View.GONE);
					stickerPanel.setVisibility(View.VISIBLE);
					
				} else {
					stickerPanel.setVisibility(View.GONE);
					gifsSwipeRefresh.setVisibility(View.VISIBLE);
				}
			}
			// Show trending GIFs when the query is empty
			String query = searchView.getQuery().toString();
			// An empty query brings back trending GIFs by simulating a tap on the trending image.
			if (StringUtils.isEmpty(query)){
				giphyTrendingImage.performClick();				
			}
		}
		
	}

	/**
	 * Every slot holds the same shared placeholder URI; a size of 0 gives an empty array, and a
	 * negative size throws.
	 */
	protected Uri[] createUriArray(int uriDataSetSize) {
		Uri[] placeholderUris = new Uri[uriDataSetSize];
		for (int i = 0; i < placeholderUris.length; i++) {
			placeholderUris[i] = gifPlaceholderUri;
		}
		return placeholderUris;

	}
	
	protected int countUnreadMessages() {
		int count = 0;
		try {
			dbHelper = ChatDatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();
			// The group id is concatenated into the SQL. Only new incoming messages in directions
			// 1 or 3 with fewer than one ack are counted.
			String groupcount = "SELECT * FROM Messages WHERE GroupID=" + conversationId
					+ " AND Is_New=1 AND (Direction=1 OR Direction=3) AND AckCount<1";
			// The cursor is never closed here. Any exception yields a count of 0.
			Cursor cur = database.rawQuery(groupcount, null);
			if (cur != null) {

				count = cur.getCount();
			}
		} catch (Exception e) {
			Session.logError("Session", "SaveNumberToDb Exception", e);
		} 
		return count;
	}

	protected void stopPlayback()
	{
		// Only a player that exists and is currently playing is stopped; calling this with nothing
		// playing does nothing.
		if (voicemailPlayer != null)
		{
			if (voicemailPlayer.isPlaying())
			{
				voicemailPlayer.stop();
			}
		}

	}


}
