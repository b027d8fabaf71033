/*
 * Fills an expandable conversation list. bindGroupView draws each conversation from the adapter's
 * group cursor, and its child is an options strip whose cursor getChildrenCursor builds by joining
 * Chats and Groups on the group's _id. newGroupView and newChildView store a RowViewHolder as the
 * view tag, and the bind methods reuse it and read columns by fixed index, so the queries and
 * indices must stay in step. Each bind derives the name, avatar, delivery icon and preview from
 * Session, UserSettingsStore and the row, and installs fresh listeners holding that row's values.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class ConversationsAdapter extends CursorTreeAdapter
{
	protected final SimpleDateFormat  shortDateFormat = new SimpleDateFormat("dd/MM",Locale.getDefault());
	protected final SimpleDateFormat  timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());

	protected final TimeZone timeZone = TimeZone.getDefault();
	protected final Locale locale	= Locale.getDefault();
	/**
	 * The time part uses dashes, so formatDate turns colons into dashes before parsing; no zone is
	 * set on this formatter, so it parses in the default zone.
	 */
	protected final SimpleDateFormat storedDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", locale);

	protected LayoutInflater inflater;

	/**
	 * Loaded once in the constructor and reused by bindChildView for the notifications and unread
	 * buttons on every row.
	 */
	protected Drawable notificationsOnIcon;
	protected Drawable notificationsOffIcon;
	protected Drawable unreadEnabledIcon;
	protected Drawable unreadDisabledIcon;

	/**
	 * Supplies resources, starts activities and provides the inflater used for child rows.
	 */
	final ConversationsActivity activity;

	// Status codes: 6 sending, 7 sent, 8 delivered, 9 undelivered, 11 seen, 12 recalled, 13 incoming; 10 and 255 hide the icon.
	private int getDeliveryStatus(int unread, int type, int ackCount, String gotDate, boolean urgentTextSubtype, String date, int ttl, byte messageType)
	{
		// The default 9 is returned when no branch assigns, for example type 3 with unread above
		// 0, or an ack count below -1 on other types.
		int ret = 9;
		// Types 0 and 2 are decided by the subtype alone; unread count, ack count and dates are
		// not consulted.
		if (type == 0 || type == 2) {
			if (urgentTextSubtype)
				ret = 10;
			else
				ret = 13;
		} else if (type == 3) {
			if (unread <= 0)
				ret = 8;
		} else if (unread > 0 && ackCount == 0) {
			// Branch order matters: a row still counted unread with no acks shows sending even if
			// gotDate is later. Example: type 1, unread 2, ackCount 0 gives 6; with unread 0 and a
			// later gotDate it gives 11.
			ret = 6;
		} else if (gotDate != null && isAfter(gotDate, date)) {
			ret = 11;
		} else if (ackCount == 0) {
			// With no acks, only a zero ttl and a messageType other than 21 give sent; anything
			// else hides the icon.
			if (ttl == 0 && messageType != 21)
				ret = 7;
			else
				ret = 255;
		} else if (ackCount > 0) {
			// Example: type 1, unread 0, ackCount 3, gotDate null gives 8.
			ret = 8;
		} else if (ackCount == -1) {
			// An ack count of -1 gives 12; other negative counts fall through to the default 9.
			ret = 12;
		} else if (ackCount == 0 && ttl != 0) {
			ret = 255;
		}

		return ret;
	}

	/**
	 * Only the time and short-date formatters get the default zone set explicitly. The four icons
	 * are read once here, so the drawable ids must resolve in the activity's resources before any
	 * row binds.
	 */
	public ConversationsAdapter(final ConversationsActivity a , Context context, Cursor cursor) {
		super(cursor, context);
		activity = a;
		inflater = LayoutInflater.from(context);
		timeFormat.setTimeZone(timeZone);
		shortDateFormat.setTimeZone(timeZone);

		notificationsOnIcon		= activity.getResources().getDrawable(DrawableIds.notifications_on);
		notificationsOffIcon	= activity.getResources().getDrawable(DrawableIds.notifications_off);
		unreadEnabledIcon		= activity.getResources().getDrawable(DrawableIds.recents_unread_enabled);
		unreadDisabledIcon		= activity.getResources().getDrawable(DrawableIds.recents_unread_disabled);
	}

	void markRead(long groupId)
	{
	}

	/**
	 * Passes the group id and the entered name or number as string extras. The intent is built
	 * with MainActivity's instance as context but started from the adapter's activity. Any
	 * exception is logged and swallowed, so callers get no sign of failure.
	 */
	void openContact(String groupId, String numberEntered)
	{
		try
		{
			Bundle bundle = new Bundle();
			bundle.putString("ARG_CONTACT_ID", groupId);
			bundle.putString("ARG_CONTACT_NAME",numberEntered);

			Intent intent = new Intent(MainActivity.getInstance(), ViewContactActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			Session.logError(ConversationsActivity.LOG_TAG, "Error Selecting Contact", e);
		}
	}

    /**
     * Both strings must match yyyy-MM-dd HH-mm-ss. Returns true only when gotDate is strictly
     * later, so equal timestamps give false; a parse failure in either string is logged and also
     * gives false.
     */
    private boolean isAfter(String gotDate, String date) {

    	boolean ret = false;

    	// Built per call with Locale.ENGLISH; both values go through the same formatter and zone,
    	// so the zone does not change the comparison.
    	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
	    Date g, s;
	    try {
	        g = formatter.parse(gotDate);
	        s = formatter.parse(date);
	        if (g.getTime() > s.getTime())
	        	ret = true;
	    } catch (ParseException e) {
	    	Session.logError(ConversationsActivity.LOG_TAG, "Parse Exception parsing dates", e);
	    }
	    return ret;
	}

	/**
	 * A stored country code of 0 counts as unset: it shows MainActivity page 2, keeps the number
	 * as pending in CallSignaling.callState and returns true so openConversation stops. Any other
	 * code returns false with no side effects.
	 */
	private boolean handleNoCountryCode(String number)
	{
		boolean ret = false;

		int countryCode = UserSettingsStore.getInt(SettingKey.CountryCode);
		if (countryCode == 0)
		{
			MainActivity.showPage(MainActivity.getInstance(), 2);
			CallSignaling.callState.setPendingNumber(number);
			ret = true;
		}

		return ret;
	}

	public void refreshConversations()
	{
		ConversationsActivity.refreshAll();
	}

	/**
	 * A positive count bolds the display-name and preview views in the highlight colour; zero or a
	 * negative count restores the default face with a black name and a grey preview. bindGroupView
	 * calls this last, so it overrides the bold face set on the preview there.
	 */
	protected void styleUnread(RowViewHolder holder, int countTotal) {

		if(countTotal > 0)
		{
			holder.durationText.setTypeface(Typeface.DEFAULT_BOLD);
			holder.durationText.setTextColor(Strings.highlightColor);
			holder.dateText.setTypeface(Typeface.DEFAULT_BOLD);
			holder.dateText.setTextColor(Strings.highlightColor);
		}
		else
		{
			holder.durationText.setTypeface(Typeface.DEFAULT);
			holder.durationText.setTextColor(Color.BLACK);
			holder.dateText.setTypeface(Typeface.DEFAULT);
			holder.dateText.setTextColor(Color.GRAY);
		}
	}

	public void openConversation(final String entry)
	{
		// Opens the conversation and refreshes the UI only when a country code is set; otherwise
		// handleNoCountryCode has already redirected to the settings page.
		if(!handleNoCountryCode(entry))
		{
			MainActivity.openConversation(MainActivity.getInstance(), entry, true);
			MainActivity.refreshUi();
		}
	}

    /**
     * Shared scratch calendars: dateCalendar is overwritten on every isSameDay call, and
     * todayCalendar holds the instant the adapter was created because nothing here resets it.
     */
    Calendar dateCalendar = Calendar.getInstance();
    Calendar todayCalendar = Calendar.getInstance();

    /**
     * Compares era, year and day of year, so two instants on the same calendar day compare equal
     * whatever their hour.
     */
    protected boolean isSameDay(final Date date) {
        dateCalendar.setTime(date);
        return
            dateCalendar.get(Calendar.ERA) == todayCalendar.get(Calendar.ERA) &&
            dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) &&
            dateCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Only numberKey affects the result. The key is NotificationsEnabled followed by the number,
     * the same key toggleNotifications writes.
     */
    protected boolean isNotificationsEnabled(boolean isGroup, String chatId, String numberKey)
    {
        boolean ret;
        final String key = "NotificationsEnabled" + numberKey;

        ret = UserSettingsStore.getBooleanByName(key);

        return ret;
    }

	/**
	 * Colons become dashes, so values stored with HH:mm:ss also fit storedDateFormat. Today's
	 * dates show the time only; other days show the abbreviated month and day without a year. On
	 * any failure the input comes back with its colons already replaced. A null input returns
	 * null, because replace throws inside the try.
	 */
	protected String formatDate(String dateValue )
	{
		String ret;
		try
		{
			dateValue = dateValue.replace(":", "-");
			final Date date = storedDateFormat.parse(dateValue);

			final long time = date.getTime();

			int flags = 0;
			if (!isSameDay(date)) {
				flags |= DateUtils.FORMAT_ABBREV_MONTH;
				flags |= DateUtils.FORMAT_NO_YEAR;
			} else {
				flags |= DateUtils.FORMAT_SHOW_TIME;
			}

			// The parsed instant is shifted by the default zone's offset at that instant before
			// formatting.
			ret = DateUtils.formatDateTime(ConversationsActivity.activity, time + timeZone.getOffset(time), flags);

		}
		catch (final Exception e)
		{
			ret = dateValue;
			Session.logError(ConversationsActivity.LOG_TAG, "Bad Date");
		}

		return ret;
	}

    /**
     * Reads, inverts and writes back the flag, then returns the new value; two calls in a row
     * restore the original state.
     */
    protected boolean toggleNotifications(boolean isGroup, String chatId, String numberKey)
    {
        boolean ret;
        final String key = "NotificationsEnabled" + numberKey;

        ret = !UserSettingsStore.getBooleanByName(key);
        UserSettingsStore.setBooleanByName(key, ret);

        return ret;
    }

    /**
     * Reads only the first row of the child cursor. Columns 0 to 3 follow getChildrenCursor's
     * select: Chats._id, Groups._id, Chats.GroupID and Groups.Number. An empty cursor leaves the
     * view's earlier state and listeners untouched.
     */
    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild)
    {
        if (cursor.moveToFirst())
        {
            final RowViewHolder holder = (RowViewHolder) view.getTag();

            final long grc = cursor.getLong(0);
            final long gc = cursor.getLong(1);
            final long gcc = cursor.getLong(2);
            final String number = cursor.getString(3);

            final long numericId = Session.getContactIdByNumber(number);

            // Hidden numbers lose the button1 and button4 actions, and other rows get them back,
            // because views are reused across rows.
            if (DbMessageWithTtl.isHiddenNumber(number))
            {
                holder.button1.setVisibility(View.GONE);
                holder.button4.setVisibility(View.GONE);
            }
            else
            {
                holder.button1.setVisibility(View.VISIBLE);
                holder.button4.setVisibility(View.VISIBLE);
            }

            // New listeners on every bind capture this row's number and Chats.GroupID, not those
            // of the row the view showed before.
            holder.button1.setOnClickListener(new ConversationClickListener(this, number, numericId));
            holder.button2.setOnClickListener(new RefreshIfActiveClickListener(this, gcc));

            holder.button5.setOnClickListener(new ToggleIfActiveClickListener(this, gcc));
            // button5's icon follows the current unread count for this chat group, which Session
            // is asked for on every bind.
            if (Session.getUnreadCount(gcc) > 0)
            {
                holder.button5.setBackground(unreadDisabledIcon);
            }
            else
            {
                holder.button5.setBackground(unreadEnabledIcon);
            }

            holder.button6.setOnClickListener(new DelegatingClickListener(this, gcc));

            if (!UserSettingsStore.getBoolean(SettingKey.AllowSecureMessaging))
            {
                holder.button6.setVisibility(View.GONE);
            }

            if (isNotificationsEnabled(DbMessageWithTtl.isHiddenNumber(number), String.valueOf(Session.getChatIdByGroupNumber(number)), number))
            {
                // Clearing the resource background first drops any resource-based background
                // before the shared drawable is set.
                holder.button3.setBackgroundResource(0);
                holder.button3.setBackground(notificationsOnIcon);
            }
            else
            {
                holder.button3.setBackgroundResource(0);
                holder.button3.setBackground(notificationsOffIcon);
            }

            holder.button3.setOnClickListener(new FavoriteToggleClickListener(this, number));
            holder.button4.setOnClickListener(new StringActionClickListener(this, number));
            holder.button4.setOnLongClickListener(new ActionLongClickListener(this));

            // hide the notifications button while connected
            if(Session.isConnected)
            {
                holder.button3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Column indices 0 to 20 must match the order of the group cursor's query; reordering that
     * query breaks every read below. Resolves a label, avatar, delivery icon and last-message
     * preview, then attaches row listeners that capture this row's number, position and expansion
     * state, and logs the elapsed time.
     */
    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded)
    {
        long start = System.currentTimeMillis();
        String number = "";

        // Empties the shared Session.contactNames map on every group bind, so nothing stored there
        // outlasts the current row.
        Session.contactNames.clear();

        final RowViewHolder holder = (RowViewHolder) view.getTag();
        final int position = cursor.getPosition();

        final int returnId = cursor.getInt(0);
        final int chatId = cursor.getInt(1);
        final int unreadCount = cursor.getInt(5);
        final int isUrgent = cursor.getInt(12);
        final int direction = cursor.getInt(13);
        final int ttl = cursor.getInt(15);
        final String lastName = cursor.getString(16);

        final String date = cursor.getString(2);
        final int totalEnqueued = cursor.getInt(3);
        final int offer = cursor.getInt(4);
        final String displayName = cursor.getString(7);
        final int groupId = cursor.getInt(8);
        final String groupNumber = cursor.getString(9);
        final String dateString = cursor.getString(10);
        final byte messageType = (byte)cursor.getInt(11);
        final boolean urgentTextSubtype = CallUtils.intToBoolean(cursor.getInt(14));
        final int ackCount = cursor.getInt(17);
        final String senderNumber = cursor.getString(18);
        final String senderName = cursor.getString(19);
        final String gotDate = cursor.getString(20);

        // The contact id is cached in Session.longCache under the group number; ids of -1 and
        // below are treated below as having no contact.
        final long numericId = Session.getContactIdByNumber(groupNumber);
        Session.longCache.put(groupNumber, numericId);

        // For hidden numbers the label starts from the last sender's name; otherwise it starts
        // from Session's cached string for the number.
        if (!DbMessageWithTtl.isHiddenNumber(groupNumber))
        {
        	number = Session.getCachedString(groupNumber);
        }
        else
        {
            number = senderName;
        }

        // statusText is the date-time view, so the formatted date goes there.
        holder.statusText.setText(formatDate(date));

        // messageText is the badge view; it shows totalEnqueued only when positive and is removed
        // from the layout otherwise.
        if (totalEnqueued > 0)
        {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(String.valueOf(totalEnqueued));
        }
        else
        {
            holder.messageText.setVisibility(View.GONE);
        }

        int status = getDeliveryStatus( unreadCount, direction, ackCount, gotDate, urgentTextSubtype, date, ttl, messageType);
        holder.statusIcon.setVisibility(View.VISIBLE);
        // Each listed code maps to its own icon, 10 and 255 remove the icon, and any other code
        // falls back to the undelivered icon.
        if (status == 6)
        {
            holder.statusIcon.setImageResource(DrawableIds.msg_sending);
        }
        else if (status == 9)
        {
            holder.statusIcon.setImageResource(DrawableIds.msg_undelivered);
        }
        else if (status == 8)
        {
            holder.statusIcon.setImageResource(DrawableIds.msg_delivered);
        }
        else if (status == 7)
        {
            holder.statusIcon.setImageResource(DrawableIds.msg_sent);
        }
        else if (status == 11)
        {
            holder.statusIcon.setImageResource(DrawableIds.msg_seen);
        }
        else if (status == 12)
        {
            holder.statusIcon.setImageResource(DrawableIds.msg_recalled);
        }
        else if (status == 13)
        {
            holder.statusIcon.setImageResource(DrawableIds.msg_incoming);
        }
        else if (status == 10)
        {
            holder.statusIcon.setVisibility(View.GONE);
        }
        else if (status == 255)
        {
            holder.statusIcon.setVisibility(View.GONE);
        }
        else
        {
            holder.statusIcon.setImageResource(DrawableIds.msg_undelivered);
        }

        // A non-email row with a non-empty display name uses that name, replacing the cached name
        // or the sender name.
        if (!ViewContactActivity.isValidEmail(groupNumber) && StringUtils.isNotEmpty(displayName))
        {
            number = displayName;
        }

        // Fallback chain for a blank label: the display name by contact id, then the contact name
        // for the number, then the raw group number.
        if (StringUtils.isBlank(number))
        {
            number = Session.getDisplayNameByContactId(numericId);
            if (StringUtils.isBlank(number))
            {
                number = Session.getContactName(groupNumber, true);
            }
            if (StringUtils.isBlank(number))
            {
                number = groupNumber;
            }
        }

        Bitmap avatarBitmap;
        // Picks the default avatar by kind of number; for ordinary numbers it is looked up by the
        // resolved label, not by the raw group number.
        if (DbMessageWithTtl.isHiddenNumber(groupNumber))
        {
            avatarBitmap = ConversationsActivity.defaultGroupAvatar;
        }
        else if (ViewContactActivity.isValidEmail(groupNumber))
        {
            avatarBitmap = ConversationsActivity.defaultEmailAvatar;
        }
        else
        {
            avatarBitmap = Session.getAvatarForNumber(number);
        }

        // Rows with a contact id, a friendly name or a hidden number go through the special avatar
        // rules; all others keep the default avatar chosen above.
        if (numericId > -1 ||
                StringUtils.isNotEmpty(Session.getFriendlyName(groupNumber)) ||
                DbMessageWithTtl.isHiddenNumber(groupNumber))
        {
            // Loading uniquetag for the avatar.
            holder.avatarImage.setTag("R" + new Random(System.currentTimeMillis()));

            // Profile picture id parsed from the stored id for the group number; it stays 0 when
            // the number is empty or the stored id is not numeric.
            long drawableId = 0l;
            if (StringUtils.isNotEmpty(groupNumber))
            {
                try
                {
                    drawableId = Long.parseLong(Session.getStoredId(groupNumber));
                }
                catch (final Exception ignored)
                {
                }
            }
            // Prefix strings built from the user's country code: a code of 7 gives 0079991767,
            // +79991767, 0079991 and +79991.
            int countryCode = UserSettingsStore.getInt(SettingKey.CountryCode);
            String customerServiceNumberIndia = "00" + countryCode + "9991767";
            String customerServiceNumberIndiaStartsWith = "00" + countryCode + "9991";
            String customerServiceNumberIndiaPlus = "+" + countryCode + "9991767";
            String customerServiceNumberIndiaPlusStartsWith = "+" + countryCode + "9991";
            String customerServiceNumberIndiaNoDouble = "+" + countryCode + "9991777";
            String customerServiceNumberIndiaNumberNoSign = "00" + countryCode + "9991777";

            // This narrower check must come first: a number such as 0099917670 also starts with
            // 009991, so reversing the branches would give it the app-user icon.
            if(groupNumber.startsWith("009991767") || groupNumber.startsWith(customerServiceNumberIndia) || groupNumber.startsWith(customerServiceNumberIndiaPlus) ||
                    groupNumber.startsWith("9991767") || groupNumber.equals("9991777") || groupNumber.equals("009991777") || groupNumber.equals("+9991777") ||
                    groupNumber.equals(customerServiceNumberIndiaNoDouble) || groupNumber.equals(customerServiceNumberIndiaNumberNoSign))
            {
                holder.avatarImage.setImageBitmap(ConversationsActivity.customerServiceAvatar);
            }
            else if(groupNumber.startsWith("009991") || groupNumber.startsWith(customerServiceNumberIndiaStartsWith) || groupNumber.startsWith(customerServiceNumberIndiaPlusStartsWith) ||
                    groupNumber.startsWith("9991"))
            {
                holder.avatarImage.setImageBitmap(ConversationsActivity.appUserIcon);
            }
            else
            {
                // Shows the default avatar at once, then replaces it. With a contact id the
                // contact photo loads asynchronously; otherwise the stored profile picture loads
                // synchronously, unless the number starts with a 999 prefix.
                holder.avatarImage.setImageBitmap(avatarBitmap);

                // retrieve the contact photo asynchronously
                if (numericId > -1)
                {
                    new ContactPhotoTask(ConversationsActivity.activity, holder.avatarImage).execute(numericId);
                }
                else if (!groupNumber.startsWith("999") &&
                        !groupNumber.startsWith("00999") &&
                        !groupNumber.startsWith(countryCode + "999") &&
                        !groupNumber.startsWith("+" + countryCode + "999"))
                {
                    avatarBitmap = Session.loadProfilePicture(ConversationsActivity.activity, drawableId);
                    avatarBitmap = Session.createRoundedBitmap(avatarBitmap);
                    // A null rounded result leaves the default avatar in place.
                    if (avatarBitmap != null)
                    {
                        holder.avatarImage.setImageBitmap(avatarBitmap);
                    }
                }
            }
        }
        else
        {
            holder.avatarImage.setImageBitmap(avatarBitmap);
        }

        // Only the leading 00 becomes + for display; groupNumber keeps its original form for the
        // lookups and listeners.
        if (number != null && number.startsWith("00"))
        {
            number = number.replaceFirst("00","+");
        }
        // A match in systemContactNames, keyed by the display label, overrides both the shown name
        // and the avatar.
        if(Session.systemContactNames.containsKey(number))
		{
            holder.durationText.setText(Session.systemContactNames.get(number));
            holder.avatarImage.setImageBitmap(ConversationsActivity.customerServiceAvatar);
		}
        else
		{
            holder.durationText.setText(number);
		}

        // nameText is the contact-id view and shows the numeric id, -1 included.
        holder.nameText.setText(String.valueOf(numericId));

        holder.avatarImage.setOnClickListener(new CallClickListener2(this, groupNumber, numericId, number));

        // Special numbers and email rows get no options frame, so they cannot be expanded from it.
        if (Session.isSpecialNumber(groupNumber) || ViewContactActivity.isValidEmail(groupNumber))
        {
            holder.frame.setVisibility(View.GONE);
        }
        else
        {
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setOnClickListener(new GroupExpandClickListener(this, isExpanded, position, holder));

            // A selectedIndex of -1 means none is set yet. The first bound row with a frame claims
            // it and shows the new-item badges, while rows with other group ids hide them.
            if(ConversationsActivity.selectedIndex != -1 && groupId != ConversationsActivity.selectedIndex)
            {
                holder.thumbnail.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
            }
            else {
                MainActivity.UpdateNewItemBadges(holder.thumbnail);
                MainActivity.UpdateNewItemBadges(holder.label);
                ConversationsActivity.selectedIndex = groupId;
            }
        }

        // Cleared first, so message types without a preview rule end with an empty preview.
        holder.dateText.setText("");
        holder.timeText.setText(groupNumber);

        // dateString holds the last message text here; null, deleted and recalled placeholders
        // skip the preview.
        if ((messageType == MessageType.Text.getCode() ||
                messageType == MessageType.Sms.getCode() ||
                messageType == MessageType.EmailFrom.getCode() ||
                messageType == MessageType.EmailTo.getCode() ||
                messageType == MessageType.Sticker.getCode() ||
                messageType == MessageType.GroupDetails.getCode() ||
                messageType == MessageType.Jpeg.getCode() ||
                messageType == MessageType.Png.getCode() ||
                messageType == MessageType.Mp4.getCode())
                && dateString != null
                && !dateString.equalsIgnoreCase(Strings.deletedMessageText) && !dateString.equalsIgnoreCase(Strings.recalledMessageText))
        {
            holder.dateText.setTypeface(null, Typeface.BOLD);

            if (direction == 0)
            {
                // For hidden-number rows, direction 0 is prefixed with the sender's contact name
                // and direction 1 with the you-label; messageType 21 gets no prefix. Newlines
                // become <br/> so Html.fromHtml keeps the line breaks.
                String senderOnlyName = DbMessageWithTtl.isHiddenNumber(groupNumber)
                        && messageType != 21? Session.getContactName(senderNumber, true) + ": ": "";
                holder.dateText.setText(senderOnlyName + Html.fromHtml(dateString.replace("\n", "<br/>")));
            }
            else if (direction == 1)
            {
                String senderOnlyName = DbMessageWithTtl.isHiddenNumber(groupNumber)
                        && messageType != 21? Strings.youLabel + ": ": "";
                holder.dateText.setText(senderOnlyName + Html.fromHtml(dateString.replace("\n", "<br/>")));
            }
            else holder.dateText.setText(Html.fromHtml(dateString.replace("\n", "<br/>")));
        }
        else if (messageType != MessageType.Encrypted.getCode() && dateString != null
                && !dateString.equalsIgnoreCase(Strings.deletedMessageText) && !dateString.equalsIgnoreCase(Strings.recalledMessageText))
        {
            // Other non-encrypted types get a bracketed label for voicemail, file or Giphy; the
            // remaining types keep the empty text set above.
            if (messageType == MessageType.VoiceMail.getCode())
            {
                holder.dateText.setText(CallUtils.wrapInBrackets(Strings.voiceMailLabel));
            }
            else if (messageType == MessageType.Binary.getCode())
            {
                holder.dateText.setText(CallUtils.wrapInBrackets(Strings.fileLabel));
            }
            else if (messageType == MessageType.Giphy.getCode())
            {
                holder.dateText.setText(CallUtils.wrapInBrackets(Strings.giphyLabel));
            }
        }
        else
        {
            try
            {
                holder.dateText.setText("");
            }
            catch (NumberFormatException e)
            {
                Session.logError(ConversationsActivity.LOG_TAG, "Invalid hashCode reference", e);
            }
        }

        // style the row according to its unread and unsent counts
        styleUnread(holder, totalEnqueued+offer);

        // INVISIBLE keeps the progress bar's space in the layout for urgent voicemail rows; GONE
        // removes it for all others.
        if (messageType == MessageType.VoiceMail.getCode() && urgentTextSubtype)
        {
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.progressBar.setVisibility(View.GONE);
        }

        view.setOnClickListener(new SelectContactClickListener(this, groupNumber));
        view.setOnLongClickListener(new ExpandCollapseLongClickListener(this, isExpanded, position));


        long end = System.currentTimeMillis();
        Log.d(ConversationsActivity.LOG_TAG,"drawView Execution time" + (end -start) + "ms");
    }

    /**
     * Reads the group row's _id column by name and joins Chats to Groups on Chats.GroupID. Returns
     * that chat's row with the four columns bindChildView reads by index. With no matching Groups
     * row the cursor is empty, and bindChildView then does nothing.
     */
    @Override
	protected Cursor getChildrenCursor(Cursor groupCursor)
	{
	    final String chatId = groupCursor.getString(groupCursor.getColumnIndex("_id"));

		final Cursor groupsCursor = ChatDatabaseHelper.getInstance()
                .getReadableDatabase()
				.rawQuery("SELECT " + ChatDatabaseHelper.joinWithDot("Chats", "_id") + ", " +
								ChatDatabaseHelper.joinWithDot("Groups", "_id") + ", " +
								ChatDatabaseHelper.joinWithDot("Chats", "GroupID") + ", " + ChatDatabaseHelper.joinWithDot("Groups", "Number") + " " +
								"FROM Chats, Groups WHERE " + ChatDatabaseHelper.joinWithDot("Chats", "_id") + "=" + chatId + " AND " +
								ChatDatabaseHelper.joinWithDot("Chats", "GroupID") + "=" + ChatDatabaseHelper.joinWithDot("Groups", "_id")
						, null);

		return groupsCursor;
	}

	/**
	 * Inflates the options row with the activity's inflater rather than this adapter's. By view
	 * id, button3 is the notifications button, button4 the call button and button5 the mark-unread
	 * button, as bindChildView expects.
	 */
	@Override
	protected View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent)
	{
		final View view = activity.inflater.inflate(LayoutResources.message_conversations_options_listitem, parent, false);

		RowViewHolder holder = new RowViewHolder(this);

		holder.button1 = (Button)view.findViewById(ViewIds.buttonViewContact);
		holder.button2 = (Button)view.findViewById(ViewIds.buttonDelete);
		holder.button5 = (Button)view.findViewById(ViewIds.buttonMarkUnread);
		holder.button3 = (Button)view.findViewById(ViewIds.buttonDisableNotifications);
		holder.button4 = (Button)view.findViewById(ViewIds.buttonCall);
		holder.button6 = (Button)view.findViewById(ViewIds.buttonHideConversation);

		view.setTag(holder);

		return view;
	}

	/**
	 * Holder field names do not match their views: timeText holds the phone-number view,
	 * durationText the display name, dateText the last message, statusText the date-time, nameText
	 * the contact id and messageText the badge. bindGroupView relies on this mapping.
	 */
	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded,
			ViewGroup parent)
	{
		final View view = inflater.inflate(LayoutResources.message_conversations_list_item, parent, false);

		RowViewHolder holder = new RowViewHolder(this);

		holder.nameText 		= (TextView) view.findViewById(ViewIds.textViewContactId);
		holder.timeText 		= (TextView) view.findViewById(ViewIds.textViewContactPhoneNumber);
		holder.durationText 	= (TextView) view.findViewById(ViewIds.textViewContactDisplayName);
		holder.dateText 		= (TextView) view.findViewById(ViewIds.textViewLastMessage);
		holder.progressBar 		= (ProgressBar) view.findViewById(ViewIds.progressBarPlayback);
		holder.avatarImage 		= (ImageView) view.findViewById(ViewIds.imageViewContact);
		holder.frame 			= (FrameLayout) view.findViewById(ViewIds.frameShowOptions);
		holder.statusText 		= (TextView) view.findViewById(ViewIds.textViewDateTime);
		holder.messageText 		= (TextView) view.findViewById(ViewIds.textViewBadge);
		holder.statusIcon		= (ImageView) view.findViewById(ViewIds.imageViewDeliveryStatus);
		holder.leftLayout		= (LinearLayout) view.findViewById(ViewIds.linearLayoutUnread);
		holder.rightLayout		= (LinearLayout) view.findViewById(ViewIds.linearLayoutUnsent);
		holder.detailText 		= (TextView) view.findViewById(ViewIds.textViewUnreadCount);
		holder.countText 		= (TextView)view.findViewById(ViewIds.textViewUnsentCount);
		holder.thumbnail 	= (ImageView) view.findViewById(ViewIds.imageViewShowOptionsBadgeNew);
		holder.label 		= (TextView) view.findViewById(ViewIds.imageViewShowOptionsBadge);

		view.setTag(holder);

		return view;
	}


}
