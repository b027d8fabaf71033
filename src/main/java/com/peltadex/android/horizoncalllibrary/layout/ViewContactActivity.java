/*
 * Shows one address-book contact and its numbers. onCreate binds views, caches colours and
 * strings, and wires the floating menu and buttons. Each onResume reads the contact id and name
 * from the intent and checks the favourite star. It then loads phone rows, and email rows if the
 * account allows EmailTo, picks a profile picture and rebuilds the list adapter with app users
 * first. System contacts are read from a string resource instead; when exactly one number results,
 * the activity starts a message or call and finishes. contactId, contactName, the adapter and the
 * colours are static, so they are shared across instances and survive between launches.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.RebuildContactsTask;
import com.peltadex.android.horizoncalllibrary.dialogs.CreditTransferDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.MemberConfirmDialog;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.DateEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewContactActivity extends HorizonActivity {

	/**
	 * Set in onCreate, so it points at the most recently created instance.
	 */
	static ViewContactActivity instance;
	
	protected ArrayList<ContactNumber> contactEntries = null ;
	/**
	 * One slot per phone row of the current contact. A slot stays null when that row's number
	 * cannot be parsed, because the index only advances on success.
	 */
	protected Long[] phoneIds = null;
	
	protected RelativeLayout checkStatusLayout;
	protected LinearLayout refreshStatusLayout;
	protected Button refreshStatusButton;	
	
	protected static LinearLayout floatingMenuLayout;
	
	protected static FloatingMenuController floatingMenu;
	
	protected int favouriteState;
	protected Button backButton, editButton, favouriteButton;
	protected TextView nameView, socialStatusView, lastSeenView, lastSeenLabelView;
	protected LinearLayout statusLayout;
	protected ListView numbersList;	
	protected ImageView contactImage, profileBackground, profileOverlay;
	protected RelativeLayout viewContactLayout;
	protected static int lightGreyTextColor, blackColor, statusGreenColor, statusPurpleColor;
	protected static int contactHorizonUserColor, contactHighlightColor;
	protected static int contactOverlayColor;
	
	private static Bitmap defaultAvatar;
	
	protected static ContactNumberAdapter contactAdapter;
	
	final static String TAG = ViewContactActivity.class.getName();
	
	protected String onlineText, offlineText, inviteText, smsInviteText, emailText;
	
	/**
	 * Static: when the intent carries no extras, onResume reuses the id from the previous launch.
	 */
	protected static String contactId = null;
	protected static String contactName = null;
	/**
	 * While null, onResume replaces the placeholder social-status text with the status Session
	 * holds for the contact.
	 */
	protected static String statusOverride = null;
	
	/**
	 * Sized to phoneIds.length in onResume, not to the number of list entries.
	 */
	boolean[] selected = null;
	protected String selectedNumber = null;
	protected boolean isSystemContact = false;
	protected boolean preferAppUser = true;
	
	protected float rotateFrom = 0.0f;
	/**
	 * 360 × 5 = 1800 degrees, five full turns. The animation pivots at the view's centre (0.5, 0.5
	 * relative to itself).
	 */
	protected float rotateTo = 360.0f * 5;
	protected long rotateDuration = 1000;
	protected RotateAnimation rotateAnimation = new RotateAnimation(rotateFrom, rotateTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	protected boolean spinEnabled = true;

	/**
	 * Bound to the main looper, so messages posted from any thread are handled on the UI thread.
	 */
	public static final Handler uiHandler = new ContactImageHandler(Looper.getMainLooper());
	
	{
		// Instance initializer: runs for every instance after the HorizonActivity constructor and
		// before any lifecycle callback.
		activityType = "Q";
	}
	
	/**
	 * Only dispatches to the two hooks below. They are empty here, so the visible effect comes
	 * from overrides.
	 */
	protected void handleRefresh(boolean refreshVisible){
		if(refreshVisible){
			onRefreshStarted();
		}else{
			onRefreshStopped();
		}
	}
	
	/**
	 * Speakers allowed to transfer credit get the layout hidden. Otherwise it is shown unless on
	 * hold; when on hold, the visibility is left as it was.
	 */
	protected void updateStatusVisibility(){
		if(Session.isSpeaker && CallSignaling.userAccount.isAllowed(MessageType.CreditTransfer.getCode())){
			statusLayout.setVisibility(View.GONE);
		}else if (!Session.isOnHold){
			statusLayout.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onRefreshStarted(){
	}
	
	protected void onRefreshStopped(){
	}
	
	/**
	 * Returns the STARRED value of the contact with id contactId, restricted to rows in a visible
	 * group. The result is 0 when the query returns no cursor or no row, which updateFavouriteIcon
	 * treats as not a favourite.
	 */
	protected int queryFavouriteState(){
		final String[] PROJECTION =
			{
				ContactsContract.Contacts._ID,
	            ContactsContract.Contacts.STARRED,

			};

	    final String SELECTION =
	    		"in_visible_group='1' AND " + ContactsContract.Contacts._ID + "=?";

	    Cursor cursor = getContentResolver().query(
	    		ContactsContract.Contacts.CONTENT_URI,
	    		PROJECTION,
	    		SELECTION,
	    		new String[] { String.valueOf(contactId) },
	    		null);
	    
	    if (cursor != null) 
	    {
			boolean found = cursor.moveToFirst();
			
			if (found)
			{
				// Column 1 is STARRED because of the order in PROJECTION.
				return cursor.getInt(1);
			}	    	
	    }
	    
	    return 0;
	}
	
	/**
	 * Callers get "" rather than null when there is no adapter, the list is empty or nothing is
	 * selected. In that case the user also sees a toast.
	 */
	protected String getPrimaryNumber(){
		String number = null;
		if(contactAdapter != null && numbersList != null){
			if(numbersList.getCount() > 0){
				number = contactAdapter.getSelectedNumber();
			}
		}
		
		if (number == null)
		{
			Toast.makeText(this, Strings.noNumberSelected, Toast.LENGTH_LONG).show();
			number = "";
		}
		
		return number;
	}
	
	/**
	 * Contact data is not loaded here; onResume loads it each time the activity comes to the
	 * foreground.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		setContentView(LayoutResources.viewcontact);
				
		// A boolean resource decides whether the screen is locked to portrait.
		if(getResources().getBoolean(BooleanIds.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
			
		lightGreyTextColor = getResources().getColor(ColorResources.LightGreyText);
		blackColor = getResources().getColor(ColorResources.Black);
		statusGreenColor = getResources().getColor(ColorResources.StatusGreen);
		statusPurpleColor = getResources().getColor(ColorResources.StatusPurple);
		contactHorizonUserColor = getResources().getColor(ColorResources.ContactViewHorizonUser);
		contactHighlightColor = getResources().getColor(ColorResources.ContactViewHighlight);
		contactOverlayColor = getResources().getColor(ColorResources.ContactOverlayColor);
		
		onlineText = getResources().getString(StringResourceIds.Text_Online);
		offlineText = getResources().getString(StringResourceIds.Text_Offline);
		inviteText = getResources().getString(StringResourceIds.Text_Invite);
		smsInviteText = getResources().getString(StringResourceIds.Text_SMSInvite);
		emailText = getResources().getString(StringResourceIds.Text_Email);
				
		checkStatusLayout = (RelativeLayout) findViewById(ViewIds.relativeLayoutButtonCheckStatus);
		refreshStatusLayout = (LinearLayout) findViewById(ViewIds.linearLayoutRefreshStatus);
		refreshStatusButton = (Button) findViewById(ViewIds.buttonRefreshStatus);		
		// The refresh spinner starts turning as soon as the view is bound.
		refreshStatusButton.startAnimation(rotateAnimation);
		
		backButton = (Button) findViewById(ViewIds.buttonBack);
		editButton = (Button) findViewById(ViewIds.buttonEdit);
		favouriteButton = (Button) findViewById(ViewIds.buttonFavourite);
		nameView = (TextView) findViewById(ViewIds.textViewName);
		socialStatusView = (TextView) findViewById(ViewIds.textViewUserSocialStatus);
		lastSeenView = (TextView) findViewById(ViewIds.textViewLastSeen);
		lastSeenLabelView = (TextView) findViewById(ViewIds.textViewLastSeenLabel);
		
		statusLayout = (LinearLayout) findViewById(ViewIds.linearLayoutStatus);
		
		numbersList = (ListView) findViewById(ViewIds.listViewNumbers);

		// Static: the rounded default avatar is decoded once and shared by later instances.
		if (defaultAvatar == null)
		{
			defaultAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_avatar));
		}
		
		viewContactLayout = (RelativeLayout) findViewById(ViewIds.relativeLayoutViewContact);
		contactImage = (ImageView) findViewById(ViewIds.imageViewContact);
		profileBackground = (ImageView) findViewById(ViewIds.imageViewProfilePictureBackground);
		profileOverlay = (ImageView) findViewById(ViewIds.imageViewProfilePictureBackgroundOverlay);
		
		contactImage.setImageBitmap(defaultAvatar);
		
		floatingMenuLayout = (LinearLayout) findViewById(ViewIds.linearLayoutFloatingMenu);
		
		final View parent = findViewById(android.R.id.content);
		floatingMenu = new FloatingMenuController(this, parent, floatingMenuLayout);
		
		floatingMenu.setOptionsVisible(true, true, true, true, true, false, false, true, false);
		// The menu is built with its options set but starts hidden.
		floatingMenuLayout.setVisibility(View.GONE);
		
		if (CallSignaling.userAccount.creditEnabled && CallSignaling.userAccount.isAllowed(MessageType.CreditTransfer.getCode()))
		{			
			if (Session.isOnHold)
			{
			}
		}
		
		backButton.setOnClickListener(new ContactFinishClickListener(this));
		
		nameView.setOnClickListener(new ContactEmptyClickListener(this));
		
		floatingMenu.getMessageButton().setOnClickListener(new ContactMessageClickListener(this, this));
		
		floatingMenu.getSmsButton().setOnClickListener(new SmsButtonListener(this, this));
		floatingMenu.getVoicemailButton().setOnClickListener(new VoicemailButtonListener(this, this));
		
		floatingMenu.getCameraButton().setOnClickListener(new TakePictureButtonListener(this, this));
		floatingMenu.getVideoButton().setOnClickListener(new TakeVideoButtonListener(this, this));
		floatingMenu.getGalleryButton().setOnClickListener(new AttachMediaButtonListener(this, this));
		floatingMenu.getLocationButton().setOnClickListener(new ContactLocationClickListener(this));
		floatingMenu.getSendFileButton().setOnClickListener(new ContactSendFileClickListener(this, this));
		
		if(!UserSettingsStore.getBoolean(SettingKey.InvitesAllowed)){
		}
		
		parent.setOnClickListener(new ContactNoOpClickListener(this));
		checkStatusLayout.setOnClickListener(new ContactLoadClickListener(this));
		refreshStatusButton.setOnClickListener(new ContactReloadClickListener(this));
		favouriteButton.setOnClickListener(new ContactResetClickListener(this));
		editButton.setOnClickListener(new ContactEditClickListener(this));
		
		// Attach the floating menu to the content view
		FloatingMenuHelper.applyAttachmentSettings(parent, floatingMenu, true);	
	}
	
	/**
	 * Stops at the first entry whose number Session reports as an app user; an empty list gives
	 * false.
	 */
	protected boolean hasHorizonContact(){
		boolean found = false;
		
		for( final ContactNumber entry : contactEntries){
			if(Session.isAppUser(entry.getNumber())){
				found = true;
				break;
			}
		}
		
		return found;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{	
			final String cId = extras.getString("ARG_CONTACT_ID");
			final String cName = extras.getString("ARG_CONTACT_NAME");
			
			// Both fields are overwritten even when an extra is absent, in which case they become
			// null.
			contactId = cId;
			contactName = cName;
		}
		
		favouriteState = queryFavouriteState();
		updateFavouriteIcon();
		
		nameView.setText(contactName);
		
		// Placeholder text, kept only when statusOverride is set.
		socialStatusView.setText("This is the social Status");
		
		if (statusOverride == null)
		{
			socialStatusView.setText(Session.getUserSocialStatusByContactId(contactId));
		}
		
		long cId;
		
		// A non-numeric or null contactId is logged and ends onResume early. The previous list,
		// adapter and status visibility then stay as they were.
		try {
			cId = Long.parseLong(contactId);   
			isSystemContact = Session.isSystemContactById(Long.parseLong(contactId));
		}
		catch (final NumberFormatException ex)
		{
			Session.logError(TAG, "Invalid ContactID", ex);
			return;
		}
		
		contactEntries = new ArrayList<ContactNumber>();
		
		String item, details;
		
		boolean hasPicture = false;
			
		if (isSystemContact)
		{	
			final Bitmap customerServiceAvatar = 
					Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.customer_service_avatar));
			contactImage.setImageBitmap(customerServiceAvatar);
			
			lastSeenLabelView.setText(getString(StringResourceIds.System_Contact_Online_String));
			lastSeenView.setVisibility(View.INVISIBLE);
			
			
			// Entries in the resource are separated by ';' and each holds "name:home:mobile:work".
			// For "Support:111::333", split(":") gives four fields: home 111 and work 333 are
			// added, and the empty mobile field is skipped. split drops trailing empty fields,
			// hence the length checks.
			final String contactNumbers = MainActivity.instance.getResources().getString(StringResourceIds.System_Contacts);
	        final String[] contactNumberArray = contactNumbers.split(";");
	       
	        for (final String contactNumber : contactNumberArray)
	        {
	        	final String[] contact = contactNumber.split(":");
	        	if (contact.length > 0 && contact[0] != null && !contact[0].isEmpty()){
		        	if (contact[0].equals(contactName))
		        	{
		        		if(contact.length > 1 && contact[1] != null && !contact[1].isEmpty())
		        			contactEntries.add( new ContactNumber(this, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME), contact[1]));
		        		if(contact.length > 2 && contact[2] != null && !contact[2].isEmpty())
		        			contactEntries.add( new ContactNumber(this, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE), contact[2]));
		        		if(contact.length > 3 && contact[3] != null && !contact[3].isEmpty())
		        			contactEntries.add( new ContactNumber(this, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK), contact[3]));
		        	}
		        	
		        	// Entries are only added for the matching name, so a size of one means that
		        	// name yielded a single number. Home or work opens a message and mobile places
		        	// a call. The activity then finishes before the provider is queried.
		        	if(contactEntries.size() == 1){
		        		switch(Integer.valueOf(contactEntries.get(0).getType())){
		        		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
		        		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
		        			final String number = contactEntries.get(0).getNumber();
		        			MainActivity.startAction(MainActivity.instance, number, ActionType.MESSAGE, null, null);
		        			finish();
		        			return;
		        		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
		        			MainActivity.placeCall(this, contactEntries.get(0).getNumber(), false);
		        			finish();
		        			return;
		        		}
		        	}
	        	}
	        }       
	        
	        // Marks the customer-service avatar as final, so the phone loop does not replace it.
	        hasPicture = true;
		}
		
        // A null projection returns all columns. contactId has already parsed as a long above.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
        		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

        int phoneCount = 0;
        
        if (cursor != null)
        {
			phoneCount = cursor.getCount();
        }
        
        // With no phone rows, phoneIds keeps its earlier value (null on the first resume), and
        // ContactUpdateTask receives that value.
        if(phoneCount > 0){
            phoneIds = new Long[cursor.getCount()];
            int phoneIndex = 0;        
                                
    		while(cursor != null && cursor.moveToNext()){
    			details = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                item = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
                
                // Three lookups are tried in order: the digits of the number, the digits of its
                // local form, then a per-user bitmap for this contact id. The first non-null
                // result wins, and any exception leaves the bitmap null. hasPicture stays false
                // after the fallback avatar, so the next phone row tries again.
                if(!hasPicture && StringUtils.isNotEmpty(item)){
                	Bitmap profileBitmap = null;
                	
    				try {
    					profileBitmap = Session.loadProfilePicture( this, Long.parseLong(Session.toDigits(item)));
    					
    					if (profileBitmap == null)
    					{
    						// try the local number instead
    						profileBitmap = Session.loadProfilePicture( this, Long.parseLong(Session.toDigits(Session.toLocalNumber(item))));
    					}
    					
    					if (profileBitmap == null)
    					{
    						profileBitmap = Session.loadProfileBitmapForUser(this, cId, false, false, Long.parseLong(Session.toDigits(item)));
    					}
    				}
                	catch (final Exception ex)
    				{
    					Session.logMessage(TAG, "Error loading picture for " + Session.toDigits(item));
    				}
               
	    		    if (profileBitmap != null)
	    		    {
						Bitmap picture = Session.createRoundedBitmap(profileBitmap);
						contactImage.setImageBitmap(picture);
						profileBackground.setImageBitmap(Session.blurBitmap(this, profileBitmap));
						hasPicture = true;
						// The overlay is more opaque (0.85) below KitKat and 0.5 from KitKat on.
						if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
							profileOverlay.setAlpha(0.85f);
						else
							profileOverlay.setAlpha(0.5f);
	    		    }
	    		    else
	    		    {
	    		    	contactImage.setImageBitmap(Session.getAvatarForNumber(contactName));
	    		    }
                }
    		    
    		    // Spaces are stripped, and a number is skipped when an existing entry contains it
    		    // as a substring. For example, an existing "+441234" makes "12 34" be skipped.
    		    boolean add = true;
    		    
    		    if(contactEntries.size() > 0){
	    		    for (int i=0; i<contactEntries.size(); i++){
			            if(contactEntries.get(i).getNumber().contains(item.replace(" ", "")))
			            	add=false;
	    		    }
	        		if(add)
	        			contactEntries.add( new ContactNumber(this, details, item.replace(" ", "")));
    		    }
    		    else {
        			contactEntries.add( new ContactNumber(this, details, item.replace(" ", "")));
    		    }
                        		
        		// Only calledNumber is stored. An exception anywhere in this block, including in
        		// the alias lookup, leaves this row's slot null.
        		try {
        			Long calledNumber = Long.parseLong(Session.toDigits(CallSignaling.callState.formatForDialing(item)));
       				String s = String.valueOf(calledNumber);
       				final long  alias = Session.getUserExtForAlias(calledNumber);
        			
       				s = CallSignaling.callState.stripInternationalPrefix(String.valueOf(alias));
       				if(null != s && s.startsWith("00")){
       					s = s.replaceFirst("00","");
       				}
    				
           			phoneIds[phoneIndex++] = calledNumber;
        		}
            	catch (final Exception ex)
            	{
            		Session.logError(TAG, "Number: " + item, ex);
            	}
    		}
    		
    		// values comes from contactEntries, which can differ in length from phoneIds because
    		// duplicates are skipped. Last seen and online state come from the first valid user
    		// among these numbers.
    		if (phoneIds.length > 0)
    		{
    			final String[] values = new String[contactEntries.size()];
    			for (int i = 0; i < contactEntries.size(); i++){
    				values[i] = contactEntries.get(i).getNumber();
    			}
    			selected = new boolean[phoneIds.length];
    			
    			showLastSeen(values);	
    			
    			handleRefresh(isOnline(values));
    			
    			if (hasHorizonContact())
    			{
    				if (CallSignaling.userAccount.creditEnabled)
    				{
    				}
    				
    				if (!UserSettingsStore.getBoolean(SettingKey.InvitesAllowed))
    				{
    				}
    			}
    			else
    			{
    				if (!UserSettingsStore.getBoolean(SettingKey.InvitesAllowed))
    				{
    				}	
    			}
    		}
    		
    		if (cursor != null && !cursor.isClosed()) 
    		{
    			cursor.close();
    		}
        }
		
		cursor = null;
		
		
		// Email rows are only read when the account is allowed EmailTo.
		final boolean remote = CallSignaling.userAccount.isAllowed(MessageType.EmailTo.getCode());
		int emailCount = 0;
		
		if (remote)
		{
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
			
			if (cursor != null)
			{
				emailCount = cursor.getCount();
			}
		}
		
		if (emailCount > 0)
		{
			// Emails are appended after the phones. If no picture has been set yet, the blurred
			// background is hidden and an avatar is made from the first address.
			while (cursor.moveToNext()) 
			{
				try
				{
					details = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
			        item = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));  
				        
				    contactEntries.add( new ContactNumber(this, details, item));     
		        
					if (!hasPicture)
					{
						profileBackground.setVisibility(View.GONE);
						
						Bitmap defaultContactAvatar = Session.getAvatarForNumber(item);
			    		contactImage.setImageBitmap(defaultContactAvatar);	
						hasPicture = true;
					}
			
				}
				
				catch (Exception ex)
				{
					Session.logError(TAG, "Error reading email address details", ex);
				}			
			}
			
			if (cursor != null && !cursor.isClosed()) 
    		{
    			cursor.close();
    		}			
		}
		
		// Started on every resume with whatever phoneIds holds at this point.
		new ContactUpdateTask(this, phoneIds).executeSafely();
		
		// When nothing was found, the list keeps its previous adapter.
		if( phoneCount > 0 ||  emailCount > 0 || isSystemContact)
		{
			refreshContactList();	
		}
		
		updateStatusVisibility();
		
		// The social status line is hidden when high-bandwidth content is disabled.
		if(!UserSettingsStore.getBoolean(SettingKey.AllowHighBandwidthContent)){
			socialStatusView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The calendar is formatted to "yyyy-MM-dd HH-mm-ss" because CallUtils.formatRelativeTime
	 * takes a string. If that parse fails, the error is logged and the label stays unchanged.
	 */
	protected void showLastSeen(final String[] userNumbers){
		String labelStatus;
		
		DateEntry entry = Session.findFirstValidUser(userNumbers);
		
		String date = null;
		Calendar cal = null;
		if(entry != null){
			cal = entry.getCalendar();
		}
		
		if (cal != null)			
		{
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
			date = dateFormatter.format(cal.getTime());
			
			try 
			{
				labelStatus = CallUtils.formatRelativeTime(date);
			}
			catch (ParseException e) {
				Session.logError(TAG, "Stored date was invalid", e);
				return;
			}
			
			setLastSeenText(labelStatus);
			
		}
		else
		{
			setLastSeenText(Strings.lastSeenUnknown);
		}
	}
	
	/**
	 * A known text always replaces the label. The unknown text only replaces a label that is
	 * already unknown, so a shown time is never wiped back to unknown.
	 */
	protected void setLastSeenText(String text)
	{
		if (lastSeenView.getText().equals(Strings.lastSeenUnknown) || !text.equals(Strings.lastSeenUnknown))
		{
			lastSeenView.setText(text);
		}
	}
	
	/**
	 * Online only when the first valid user has a calendar and a value of exactly 1.
	 */
	protected boolean isOnline(final String[] userNumbers)
	{
		DateEntry entry = Session.findFirstValidUser(userNumbers);
		
		if(entry != null && entry.getCalendar() != null)
			return(entry.getValue() == 1);
			
		return false;
	}
	
	protected void updateFavouriteIcon()
	{
		if (favouriteState == 0)
		{
			favouriteButton.setBackgroundResource(DrawableIds.favourite_unselected);
		}
		else
		{
			favouriteButton.setBackgroundResource(DrawableIds.favourite_selected);
		}
	}
	
	/**
	 * Any non-zero state becomes 0 and 0 becomes 1. The icon is updated before the provider write.
	 * A non-numeric contactId makes Long.parseLong throw NumberFormatException before anything
	 * changes.
	 */
	protected void toggleFavourite() 
	{
		long id = Long.parseLong(contactId);
		
		final Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		
		final ContentValues values = new ContentValues();
		
		if (favouriteState == 0)
		{
			favouriteState = 1;
			
		}
		else
		{
			favouriteState = 0;
			
		}

		updateFavouriteIcon();
		
		values.put(ContactsContract.Contacts.STARRED, favouriteState); // 0 - not a favourite, 1 - favourite
		
		getContentResolver().update(contact, values, null, null); 	
	}
	
	/**
	 * Null entries are skipped.
	 */
	public void deselectAll(){
		for (final ContactNumber item : contactEntries){
			if(item != null){
				item.setSelected(false);
			}
		}	
	}
	
	protected void setSelectedNumber(String value){
		
		selectedNumber = value;
		
		boolean creditsAllowed = CallSignaling.userAccount.isAllowed(MessageType.CreditTransfer.getCode());
		
		if (CallSignaling.userAccount.creditEnabled && creditsAllowed && !Session.isOnHold && !isSystemContact)
		{
		}
		
		if (!UserSettingsStore.getBoolean(SettingKey.InvitesAllowed))
		{
		}		
	}
	
	protected void setSelectedInvite(String value){
		
		selectedNumber = value;
		
		if (UserSettingsStore.getBoolean(SettingKey.InvitesAllowed) && isSystemContact)
		{
		}
	}
	
	/**
	 * transferConfirmFormat is filled with the account id first and the number second, so the
	 * format's placeholders must follow that order.
	 */
	protected void showInviteDialog(String number){
		String accountName = CallSignaling.userAccount.getAccountId();
		
		final CreditTransferDialog dialog = new CreditTransferDialog(this, "", String.format(Strings.transferConfirmFormat, accountName, number), number);
		
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * smsInviteText is used as a format string taking the number.
	 */
	protected void showSmsInviteDialog(String number){
		final MemberConfirmDialog dialog = new MemberConfirmDialog(this, "", String.format(smsInviteText, number), number);
		
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Each app-user entry is swapped into the next front slot. [A, B*, C, D*] becomes [B*, A, C,
	 * D*] and then [B*, D*, C, A]. App users keep their relative order; the others may not.
	 */
	protected void refreshContactList(){
		final Context context = this;
		
		if(contactEntries != null){
			// Move the entries of app users to the front of the list
			int letterCount = 0;
			for(int i = 0; i < contactEntries.size(); i++)
			{
				if(Session.isAppUser(contactEntries.get(i).getNumber())){
					ContactNumber entry = contactEntries.get(i);
					contactEntries.set(i, contactEntries.get(letterCount + 0 ));
					contactEntries.set(letterCount + 0, entry);
					letterCount++;
				}
			}
					
			contactAdapter = new ContactNumberAdapter(this, this, LayoutResources.viewcontact, contactEntries );
			
			numbersList.setAdapter(contactAdapter);
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Both OK and CANCELED count; any other result code is ignored.
		if ((resultCode == Activity.RESULT_OK) || (resultCode == Activity.RESULT_CANCELED))
		{
			switch (requestCode) 
			{
				case 20001:
						// Rebuild the contacts after the started activity returns
						new RebuildContactsTask(true, true).runRebuild();
					break;
			}
		}
	}

	/**
	 * Returns false on any exception, including the NullPointerException Pattern.matcher throws
	 * for a null target.
	 */
	public static boolean isValidEmail(final String target) 
	{
		boolean valid = false;
		
		try
		{				
			final String expression = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$"; 	
			final Pattern pattern = Pattern.compile(expression);
			final Matcher matcher = pattern.matcher(target);
			valid = matcher.matches();	
		}
		catch (Exception ex)
		{
			
		}
		
		return valid;
	}
	
	/**
	 * True when the number belongs to a contact in the address book.
	 */
	public static boolean hasContactDetails(final String number)
	{
		// Any id of zero or more counts as found; -1 means none.
		return Session.getContactIdByNumber(number) > -1;
	}

	public static boolean isNotValidEmail(final String target)
	{
		return (!isValidEmail(target));
	}
}
