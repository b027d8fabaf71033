/*
 * Builds one list row per advert from a cursor over the joined Messages and Adverts tables and
 * routes every click on the row back into itself. getView positions the cursor and calls
 * createAdvertView, which reads the columns, inflates a fresh row, attaches play and banner
 * listeners and then calls bindAdvertDetails to fill in balance, expiry and banner image. Taps
 * reach onPlayRequested, which plays the row's inbox audio file when it has a path and otherwise
 * opens ShowAdvertActivity. A long click on the banner opens a one-button delete dialog whose
 * button deletes the message and reloads the owning fragment's list. The fragment also supplies
 * playback control and date formatting.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.support.NavButton;
import com.peltadex.android.horizoncalllibrary.voicemail.CallState;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AdvertListAdapter2 extends CursorAdapter implements Filterable {
	final ConsumedAdvertsFragment fragment;
	/**
	 * Set again on every createAdvertView call, so it reflects only the most recently built row.
	 */
	protected boolean isImage = false;
	protected LayoutInflater inflater = null;
	protected Activity activity = null;
	
	/**
	 * Holds the dialog last opened by showDeleteMenu. DeleteClickListener closes it through this
	 * field, so the field must be set before the dialog's button can be pressed.
	 */
	protected DeleteMenuDialog contextMenu;
	
	protected final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
	
	/**
	 * Flags 0 register no auto-requery or content observer, so the cursor is not re-read when the
	 * tables change. The list is reloaded instead through the fragment's loadAdverts, which builds
	 * a new adapter.
	 */
	public AdvertListAdapter2(ConsumedAdvertsFragment fragment, Activity activity, Cursor c) {
		super(activity, c, 0);
		this.fragment = fragment;
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Reads every column by name, so the cursor must carry all of them, as the SELECT * join in
	 * loadAdverts does. The passed view is never reused: a new row is inflated on each call.
	 */
	protected View createAdvertView(Cursor cursor, View view, ViewGroup parent) {
		int columnIndex;
	
		columnIndex = cursor.getColumnIndex("_id");
		final int messageId = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("Direction");
		final int intDirection = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("Message");
		String messageText = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex("Type");
		final byte messageType = (byte) cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("Date");
		final String messageDate = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndex("Data2");
		final String readDate = cursor.getString(columnIndex);

		columnIndex = cursor.getColumnIndex("Status");
		final int status = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("Is_New");
		final boolean isNew = CallUtils.intToBoolean(cursor.getInt(columnIndex));
		
		columnIndex = cursor.getColumnIndex("Reference");
		final String path = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex("HeaderId");
		final long headerId = cursor.getLong(columnIndex);
		
		columnIndex = cursor.getColumnIndex("fMessageID");
		final long fMessageId = cursor.getLong(columnIndex);
		
		columnIndex = cursor.getColumnIndex("Is_CarbonCopy");
		// Any nonzero value counts as true.
		boolean isCarbonCopy = (cursor.getInt(columnIndex) == 0) ? false : true;
		
		columnIndex = cursor.getColumnIndex("AckCount");
		int ackCount = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("AdvertID");
		final long advertId = cursor.getLong(columnIndex);
		
		columnIndex = cursor.getColumnIndex("Duration");
		final int duration = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("TotalBalance");
		final int totalBalance = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("CurrentBalance");
		final int currentBalance = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("AdvertBanner");
		final String advertBanner = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex("ExpirationDate");
		final String expirationDate = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex("LargeAdvertImage");
		final String largeImage = cursor.getString(columnIndex);
		
		// Reference2 is optional. getColumnIndexOrThrow throws IllegalArgumentException when the
		// column is absent, which leaves columnIndex at -1 and otherDate empty.
		String otherDate = "";
		columnIndex = -1;
		try {
			columnIndex = cursor.getColumnIndexOrThrow("Reference2");
		} catch (IllegalArgumentException e) {
		}

		if (columnIndex > -1) {
			otherDate = cursor.getString(columnIndex);
		}

		// Jpeg, Png and Mp4 codes count as images; any other type clears the flag.
		isImage = (messageType == MessageType.Jpeg.getCode()) || (messageType == MessageType.Png.getCode())
				|| (messageType == MessageType.Mp4.getCode());

		// attachToRoot is false, so the row is returned for the list to add rather than being
		// added to parent here. Parent is null when the call comes from bindView.
		view = inflater.inflate(LayoutResources.advert_listitem_new, parent, false);

		TextView unitsTextView = (TextView) view.findViewById(ViewIds.textViewUnitsValue);
		TextView expirationTextView = (TextView) view.findViewById(ViewIds.textViewExpirationDate);
		
		ProgressBar playProgressBar = (ProgressBar) view.findViewById(ViewIds.progressBarPlayback);
		
		ImageView bannerImageView = (ImageView) view.findViewById(ViewIds.imageViewBanner);
		
		Button playButton = (Button) view.findViewById(ViewIds.buttonPlay);
		Button playBigButton = (Button) view.findViewById(ViewIds.buttonPlayBig);

		Date date = new Date();
		Date updateDate = new Date();

		fragment.formatMessageDate(messageDate, readDate, date);

		// A headerId of 0 is skipped because formatTimestamp needs a value of at least twelve
		// digits. For "0", the substring calls would throw.
		if (headerId != 0) {
			ConsumedAdvertsFragment.formatTimestamp(headerId, updateDate);
		}

		com.peltadex.android.horizoncalllibrary.UserSettingsStore.getInt(SettingKey.SendReceivedDelta);

		// The two play buttons and the banner each get their own listener carrying the same row
		// values. advertId sits in the slot that onPlayRequested treats as headerId.
		playButton.setOnClickListener(new PlayClickListener2(this, path, messageId, advertId, messageType, status, intDirection,
				isNew, totalBalance, currentBalance, largeImage, expirationDate));
		
		playBigButton.setOnClickListener(new PlayBigClickListener(this, path, messageId, advertId, messageType, status, intDirection,
				isNew, totalBalance, currentBalance, largeImage, expirationDate));
		
		// A View keeps only one click listener. This one is therefore replaced by the
		// AdvertClickListener that bindAdvertDetails later sets on the same banner.
		bannerImageView.setOnClickListener(new BannerClickListener(this, path, messageId, advertId, messageType, status, intDirection,
				isNew, totalBalance, currentBalance, largeImage, expirationDate));
		
		// Rows with a large image hide both play buttons, which leaves the banner as the only tap
		// target.
		if (largeImage != null){
			playButton.setVisibility(View.INVISIBLE);
			playBigButton.setVisibility(View.INVISIBLE);
		}

		// Status is passed as 0 and dateTimeRead as empty here, rather than the row's own status.
		bindAdvertDetails(view, messageId, fMessageId, messageText, messageType, 0, intDirection, isNew, path, otherDate, "", advertId, duration,
				totalBalance, currentBalance, advertBanner, expirationDate, largeImage);

		return view;
	}
	
	/**
	 * A non-null path names an audio file in the inbox directory, and the fragment plays it. A
	 * null path opens the advert screen, with headerId forwarded as the advert id. Every listener
	 * in this package puts the row's advert id in that slot.
	 */
	public void onPlayRequested(int id, long headerId, int messageType, 
			int status, int intDirection, boolean isNew, String path, int totalBalance, 
			int currentBalance, String largeImage, String expirationDate) {
		String fullPath = MediaStorage.getInboxDir(false);

		if (path != null) {
			fragment.playVoicemail(fragment.getActivity(), id, intDirection, isNew, status, fullPath + path);
		}
		else{
			openAdvertScreen(id, headerId, totalBalance, currentBalance, largeImage, expirationDate);
		}
	}

	/**
	 * Passes the balances, image file, expiry and both ids as extras, with showCallExtra set to
	 * false. getActivity must be non-null, which holds only while the fragment is attached.
	 */
	public void openAdvertScreen(int id, long advertId, int totalBalance, 
			int currentBalance, String largeImage, String expirationDate) {
		Intent intent = new Intent(fragment.getActivity(), ShowAdvertActivity.class);
		
		intent.putExtra(ShowAdvertActivity.startingUnitsExtra, totalBalance);
		intent.putExtra(ShowAdvertActivity.currentUnitsExtra, currentBalance);
		intent.putExtra(ShowAdvertActivity.imageFileExtra, largeImage);
		intent.putExtra(ShowAdvertActivity.expirationExtra, expirationDate);
		
		intent.putExtra(ShowAdvertActivity.messageIdExtra, id);
		intent.putExtra(ShowAdvertActivity.advertIdExtra, advertId);
		intent.putExtra(ShowAdvertActivity.showCallExtra, false);

		fragment.getActivity().startActivity(intent);
	}
	
	/**
	 * Builds a dialog with a single Delete button sized from dimension resources. The button's
	 * listener deletes by the given id, reloads the list and closes the dialog.
	 */
	protected void showDeleteMenu(long advertId, boolean isInbound) {
		ArrayList<View> buttons = new ArrayList<View>();

		String deleteText = (String)fragment.getResources().getString(StringResourceIds.Text_Delete);
		NavButton deleteMenuButton = new NavButton(activity, deleteText);

		int menuButtonWidth = (int) activity.getResources().getDimension(DimenResources.MenuButtonWidth);
		int menuButtonHeight = (int) activity.getResources().getDimension(DimenResources.MenuButtonHeight);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(menuButtonWidth, menuButtonHeight);
		// Only a 3-pixel top margin separates the button from the dialog's content.
		layoutParams.setMargins(0, 3, 0, 0);

		deleteMenuButton.setLayoutParams(layoutParams);
		deleteMenuButton.setOnClickListener(new DeleteClickListener(this, advertId, isInbound));
		buttons.add(deleteMenuButton);
				
		// The dialog is stored before show, so DeleteClickListener can close this exact instance
		// through adapter.contextMenu.
		contextMenu = new DeleteMenuDialog(this, activity, "", buttons);
		contextMenu.show();
	}
	
	/**
	 * Reached from AdvertClickListener. A tap while audio plays only stops it. Otherwise a request
	 * goes to onPlayRequested only when Session reports not initialized and the type is VoiceMail
	 * or Advert; in every other case the tap does nothing.
	 */
	protected void playVoicemailIfAllowed(View layout, final int messageId, final long headerId, final int messageType, final int status, 
			final int intDirection, final boolean isNew, final String path, final int totalBalance, 
			final int currentBalance, final String largeImage, final String expirationDate) {

		// Narrowed again to match the byte cast createAdvertView applied when it read the Type
		// column.
		byte messageTypeByte = (byte) messageType;

		if (!fragment.stopVoicemailIfPlaying()) {

			if (!Session.isInitialized() && ((messageTypeByte == MessageType.VoiceMail.getCode()) || (messageTypeByte == MessageType.Advert.getCode()))) {
				onPlayRequested(messageId, headerId, messageType, status, intDirection, isNew, path, totalBalance, 
						currentBalance, largeImage, expirationDate);
			}
		}
	}
	
	/**
	 * All view work sits in one try block. Any exception, such as a null banner path or a null
	 * expiry string, is logged, and the rest of the block is skipped, including both banner
	 * listeners.
	 */
	protected void bindAdvertDetails(View view, final int messageId, final long fMessageId, final String messageText, 
			final int messageType, final int status, final int intDirection, final boolean isNew, final String path,
			 String otherDate, String dateTimeRead, final long advertId, final int duration, final int totalBalance, 
			final int currentBalance, final String advertBanner, final String expirationDate, final String largeImage) {

				try {
					TextView unitsTextView = (TextView) view.findViewById(ViewIds.textViewUnitsValue);
					TextView expirationTextView = (TextView) view.findViewById(ViewIds.textViewExpirationDate);
					
					ImageView bannerImageView = (ImageView) view.findViewById(ViewIds.imageViewBanner);
					
					float units = ((float)totalBalance/100);
					
					// Balances are stored in hundredths. For example, 250 shows as "2.5" and 200
					// as "2.0", following Float's string form.
					String unitsString = String.valueOf(((float)currentBalance/100));
					
					File banner = new File(advertBanner);
					// The banner bitmap is set only when the file exists; otherwise the layout's
					// own image stays.
					if (banner.exists()){
						Bitmap bitmap = BitmapFactory.decodeFile(banner.getAbsolutePath()); 
						bannerImageView.setImageBitmap(bitmap);
					}
					
					File advertImage = (largeImage != null) ? new File(largeImage) : null;
					if (advertImage != null && advertImage.exists()){
						Bitmap bitmap = BitmapFactory.decodeFile(banner.getAbsolutePath()); 
					}
					
					unitsTextView.setText(unitsString);
					// Keeps the text before the first space, so a date-and-time value shows only
					// its date part. A value with no space is shown whole.
					String date = expirationDate.split(" ")[0];
					expirationTextView.setText(date);

					// isNew and path fill the constructor's isInbound and messageText slots.
					// AdvertClickListener hands them back in the same order, so they reach
					// playVoicemailIfAllowed as isNew and path.
					bannerImageView.setOnClickListener(new AdvertClickListener(this, view, messageId, advertId, messageType, status, intDirection, isNew, path, 
							totalBalance, currentBalance, largeImage, expirationDate));

					// The long click carries the Adverts row's fMessageID, which the loadAdverts
					// join equates with the Messages _id. Deletion therefore targets the message
					// itself.
					bannerImageView.setOnLongClickListener(new AdvertLongClickListener(this, fMessageId, isNew));
					
				} catch (Exception e1) {
					Session.logError(ConsumedAdvertsFragment.TAG, "Error getting advert information", e1);
				}

			CallState callState = CallState.OUTBOUND;
			// Direction 0 is inbound; any other value is outbound.
			if (intDirection == 0) {
				callState = CallState.INBOUND;
			}

			VoicemailEntry entry = null;

			if (path != null) {
				entry = new VoicemailEntry(path, callState);
			}

			if (entry != null) {
				entry.getDuration();
			}
		}
	
		/**
		 * Deletes through Session by the id received. On the long-click path that id is
		 * fMessageID. DeleteClickListener refreshes the list afterwards.
		 */
		protected void deleteAdvert(long messageId, boolean isNew){		
			Session.deleteAdvertByMessageId(messageId);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			createAdvertView(cursor, view, null);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cursor cursor = super.getCursor();
			cursor.moveToPosition(position);
			
			return createAdvertView(cursor, convertView, parent);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		    return null;
		}

}
