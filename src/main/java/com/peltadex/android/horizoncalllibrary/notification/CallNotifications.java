/*
 * Posts and cancels status-bar notifications for ongoing calls, missed calls, text messages,
 * sponsored calls and generic items. It keeps per-user counters in static maps, so repeated events
 * become one notification showing a count. Each post goes through postNotification, which records
 * the ID in notificationIds; cancelNotificationsForUser later finds matching IDs there by decoding
 * them. A counter grows until a clear method removes that user's entry, and missed-call changes
 * also refresh the main screen's badge.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CallNotifications {
	
	private static final String TAG = CallNotifications.class.getName();

	private static OngoingCallNotification ongoingNotification;
	private static NewTextMessageNotification messageNotification;
	private static MissedCallNotification missedCallNotification;
	private static NewItemNotification uiNotification;
	private static NewAdvertNotification sponsoredNotification;
	/**
	 * IDs of notifications posted through postNotification; cancelNotificationsForUser reads and
	 * prunes this set.
	 */
	private static Set<Integer> notificationIds = new HashSet<Integer>();
	
	/**
	 * Counters keyed by the user extension string. missedCallCounts feeds the badge total, while
	 * messageCounts is shared by text and sponsored-call notifications.
	 */
	private static HashMap<String,Integer> missedCallCounts = new HashMap<String,Integer>(); 
	private static HashMap<String,Integer> messageCounts = new HashMap<String,Integer>();
	
	/**
	 * Sums every user's count, and an empty map gives 0. For example, {a=2, b=3} totals 5.
	 */
	public static int getMissedCallTotal()
	{
		int totalMissed = 0;
		Iterator<Map.Entry<String, Integer>> it = missedCallCounts.entrySet().iterator();
	    while (it.hasNext()) {
	    	Map.Entry<String,Integer> callbackEntry = it.next();
			int missedCallsForUser = callbackEntry.getValue();
			totalMissed += missedCallsForUser;
	    }
	    return totalMissed;
	}
	
	
	/**
	 * A missing key starts at 1, otherwise the stored count is raised by one; a stored 2 becomes
	 * 3, which is saved and returned.
	 */
	public static int incrementCount(String userExt, HashMap<String,Integer> counts)
	{
		//increments number in counts. If number is not present, will be set to 1
		int count = 1;
		if (counts.containsKey(userExt))
		{
			count = counts.get(userExt) + 1;
		}
		counts.put(userExt,count);
		return count;
		
	}
	
	
	public static void cancelOngoingNotification(Context context) {
		if (context!=null && ongoingNotification!=null) 
		{
            cancelNotification(context, ongoingNotification.getNotificationId());
        }
	}
	
	/**
	 * Throws for a null context.
	 */
	protected static void cancelNotification(Context context, int callbackId) {
	    if (context == null) {
	      throw new IllegalArgumentException("Context cannot be null");
	    }
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.cancel(callbackId);
	}
	

	/**
	 * Reads each recorded ID's decimal digits as a two-digit type followed by the message ID, so
	 * 1234 decodes to type 12 and message 34. Matches are cancelled and collected, then removed
	 * after the loop, because removing while iterating would break the iterator. An ID with fewer
	 * than three digits fails to parse; the catch logs it and ends the scan.
	 */
	public static void cancelNotificationsForUser(Context context, int notificationType, int msgId) {
	    
		try {
			
						
			Set<Integer> removedIds = new HashSet<Integer>();
			Iterator<Integer> iterator = notificationIds.iterator();
			
			while(iterator.hasNext())
			{	
				int n = iterator.next();
				String numberString = String.valueOf(n);
				
				int notificationTypeFromId = Integer.parseInt(numberString.substring(0,2));
				int msgIdFromId = Integer.parseInt(numberString.substring(2,numberString.length()));
				if ((notificationType == notificationTypeFromId) && (msgId == msgIdFromId))
				{
				
					removedIds.add(n);
				
					cancelNotification(context,n);
				}
			}
			
			notificationIds.removeAll(removedIds);
			
		} catch (Exception e) {
			Session.logError("Notifications","Could not remove notifications of "+notificationType+" for user "+msgId,e);
		}
			
	}
	

	/**
	 * Carries the UI type as the EXTRA_UI_ID extra.
	 */
	public static void showUiNotification(Context context, int iuiType, String messageToPrint)
	{
		
		HashMap<String,String> hash = new HashMap<String,String>();
		hash.put("EXTRA_UI_ID", iuiType+"");
		uiNotification = new NewItemNotification(context, messageToPrint, hash);
		postNotification(context, uiNotification, "0");
		
	}
	

    private static void postNotification(Context context, BaseNotification notification, String normalizedNumber) {
    	
    	NotificationManager notificationManager = (NotificationManager) 
    	        context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Nothing is posted or recorded when the service is unavailable.
    	if (notificationManager!=null)
    	{
    		notificationManager.notify(notification.notificationId, notification.notification);
	    	try 
	    	{
	    		notificationIds.add(notification.notificationId);
			} catch (Exception e) {
				Session.logError("Notifications","Could not add notification to list.",e);
			}
    	}
        
      }
    
    private static void postNotification(Context context, OngoingCallNotification notification, String normalizedNumber) {
    	
    	NotificationManager notificationManager = (NotificationManager) 
    	        context.getSystemService(Context.NOTIFICATION_SERVICE);
    	if (notificationManager!=null)
    	{
    		notificationManager.notify(notification.notificationId, notification.notification);
	    	try 
	    	{
	    		notificationIds.add(notification.notificationId);
			} catch (Exception e) {
				Session.logError("Notifications","Could not add notification to list.",e);
			}
    	}
        
      }
    
    /**
     * Hidden numbers show the session display name and others the contact name, inside the
     * ongoing-call format. A null context posts nothing.
     */
    public static void showOngoingCallNotification(Context context, String userExt)
    {
    	if (context!=null)
    	{
	    	
	    	String messageToPrint = "";
	    	if (DbMessageWithTtl.isHiddenNumber(userExt))
	    	{
	    		messageToPrint = Session.getDisplayNameForNumber(userExt);
	    		messageToPrint = String.format(Strings.ongoingCallFormat,messageToPrint);
	    	}
	    	else
	    	{
	    		messageToPrint = String.format(Strings.ongoingCallFormat,Session.getContactName(userExt,false));
	    	}
		    ongoingNotification = new OngoingCallNotification(context, userExt, messageToPrint,Strings.ongoingCallText, "IOngoingCallNotify");
		    postNotification(context, ongoingNotification, userExt);
    	}
    }

	public static void showNativeNotification(Context context, String userExtOrGroupAlias, String messagePreview)
	{
		// Posts locally only when push is off or its token was not sent; otherwise it returns
		// without posting.
		if  (!(UserSettingsStore.getBoolean(SettingKey.UsingPushNotifications) 
				&& 
				UserSettingsStore.getBoolean(SettingKey.PushNotificationTokenSent)))
		{
			String userExtString = userExtOrGroupAlias;
			try {
				// A numeric extension is replaced by its alias. A value that fails to parse as a
				// number is kept as given.
				userExtString = String.valueOf(Session.getAliasForUserExt(Long.valueOf(userExtOrGroupAlias)));
			} catch (NumberFormatException e1) {
			}
	    	
			HashMap<String,String> hash = new HashMap<String,String>();
			hash.put("EXTRA_CONTACT_USEREXT", userExtString+"");
			
			int numberOfMessages = incrementCount(userExtString, messageCounts);
			String messageToPrint = messagePreview;
			// From the second counted message on, the preview is replaced by the count, for
			// example "3 " plus the new-messages text.
			if (numberOfMessages > 1)
			{
				messageToPrint =  numberOfMessages + " "+Strings.newMessagesText;
			}
			
			
			Session.logMessage(TAG,"About to post notification natively: "+messageToPrint);
			messageNotification = new NewTextMessageNotification(context, userExtString, messageToPrint, numberOfMessages, hash);
			postNotification(context, messageNotification, userExtString);
		}
	}

	/**
	 * Posts whatever the push settings are, and keeps the preview even when several messages are
	 * counted. An unparsable msgId falls back to 0 for the group lookup. When the message's group
	 * number is hidden, it replaces the user as both the extra and the count key.
	 */
	public static void showMessageNotification(Context context, String userExtOrGroupAlias, String messagePreview, String msgId)
	{
		String userExtString = userExtOrGroupAlias;
		try {
			userExtString = String.valueOf(Session.getAliasForUserExt(Long.valueOf(userExtOrGroupAlias)));
		} catch (NumberFormatException e1) {
		}
		
		long parsedMsgId = 0;
		try {

			parsedMsgId = Long.parseLong(msgId);
		} catch (NumberFormatException e) {
		}
    	long groupNumber = Session.getGroupNumberFromMessageId(parsedMsgId);
    	String groupNumberString = String.valueOf(groupNumber);
    	if (DbMessageWithTtl.isHiddenNumber(groupNumberString))
    	{
    		userExtString = groupNumberString;
    	}
		HashMap<String,String> hash = new HashMap<String,String>();
		hash.put("EXTRA_CONTACT_USEREXT", userExtString+"");
		hash.put("EXTRA_MESSAGE_ID", msgId);
		int numberOfMessages = incrementCount(userExtString, messageCounts);
		messageNotification = new NewTextMessageNotification(context, userExtString, messagePreview, numberOfMessages, hash);
		postNotification(context, messageNotification, userExtString);
	}

	/**
	 * The next missed call from this user counts as 1 again, and the badge is refreshed.
	 */
	public static void clearMissedCallCount(String userExt)
	{
		missedCallCounts.remove(userExt);
		MainActivity.refreshMissedCallBadge();
		
	}

	public static void clearAllMissedCalls()
	{
		missedCallCounts.clear();
		MainActivity.refreshMissedCallBadge();
	}
	
	public static void showMissedCallNotification(Context context, String userExt)
	{

		HashMap<String,String> hash = new HashMap<String,String>();
		hash.put("EXTRA_CONTACT_USEREXT", userExt+"");
		
		int numberOfCalls = incrementCount(userExt, missedCallCounts);
		String messageToPrint = "";
		// The first call reads "missed call from" plus the name; later calls lead with the count.
		if (numberOfCalls > 1)
		{
			messageToPrint =  numberOfCalls + " "+ Strings.missedCallsText +" " +Session.getContactName(userExt,false);
		}
		else
		{
			messageToPrint =  Strings.missedCallFromText +" " +Session.getContactName(userExt,false);
		}

		missedCallNotification = new MissedCallNotification(context, userExt,  numberOfCalls, messageToPrint, hash);
		postNotification(context, missedCallNotification, userExt);	
		MainActivity.refreshMissedCallBadge();
	}
	
	public static void clearMessageCount(String userExt)
	{
		messageCounts.remove(userExt);
	}


	public static void showSponsoredCallNotification(Context context, String userExt) {
		
		HashMap<String,String> hash = new HashMap<String,String>();
		hash.put("EXTRA_CONTACT_USEREXT", userExt+"");
		// This uses messageCounts, so text messages and sponsored calls from the same user raise
		// the same count.
		int numberOfAdverts = incrementCount(userExt, messageCounts);
		String messageToPrint = "";
		if (numberOfAdverts > 1)
		{
			// The contact name prefix is left out for extensions starting with 999 or 00999.
			messageToPrint = (!String.valueOf(userExt).startsWith("999") && !String.valueOf(userExt).startsWith("00999")) ? Session.getContactName(userExt+": ",true) : "";
			
			messageToPrint +=  numberOfAdverts + " "+ Strings.sponsoredCallText;
		}
		else
		{
			
			messageToPrint =  (!String.valueOf(userExt).startsWith("999") && !String.valueOf(userExt).startsWith("00999") )  ? Session.getContactName(String.valueOf(userExt),true) : "";
			messageToPrint +=" "+Strings.sponsoredCallText;
		}

		sponsoredNotification = new NewAdvertNotification(context, userExt,  numberOfAdverts, messageToPrint, hash);
		// The gift flag and badges update only when sponsored calls are not suppressed, but the
		// notification below is posted either way.
		if (!UserSettingsStore.getBoolean(SettingKey.SupressDisplayOfSponsoredCalls))
		{
			UserSettingsStore.setBoolean(SettingKey.HasUnseenGifts, true);
			MainActivity.refreshGiftBadge();
			Session.refreshGiftState();
		}
		
		postNotification(context, sponsoredNotification, userExt);
		
	}
	
	
	
}
