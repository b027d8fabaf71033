/*
 * Backs the two-level recent-calls list: group rows come from the cursor given to the constructor,
 * and getChildrenCursor loads each group's detail row from Recent_Calls by the group's _id.
 * newGroupView and newChildView inflate a row and cache its widgets in a RecentsViewHolder stored
 * as the view's tag. bindGroupView and bindChildView read that holder back, fill it, and attach
 * this package's listeners, which call back into dialFromDialpad, messageNumber,
 * showDialpadIfNeeded, openContactHistory and showOptionsMenu. Binding reads and fills Session's
 * contact caches and reads and updates DialpadFragment.lastSeenTime, which is shared with the rest
 * of the app.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.layout.ContactHistoryActivity;
import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.phone.NumberRules;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class RecentsAdapter extends CursorTreeAdapter
{
	private final static String logTag = RecentsAdapter.class.getName();
	
	/**
	 * redColor and blackColor are static, so each new adapter overwrites them for all instances;
	 * the constructor sets them, and bindGroupView uses them.
	 */
	protected static int redColor;

	protected static int blackColor;

	protected static final SimpleDateFormat dateTimeFormat =
        new SimpleDateFormat("dd/MM H:mm", Locale.getDefault());

	protected static final SimpleDateFormat timeFormat =
        new SimpleDateFormat("H:mm", Locale.getDefault());

	protected Activity activity;

	protected final TimeZone defaultTimeZone = TimeZone.getDefault();
	protected final Locale locale = Locale.getDefault();
	/**
	 * Matches the stored Date text after formatDateString turns colons into dashes, so a time part
	 * 14:05:09 is parsed as 14-05-09; the date part must already use dashes.
	 */
	protected final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",this.locale);
	/**
	 * A separate handle on the default zone, used only to compute the offset that formatDateString
	 * adds.
	 */
	protected final TimeZone zoneOffsetSource = TimeZone.getDefault();

	protected LayoutInflater inflater;

	/**
	 * isSameDay overwrites todayCalendar with the date under test on each call, while
	 * compareCalendar keeps the instant the adapter was built, so "same day" means the day of
	 * construction.
	 */
	Calendar todayCalendar = Calendar.getInstance();
	
	Calendar compareCalendar = Calendar.getInstance();

	/**
	 * The cursor becomes the group cursor; the inflater comes from the given context, while
	 * colours and later date formatting use the activity.
	 */
	public RecentsAdapter(Activity activity, Context context, Cursor cursor)
	{
		super(cursor,context);

		this.activity = activity;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		blackColor = activity.getResources().getColor(ColorResources.Black);
		redColor = activity.getResources().getColor(ColorResources.Red);
	}
	
	/**
	 * Starts ContactHistoryActivity from MainActivity.instance with the five values as string
	 * extras under ARG_ keys; any exception is logged rather than thrown, so a failed tap leaves
	 * the screen unchanged.
	 */
	final void openContactHistory(String contactid, String contactname, String historyNumberArg, String historyTypeArg, String historyDateArg)
	{
		try
		{
			Bundle args = new Bundle();
			args.putString("ARG_CONTACT_ID", contactid);
			args.putString("ARG_CONTACT_NAME", contactname);
			args.putString("ARG_HISTORY_NUMBER", historyNumberArg);
			args.putString("ARG_HISTORY_TYPE", historyTypeArg);
			args.putString("ARG_HISTORY_DATE", historyDateArg);
			Intent intent = new Intent(MainActivity.instance, ContactHistoryActivity.class);
			intent.putExtras(args);
			MainActivity.instance.startActivity(intent);					
		} 
		catch (Exception e)
		{
			MediaStorage.logException(logTag,"Error Selecting Contact",e);
		}	
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives 1 hour
	 * with remainder 125, which is 2 minutes and 5 seconds, so "01:02:05". Hours are not capped,
	 * so 360000 gives "100:00:00".
	 */
	public String formatDuration(int seconds)
	 {
	   int hours = seconds / 3600;
	   int remainder = seconds % 3600;
	   int minutes = remainder / 60;
	   int secs = remainder % 60;

	   return( (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs );
	 }

	 /**
	  * Removes the stored recent call for the given value; DeleteClickListener passes the child
	  * row's _id. The recents list is refreshed only when Session reports a removal and the
	  * adapter has an activity.
	  */
	 protected void showDialpadIfNeeded(String number)
	 {
		 if (Session.removeRecentCall(number))
		 {
			if (activity!=null)
			{
				DialpadFragment.refreshRecents();
			}
		 }
	 }
	 
	 /**
	  * Compares era, year and day of year, so two instants on the same calendar day match
	  * regardless of their times.
	  */
	 protected boolean isSameDay(Date date)
	 {
		todayCalendar.setTime(date);
		return todayCalendar.get(Calendar.ERA)==this.compareCalendar.get(Calendar.ERA)&&todayCalendar.get(Calendar.YEAR)==this.compareCalendar.get(Calendar.YEAR)&&todayCalendar.get(Calendar.DAY_OF_YEAR)==this.compareCalendar.get(Calendar.DAY_OF_YEAR);
	 }
	 
	 /**
	  * Opens the per-number action dialog with MainActivity's current instance, keyboard state and
	  * action handler; a long press on a group header reaches it.
	  */
	 public void showOptionsMenu(String number)
	 {
		 new ActionDialog(this,MainActivity.instance, MainActivity.keyboardVisible, MainActivity.actionHandler, number).show();
	 }

	 @Override
	protected void bindChildView(View v, Context context, Cursor c, boolean isLastChild)
	 {
	   // Columns 0 to 4 are read by position in the order getChildrenCursor selects them (_id,
	   // Number, Duration, Units, Data_Used), but Type and Date are read by name, so changing that
	   // SELECT list shifts the positional reads.
	   RecentsViewHolder holder = (RecentsViewHolder)v.getTag();

	   String id = c.getString(0);
	   String number = c.getString(1);
	   int timeTaken = c.getInt(2);
	   int units = c.getInt(3);
	   int dataUsed = c.getInt(4);
		 
	   int typeIndex = c.getColumnIndex("Type");
	   int dateIndex = c.getColumnIndex("Date");
	   String historyType = c.getString(typeIndex);
	   String historyDate = c.getString(dateIndex);
	   
	   long contactId = Session.getContactIdByNumber(number);
	   String contactname = Session.getContactName(number,false);

	   String timeTakenStr = formatDuration(timeTaken);

	   // Units are stored in hundredths, so 250 shows as 2.5; data uses integer division by 1000,
	   // so 2500 shows as 2 and anything under 1000 shows as 0.
	   double unitsUsed = units/100.0d;
	   int dataUsedM = dataUsed/1000;

	   holder.unitsView.setText(unitsUsed + "");
	   holder.dataUsedView.setText(dataUsedM + "");
	   holder.callDurationView.setText(timeTakenStr);
	   

	   // When charges are shown, a positive amount gets the currency suffix and zero or less shows
	   // the no-charge text; otherwise the units view is hidden and keeps the plain number set
	   // above.
	   if (CallSignaling.userAccount.showCharges)
	   {
		   holder.unitsView.setVisibility(View.VISIBLE);		   
		   if(unitsUsed>0)
		   {
			   holder.unitsView.setText(unitsUsed+" "+Strings.currencySuffix);
		   }
		   else
		   {
			   holder.unitsView.setText(Strings.noChargeText);
		   }
	   }
	   else
	   {
		   holder.unitsView.setVisibility(View.GONE);
	   }
	   
	   holder.dataUsedView.setText(dataUsedM+"kB");

	   // Listeners are replaced on every bind because row views are recycled and must act on this
	   // row's values; delete receives the row's _id, not its number.
	   holder.deleteButton.setOnClickListener(new DeleteClickListener(this,id));

	   holder.viewContactButton.setOnClickListener(new MessageItemClickListener(this,contactId,contactname,number,historyType,historyDate));

       holder.callButton.setOnClickListener(new DialpadClickListener(this,number));
       holder.callButton.setOnLongClickListener(new ItemLongClickListener(this,number));

       holder.messageButton.setOnClickListener(new MessageClickListener(this,number));
   }

	 @Override
	 protected void bindGroupView(View v, Context context, Cursor c, boolean isExpanded)
	 {
	   // Group columns are read by position: 0 is the id, 1 the call type, 2 the number, 3 the
	   // date text and 7 the call count. rawNumber keeps the number as stored, while trueNumber is
	   // normalised below.
	   RecentsViewHolder holder = (RecentsViewHolder)v.getTag();

	  long id = c.getLong(0);
	   String callType = c.getString(1);
       String rawNumber = c.getString(2);
       String trueNumber = c.getString(2);
       String tm = c.getString(3);
       int callCount = c.getInt(7);
       c.getString(8);
       int index = c.getPosition();

	   holder.durationView.setText(formatDateString(tm));
	   holder.avatarView.setTag("R"+new Random(System.currentTimeMillis()));
	   // A leading "00" becomes "+", so "00441234" turns into "+441234"; replaceFirst changes only
	   // the first occurrence.
	   if (trueNumber.startsWith("00"))
	   {
		   trueNumber = trueNumber.replaceFirst("00", "+");
	   }

	   String number;
	   Long contactID;

	   // Numbers that NumberRules flags take their display name from Session and a contact id of
	   // -1, which later selects the default avatar unless a photo URI is stored.
	   if (NumberRules.isNonContactNumber(trueNumber))
       {
           number = Session.getNonContactName(trueNumber);
           contactID = -1L;
       }
	   else
	   {
		   try
		   {
			   // Tries to reformat the number from its numeric id; a non-numeric id throws
			   // NumberFormatException, which is ignored, so trueNumber keeps its earlier value.
			   long gid = Long.valueOf(Session.getNumericId(trueNumber));
			   trueNumber = Session.formatNumber(gid);

			   if (trueNumber!=null&&trueNumber.startsWith("00"))
			   {
				   trueNumber = trueNumber.replaceFirst("00", "+");
			   }
		   }
		   catch (NumberFormatException e)
		   {
		   }

		   // Cache-first lookups: on a miss, the contact id and name are resolved through Session
		   // and stored under the normalised number, so later binds of the same number skip the
		   // lookup.
		   contactID = Session.getCachedContactId(trueNumber);

		   if (contactID==null)
		   {
			   contactID = Session.getContactIdByNumber(trueNumber);

			   Session.contactIdCache.put(trueNumber, contactID);
		   }

		   number = Session.getCachedContactName(trueNumber);

		   if (number==null)
		   {
			   number = Session.getContactName(trueNumber,false);

			   Session.contactNameCache.put(trueNumber, number);
		   }
       }

	   // The secondary number line is hidden when the display name is just the number itself, and
	   // for numbers starting "+9990", which the code below shows by group name.
	   if (number.equalsIgnoreCase(trueNumber)||trueNumber.startsWith("+9990"))
	   {
		   holder.titleView.setVisibility(View.GONE);
	   }
	   else
	   {
		   holder.titleView.setVisibility(View.VISIBLE);
		   holder.titleView.setText(trueNumber);
	   }
	   // A count above one is appended, so display text "+441234" with count 3 shows "+441234
	   // (3)".
	   if (callCount>1)
	   {
		   holder.timeView.setText(number+" ("+callCount+")");
	   }
	   else
	   {
		   holder.timeView.setText(number);
	   }

		// Numbers starting "+9990" are resolved to a group; a null or empty group name shows the
		// unknown-name text, and either way this replaces any count set above.
		if (trueNumber.startsWith("+9990"))
		{
			String groupID = Session.getGroupIdByNumber(trueNumber);
			String groupName = Session.getGroupName(groupID);
			
			if (groupName!=null&&!groupName.equals(""))
			{
				holder.timeView.setText(groupName);
			}
			else
			{
				holder.timeView.setText(Strings.unknownName);
			}
		}

	   // When lastSeenTime is -1, the first group row bound claims the new-item badges by storing
	   // its id; after that, only the row with that id shows them, and every other row hides them,
	   // which also clears badges left on recycled views.
	   if (DialpadFragment.lastSeenTime==-1L||id==DialpadFragment.lastSeenTime)
	   {
	         MainActivity.UpdateNewItemBadges(holder.statusIcon);

		   	 MainActivity.UpdateNewItemBadges(holder.badgeView);
	         
			 DialpadFragment.lastSeenTime = id;
	   }
	   else
	   {		  
			 holder.statusIcon.setVisibility(View.GONE);

	         holder.badgeView.setVisibility(View.GONE);
	   }


       // The default avatar is used only when the contact id is -1 or lower and no photo URI is
       // stored; otherwise the cached photo is shown at once and ContactPhotoTask loads the photo
       // for contactID into the same ImageView in the background.
       if (contactID<=-1L&&!StringUtils.isNotEmpty(Session.getPhotoUri(trueNumber)))
       {
           holder.avatarView.setImageBitmap(DialpadFragment.defaultAvatar);
       }
       else
       {
		   holder.avatarView.setTag("R"+new Random(System.currentTimeMillis()));
    	   Bitmap photo = Session.getContactPhoto(number);
           holder.avatarView.setImageBitmap(photo);
	       if (StringUtils.isNotEmpty(trueNumber))
	       {
	           try
	           {
	               Long.parseLong(Session.getStoredId(trueNumber));
	           }
	           catch (Exception e)
	           {
	           }
	       }

           new ContactPhotoTask(this.activity, holder.avatarView).execute(contactID);
       }

	   // A tap on the header dials the normalised number and a long press opens the options menu;
	   // the touch listener returns false, so both still fire.
	   holder.headerLayout.setOnClickListener(new CallClickListener(this,trueNumber));

       holder.headerLayout.setOnLongClickListener(new RowLongClickListener(this,trueNumber));
       holder.headerLayout.setOnTouchListener(new RowTouchListener(this));

       Session.getStoredId(trueNumber);

       // The toggle acts on the expanded flag and cursor position captured at this bind.
       holder.optionsIcon.setOnClickListener(new ExpandToggleListener(this,isExpanded, index, holder));

       // Receives the display text, the contact id, the number as stored, the call type and the
       // date text, in that order.
       holder.contactIcon.setOnClickListener(new ContactClickListener(this,number,contactID,rawNumber,callType,tm));

	   // The call type text is matched against four CallStatus labels: missed calls get red text
	   // and the others black, and a type matching none of them leaves the icon and colour the
	   // recycled view last had.
	   if (callType.compareTo(CallStatus.DIALLED.getText())==0)
	   {
	     holder.callTypeIcon.setImageResource(DrawableIds.recent_outbound);
	     holder.timeView.setTextColor(blackColor);
	   }
	   else if(callType.compareTo(CallStatus.ANSWERED.getText())==0)
	   {
	     holder.callTypeIcon.setImageResource(DrawableIds.recent_inbound);
	     holder.timeView.setTextColor(blackColor);
	   }
	   else if(callType.compareTo(CallStatus.MISSED.getText())==0)
	   {
	     holder.callTypeIcon.setImageResource(DrawableIds.recent_missed);
	     holder.timeView.setTextColor(redColor);
	   }
	   else if(callType.compareTo(CallStatus.MISSED_OUTBOUND.getText())==0)
	   {
	     holder.callTypeIcon.setImageResource(DrawableIds.recent_missed_outbound);
	     holder.timeView.setTextColor(blackColor);
	   }
	 }

	 protected void dialNumber(String number)
	 {
		 // Normalises the number: "00" is dropped, a leading "0" becomes "353", then a plus prefix
		 // is added. For example "0871234" becomes "+353871234".
		 if (number.startsWith("00"))
		 {
			number = number.replaceFirst("00", "");
		 }
		 
		 // Runs after the "00" strip, so "00441234" becomes "441234" and then "+441234" without
		 // gaining "353"; only a number that still starts with "0" is rewritten.
		 if (number.startsWith("0"))
		 {
			 number = number.replaceFirst("0", "353");
		 }
		 
		 if (!number.startsWith("+"))
		 {
			 number = "+"+number;
		 }

		 dialFromDialpad(number);
	 }
	 
		/**
		 * Does nothing while a call is active, and shows the not-connected alert instead of
		 * dialing when disconnected. Otherwise it flags the keyboard to be hidden, and a fresh
		 * DialpadFragment places the call to the number as given.
		 */
		protected void dialFromDialpad(String number)
		{
			if (Session.isCallActive())
			{
				return;
			}
			if (!Session.isConnected())
			{
				MainActivity.showAlert(MainActivity.notConnectedAlert);
			}
			else
			{
				DialpadFragment.keyboardHidePending = true;

				DialpadFragment dialpadFragment = new DialpadFragment();
				dialpadFragment.dial(number);
			}
		}
	 /**
	  * Uses the same guards as dialFromDialpad; MainActivity.handleSpecialNumber gets the first
	  * chance with mode 2, and a MESSAGE action starts only when it returns false.
	  */
	 protected void messageNumber(String number)
	 {
		 if (Session.isCallActive())
		 {
			 return;
		 }
		 if (!Session.isConnected())
		 {
			 MainActivity.showAlert(MainActivity.notConnectedAlert);
		 }
		 else
		 {
			 if (!MainActivity.handleSpecialNumber(activity, number, 2))
			 {
				 ActionType mode = ActionType.MESSAGE;
				 MainActivity.startAction(number, mode, null, null);
			 }			
		 }
	 }
	 
	 /**
	  * Returns local display text: time only when the date falls on compareCalendar's day,
	  * otherwise the abbreviated month and day without the year. On a parse failure it logs and
	  * returns the input with its colons already turned into dashes, and a null input is caught
	  * the same way and comes back null.
	  */
	 protected String formatDateString(String tm)
	 {
		try
		{
			tm = tm.replace(":", "-");
			Date d = this.isoDateFormat.parse( tm );

			long when = d.getTime();

			// calculate offset to local time, applying DST if needed
			int offset = zoneOffsetSource.getOffset( when );

			int flags;

			if (isSameDay(d))
			{
				flags = DateUtils.FORMAT_SHOW_TIME;
			}
			else
			{
				flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR;
			}

			tm = DateUtils.formatDateTime(this.activity, when+offset,flags );
		}
		catch( Exception e )
		{
			Session.logError(logTag,"Bad Date");
		}

		return tm;
	 }

	 @Override
	protected Cursor getChildrenCursor(Cursor groupCursor)
	 {
	   // Given the group, we return a cursor for all the children within that group

	   int idColumn = groupCursor.getColumnIndex("_id");
	   int typeColumn = groupCursor.getColumnIndex("Type");
	   int numberColumn = groupCursor.getColumnIndex("Number");
	   int dateColumn = groupCursor.getColumnIndex("Date");

	   String id = groupCursor.getString(idColumn);
	   String type = groupCursor.getString(typeColumn);
	   String number = groupCursor.getString(numberColumn);
	   String date = groupCursor.getString(dateColumn);

	   number = "%"+number+"%";
	   
	   String[] whereVals = {number,type};

	   SQLiteDatabase db = ChatDatabaseHelper.getInstance().getReadableDatabase();

       // The child query matches only the group's _id, so each group expands to the Recent_Calls
       // row that shares that id; the column order here fixes the positions bindChildView reads.
       String sql = "SELECT _id, Number, Duration, Units, Data_Used, Type, Date"+
                    " FROM Recent_Calls"+
                    " WHERE _id=?";

       return db.rawQuery(sql,new String[]{id});
	 }

	 @Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent)
	 {
	   // Every widget bindChildView touches must be found here, so a layout missing one of these
	   // ids causes a NullPointerException at bind time.
	   View v = this.inflater.inflate(LayoutResources.recents_options_listitem,parent,false);

	   RecentsViewHolder holder = new RecentsViewHolder(this);

	   holder.footerLayout = (RelativeLayout)v.findViewById(ViewIds.relativeLayoutRecentsMenu);
	   holder.callDurationView = (TextView)v.findViewById(ViewIds.textViewDuration);
	   holder.unitsView = (TextView)v.findViewById(ViewIds.textViewUnits);
	   holder.dataUsedView = (TextView)v.findViewById(ViewIds.textViewDataUsed);
	   holder.viewContactButton = (Button)v.findViewById(ViewIds.buttonViewContact);
	   holder.deleteButton = (Button)v.findViewById(ViewIds.buttonDelete);
       holder.callButton = (Button)v.findViewById(ViewIds.buttonCall);
       holder.messageButton = (Button)v.findViewById(ViewIds.buttonMessage);

	   v.setTag(holder);

	   return v;
	 }

	 @Override
	protected View newGroupView(Context context, Cursor c, boolean isExpanded, ViewGroup parent)
	 {
	   // Same pattern for the group header: bindGroupView and ExpandToggleListener use the header,
	   // avatar, badge and icon views cached here.
	   View v = this.inflater.inflate(LayoutResources.recents_listitem,parent,false);

	   RecentsViewHolder holder = new RecentsViewHolder(this);

	   holder.headerLayout = (RelativeLayout)v.findViewById(ViewIds.relativeLayoutRecentRow);
	   holder.subtitleView = (TextView)v.findViewById(ViewIds.textViewId);
	   holder.timeView = (TextView)v.findViewById(ViewIds.textViewDisplayName);
	   holder.callTypeIcon = (ImageView)v.findViewById(ViewIds.imageViewCallType);
	   holder.contentLayout = (RelativeLayout)v.findViewById(ViewIds.RelativeLayoutDisplayNumber);
	   holder.titleView = (TextView)v.findViewById(ViewIds.textViewPhoneNumber);
	   holder.durationView = (TextView)v.findViewById(ViewIds.textViewDateTime);
	   holder.avatarView = (ImageView)v.findViewById(ViewIds.imageViewContact);
	   holder.optionsIcon = (ImageView)v.findViewById(ViewIds.imageViewShowOptions);
	   holder.contactIcon = (ImageView)v.findViewById(ViewIds.imageViewShowContact);
	   holder.statusIcon = (ImageView)v.findViewById(ViewIds.imageViewShowOptionsBadgeNew);
	   holder.badgeView = (TextView)v.findViewById(ViewIds.imageViewShowOptionsBadge);

	   v.setTag(holder);

	   return v;
	 }
}
