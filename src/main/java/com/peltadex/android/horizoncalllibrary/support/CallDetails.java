/*
 * Holds the state of one call (addresses and ports, caller id, answer code and time, score,
 * routing and conference fields) and formats numbers for dialling. A small static part is shared
 * by every instance: callStatus, a call log of AccountKey entries without duplicates, and a
 * pending number that dialPending resolves through Session and then clears. Setters store values
 * as given, except the phone and dialled numbers, which first pass through Session.userHost.
 * toInternationalNumber rewrites local forms into a form that starts with 00, using the country
 * and area codes in UserSettingsStore.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.AccountKey;
import com.peltadex.android.horizoncalllibrary.layout.MessageConversationsFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class CallDetails 
{	
	/**
	 * Static, so all instances share one value, and reset on any instance sets it to 0.
	 */
	public static byte callStatus;
	/**
	 * Shared by all instances and kept free of duplicates by addCallLogEntry. getCallLog returns
	 * this same list, so a caller's changes to it change the log.
	 */
	protected static ArrayList<AccountKey> callLog = new ArrayList<AccountKey>();
	/**
	 * Waits here until dialPending resolves it. The pending flag starts true, and setPendingNumber
	 * and reset set it true again, while dialPending clears only the number.
	 */
	protected static String pendingNumber = "";
	protected static boolean pending = true;
	public long sessionId;
	public long numberDialled;
	protected String phoneNumber;
	protected String dialledNumber;
	protected String udpIp;
	protected int tcpPort;
	public int udpPort;
	protected float audioLevel;
	public byte cidType;	
	public long cid;
	public byte quality;
	public byte vCallIndex;
	public boolean isLocalCall;
	public long pollTime = 0;
	protected int answerCode;
	/**
	 * isAnswered counts any value above 0 as answered. clearAnswerInfo and reset set it back to 0.
	 */
	protected long answerTime;
	/**
	 * Holds the int given to setCallScore divided by 100, so 250 is stored as 2.5. begin sets it
	 * back to 0.
	 */
	protected float callScore;
	private long timestamp;
	protected String displayText = "";
	protected String contactName;	
	public String extraInfo = "";
	// routing of the current call, as the node's routing and transfer messages give it
	public long conversationId;
	public String terminalCode;
	public String serverId;
	protected String terminalId;
	protected long userId;
	public boolean isVideoCall;
	// transfer and conference flags passed on when the call is transferred
	public byte uniConf;
	public byte cnfType;
	public long cnfId;
	protected int tmFlags;
	protected int txtFlags;
	
	public static void addCallLogEntry(AccountKey key)
	{
			// contains uses AccountKey.equals, so keys that test equal are added only once.
			if (!callLog.contains(key))
			{
				callLog.add(key);
			}
	}
	
	public static void setPendingNumber(String num)
	{
		pendingNumber = num;
		pending = true;
	}
	
	public static void dialPending() 
	{
		// Does nothing while the number is empty, so after a successful run, further calls do
		// nothing until setPendingNumber gives a new number.
		if ((pending) && (!StringUtils.isEmpty(pendingNumber)))
		{
			long id = Session.getChatIdByGroupNumber(pendingNumber);

			// Conversations are refreshed and the number cleared only when this returns true;
			// otherwise the number stays for a later call.
			if (Session.getGroupIdByNumber(id))
			{	
				MessageConversationsFragment.refreshAll();
				pendingNumber = "";
			}
		}
	}	
	
	public static void clearCallLog()
	{
		callLog.clear();
	}
	
	public static ArrayList<AccountKey> getCallLog()
	{
		return callLog;
	}
	
	public static ArrayList<Long> getCallLogIds()
	{
		ArrayList<Long> ids = new ArrayList<Long>();
		AccountKey key;
		Iterator<AccountKey> itr = callLog.iterator();

		// Keys whose name does not parse as a long are logged and skipped, so the result can be
		// shorter than the log.
		while(itr.hasNext())
		{
			key = itr.next();
			String number = key.getName();
			
			try
			{
				ids.add(Long.parseLong(number));
			}
			catch (Exception e)
			{				
				Session.logError("CallDetails","Invalid number", e);
			}
		}
		
		return ids;
	}
		
	/**
	 * Clears per-call values but leaves sessionId, the numbers, tcpPort, cid and the routing and
	 * conference fields as they are. It also resets the static callStatus and pending number,
	 * which affects every instance.
	 */
	public void reset()
	{
		callStatus = 0;
		udpIp = "";
		udpPort = 0;
		audioLevel = 0;
		cidType = 0;		
		quality = 0;
		isLocalCall = false;	
		answerCode = 0;
		answerTime = 0;
		callScore = 0;
		displayText = "";
		pendingNumber = "";
		pending = true;
		extraInfo = "";
	}
	
	public void setCallScore(int callScore)
	{
		// The cast happens before the division, so 250 gives 2.5 rather than 2.
		this.callScore = (float)callScore/100;
	}
	
	public void setAnswerInfo(int answerCode, long answerTime)
	{
		this.answerCode = answerCode;
		this.answerTime = answerTime;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public void setTcpPort(short tcpPort)
	{
		this.tcpPort = tcpPort;
	}
	
	public void setUdpPort(int udpPort)
	{
		this.udpPort = udpPort;
	}
	
	public void setPollTime(long pollTime)
	{
		this.pollTime = pollTime;
	}
	
	public void setDisplayText(String displayText)
	{		
		this.displayText = displayText;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public void setPhoneNumber(long number)
	{
		// Goes through the String overload, so the number also passes through Session.userHost.
		setPhoneNumber(String.valueOf(number));
	}
	
	public void setDialledNumber(String number)
	{
		this.dialledNumber = Session.userHost(number);
	}
	
	public float getAudioLevel()
	{
		return audioLevel;
	}	
	
	public void setContactName(String name)
	{
		contactName = name;
	}
	
	public void setPhoneNumber(String number)
	{
		this.phoneNumber = Session.userHost(number);
	}

	public void setUdpIp(String udpIp) 
	{
		this.udpIp = udpIp;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public void setTerminalId(String terminalId)
	{
		this.terminalId = terminalId;
	}

	public void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	public void setConversationId(long conversationId)
	{
		this.conversationId = conversationId;
	}

	/**
	 * The call is known to the node by its conversation id.
	 */
	public String getCallId()
	{
		return String.valueOf(conversationId);
	}

	public int getTmFlags()
	{
		return tmFlags;
	}

	public int getTxtFlags()
	{
		return txtFlags;
	}

	/**
	 * A new route request starts without the sponsor credit of the last one; its reply sets it
	 * again through setCallScore.
	 */
	public void begin()
	{
		callScore = 0;
	}

	// same as toInternationalNumber
	public String formatNumber(String phoneNumber)
	{
		return toInternationalNumber(phoneNumber);
	}

	/**
	 * Undoes toInternationalNumber for the user's own country: "00" and the country code become
	 * "0", e.g. with 44, "00447207" becomes "07207". Other numbers are returned as they are.
	 */
	public String stripInternationalPrefix(String phoneNumber)
	{
		String prefix = "00" + UserSettingsStore.getInt(SettingKey.CountryCode);
		if (phoneNumber != null && phoneNumber.startsWith(prefix))
		{
			return "0" + phoneNumber.substring(prefix.length());
		}
		return phoneNumber;
	}

	public String toInternationalNumber(String phoneNumber) 
	{
		String correctedNumber;

		// Null and empty input are returned unchanged. Every other branch works on the userHost
		// form of the number.
		if (StringUtils.isEmpty(phoneNumber))
		{
			correctedNumber = phoneNumber;
		}
		else
		{
			correctedNumber = Session.userHost(phoneNumber);

			int countryCode = UserSettingsStore
					.getInt(SettingKey.CountryCode);
			int areaCode = UserSettingsStore.getInt(SettingKey.AreaCode);

			// The checks run in this order, so a leading '+' or '#' wins over any country rule:
			// '+447' becomes '00447', '##123' becomes '123' and '#44' becomes '+44'.
			if (correctedNumber.startsWith("+"))
			{
				correctedNumber = correctedNumber.replaceFirst("\\+", "00");
			}
			else if (correctedNumber.startsWith("##"))
			{
				correctedNumber = correctedNumber.replaceFirst("##", "");
			}
			else if (correctedNumber.startsWith("#"))
			{
				correctedNumber = correctedNumber.replaceFirst("#", "+");
			}
			else if (correctedNumber.startsWith("00"))
			{
				// already international
			}
			else if (countryCode == 1)
			{
				if (correctedNumber.startsWith("011"))
				{
					correctedNumber = correctedNumber.replaceFirst("011", "00");
				}
				else if (correctedNumber.startsWith("1"))
				{
					correctedNumber = "00" + correctedNumber;
				}
				else if (correctedNumber.length() < 10)
				{
					correctedNumber = "001" + areaCode + correctedNumber;
				}
				else
				{
					correctedNumber = "001" + correctedNumber;
				}
			}
			else if ((countryCode == 7 || countryCode == 375 || countryCode == 370) && correctedNumber.startsWith("8"))
			{
				correctedNumber = correctedNumber.replaceFirst("8", "00" + countryCode);
			}
			else if (countryCode == 36 && correctedNumber.startsWith("06"))
			{
				correctedNumber = correctedNumber.replaceFirst("06", "0036");
			}
			else if (correctedNumber.startsWith("0"))
			{
				correctedNumber = correctedNumber.replaceFirst("0", "00" + countryCode);
			}
			else
			{
				correctedNumber = "00" + countryCode + correctedNumber;
			}
		}

		return correctedNumber;
	}

	/**
	 * Uses no country code: it turns a single leading '#' into '+' ('#44' gives '+44') and adds
	 * '00' to numbers that do not already start with '0', '+' or '##' ('44207' gives '0044207').
	 */
	public String formatForDialing(String name)
	{
		// Null is rejected up front because startsWith is called on the number below.
		if (name == null) 
		{
			throw new IllegalArgumentException("Phone number cannot be null.");
		}

		String phoneNumber = Session.userHost(name);

		if (phoneNumber.startsWith("#") && !phoneNumber.startsWith("##"))
		{
			phoneNumber = phoneNumber.replaceFirst("#", "+");
		}
		
		String number = phoneNumber;
		
		if (!phoneNumber.startsWith("0") && !phoneNumber.startsWith("+") && !phoneNumber.startsWith("00") && !phoneNumber.startsWith("##"))
		{
			number = "00" + phoneNumber;			
		}
		
		return number;
	}

	/**
	 * 'unlimited' in any letter case counts as credit. Otherwise the balance must parse as a float
	 * above 0, so '0.01' gives true and '0' or 'abc' gives false. An empty balance gives false.
	 */
	public boolean hasGiftCredit()
	{
		boolean hasCredit = false;
		float giftCredit = 0;

		String giftCreditBalance = UserSettingsStore.getString(SettingKey.GiftCreditBalance);
		
		if (!StringUtils.isEmpty(giftCreditBalance))
		{
			try
			{
				// Check if unlimited is used otherwise we will check the balance.
				if (giftCreditBalance.toLowerCase().equals("unlimited"))
				{
					hasCredit = true;
				}
				else
				{
					giftCredit = Float.parseFloat(giftCreditBalance);

					if (giftCredit > 0)
					{
						hasCredit = true;
					}
				}
			}
			catch (NumberFormatException ignored) {}
		}
		
		return hasCredit;
	}
	
	public boolean isAnswered() 
	{
		return (answerTime > 0);
	}

	public void clearAnswerInfo()
	{
		this.answerCode = 0;
		this.answerTime = 0;
	}
	
	public String getDisplayText() 
	{
		return displayText;
	}

	public long getAnswerTime() 
	{
		return answerTime;
	}

	public float getCallScore() 
	{
		return callScore;
	}

	public long getPollTime() 
	{
		return pollTime;
	}

	/**
	 * Gives an empty string in place of a null or blank contact name, so the result can be shown
	 * as it is.
	 */
	public String getDisplayName() 
	{
		String name = "";
		
		if (!StringUtils.isBlank(contactName))
		{
			name = contactName;
		}

		return name;
	}
	
	public String getDialledNumber()
	{
		return dialledNumber;
	}
	
	public String getPhoneNumber() 
	{
		return phoneNumber;
	}

	// same as getPhoneNumber: the other party of the call
	public String getRemoteNumber()
	{
		return phoneNumber;
	}

	public int getTcpPort() 
	{
		return tcpPort;
	}

	public String getUdpIp() 
	{
		return udpIp;
	}

	public int getUdpPort() 
	{
		return udpPort;
	}

	@Override
	public String toString() {
		return "CallDetails [sessionId=" + sessionId + ", numberDialled="
				+ numberDialled + ", phoneNumber=" + phoneNumber + ", udpIp=" + udpIp
				+ ", tcpPort=" + tcpPort + ", udpPort=" + udpPort + ", cidType="
				+ cidType + ", cid=" + cid + ", quality=" + quality
				+ ", vCallIndex=" + vCallIndex + ", isLocalCall=" + isLocalCall
				+ "]";
	}
}
