/*
 * Holds one user's account and billing state, parsed from a semicolon-separated server record, and
 * copies most of that record into UserSettingsStore. loadUserInfo reads fixed positions 0 to 23,
 * then reads optional trailing fields through a running index, using defaults for any that are
 * missing. It then calls applyDerivedState to derive flags from type, planId and the threshold and
 * session values. After that, applySettings persists the settings, and the joined record is saved
 * back through Session. The balance is read and written under one static LOCK. Data charges are
 * priced per megabyte with a minimum, and decreaseCredit takes them off the balance.
 */
package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.FilterList;
import com.peltadex.android.horizoncalllibrary.LinkState;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UpdateMode;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserAccount {

	private static final String   TAG  = UserAccount.class.getName();
	/**
	 * Static, so every instance shares it; it guards the balance in setBalance, setCredit,
	 * decreaseCredit, getBalance and getBalanceText.
	 */
	private static final Object   LOCK = new Object();

	// user details
	protected int   type;
	/**
	 * Held in whole units and never stored below zero by the setters or decreaseCredit;
	 * setBalance(float) converts incoming hundredths by dividing by 100.
	 */
	protected float balance;
	protected int   planId;

	// params for offline billing
	protected float dataCoefOffline;
	/**
	 * computeDataCost uses this pair (the offline coefficient above and this minimum) for any
	 * UpdateMode other than RealTime, and uses dataCoef and minUnits for RealTime.
	 */
	protected float minUnitsOffline;
	protected float dataCoef;
	protected float minUnits;
	protected int   freeUnits;
	protected int   bonusUnits;

	protected int       trialDays;
	protected int       maxCalls;
	protected int       maxSessions;
	protected int       reserveUnits;
	/**
	 * Rebuilt from limit on every applyDerivedState call; while it is still null, isAllowed
	 * permits every flag.
	 */
	protected BitFlags  restrictions;

	/**
	 * applyDerivedState turns these eight bytes into hashKey, so writes made to them later only
	 * show in hashKey after applyDerivedState runs again.
	 */
	public byte[]         keyBytes     = new byte[8];

	/**
	 * applyDerivedState sets thresholdReached only when this is above -1, so the -99 default
	 * yields false until a record sets position 8.
	 */
	protected float       thresholdValue  = -99;
	/**
	 * Copied into Session.scaleLevel, pitchLevel and rateLevel; sessionValid requires all three to
	 * be positive.
	 */
	protected float[]     sessionValues   = new float[3];
	/**
	 * Stays Long.MAX_VALUE until a record supplies position 15; it seeds restrictions and is
	 * returned by getLimit next to the usage that chargeData accumulates.
	 */
	protected long        limit           = Long.MAX_VALUE;
	public Long           hashKey;
	protected boolean     thresholdReached = false;
	protected boolean     sessionValid     = false;

	/**
	 * Parsed from position 14; storeDidList writes it into the UserCID setting when the server
	 * sends no DID list.
	 */
	private long 		userCid;

	/**
	 * Changed only through setFreeCallNumbers; the free-call numbers parsed in loadUserInfo go to
	 * the settings store, not to this field.
	 */
	private String 		freeCallNumbers = "";
	private String 		expiryDate 		= "";
	/**
	 * loadUserInfo replaces it with the parsed origin-network filter, or with FilterList.EMPTY
	 * when the record stops before that field.
	 */
	public FilterList 	networkType 	= FilterList.EMPTY;
	public boolean 		creditEnabled 	= true;

	// Derived from creditEnabled in applyDerivedState: an account without credit billing is
	// neither charged nor shown charges.
	public boolean 		billingEnabled 	= true;
	public boolean 		prepaid 		= true;
	public boolean 		showCharges 	= true;
	public boolean 		showUnits 		= true;
	public boolean 		creditTransferSupported = true;
	/** User extensions that may not send virtual SIM SMS. */
	public final List<Long> bannedSmsNumbers = new ArrayList<Long>();

	// Last registration status (200 registered, 1 offline, negative for errors).
	private int 		status;
	private int 		newMessageCount;
	/**
	 * incrementActionCounter bumps this and also overwrites the registration status.
	 */
	private int 		actionCounter;
	// Bytes charged so far, held against limit.
	private long 		usage;
	private String 		currency 		= "";
	// Call billing intervals in seconds: the first charged unit, then each later one.
	private int 		firstInterval 	= 1;
	private int 		secondInterval 	= 1;

	/**
	 * Shows two decimals with grouping; wholeFormat is used only to print the 100000 cap in
	 * getBalanceText. Separators follow the default locale.
	 */
	final DecimalFormat balanceFormat 	= new DecimalFormat("#,###,##0.00");
	final DecimalFormat wholeFormat 	= new DecimalFormat("#,###,###");

	public UserAccount() {
		// do nothing
	}

	/**
	 * A null array makes loadUserInfo fall back to the record last saved in Session.
	 */
	public UserAccount(String[] vars) {
		loadUserInfo(vars);
	}

	/**
	 * Null for the first two constructors, which lets a positive balance clear
	 * MustTopUpBeforeUsing; Route mode leaves that setting untouched.
	 */
	private MessageType connectionMode;

	public UserAccount(String[] vars, MessageType connectionMode) {
		// Assigned before loadUserInfo because loadUserInfo reads it when deciding about
		// MustTopUpBeforeUsing.
		this.connectionMode = connectionMode;
		loadUserInfo(vars);
	}

	private void loadUserInfo(String[] vars) {
		// With no stored record either, type becomes -99 and the method returns early, leaving
		// every other field at its default and writing no settings.
		if (vars == null) {
			String userStats = "";
			// A failure to read the stored record is logged and treated the same as an empty one.
			try {
				userStats = Session.getLatestUserInfo();
			} catch (Exception e) {
				Session.logError(TAG, "No user info stored at the moment");
			}

			if ((userStats == null) || (userStats.equals(""))) {
				this.type = -99;
				return;
			} else {
				vars = userStats.split(";");
			}
		}

		// Positions 0 to 23 are mandatory. A shorter array or a non-numeric value throws out of
		// the constructor, and because the save is the last step, the stored record is left
		// unchanged.
		this.type = Integer.parseInt(vars[0]);
		balance = Float.parseFloat(vars[1]);
		// This is the raw record value; unlike setBalance, loadUserInfo does not divide it by 100.
		if (balance > 0 && connectionMode != MessageType.Route) {
			UserSettingsStore.setBoolean(SettingKey.MustTopUpBeforeUsing,false);

		}
		planId = Integer.parseInt(vars[2]);
		dataCoefOffline = Float.parseFloat(vars[3]);
		minUnitsOffline = Float.parseFloat(vars[4]);
		dataCoef = Float.parseFloat(vars[5]);
		minUnits = Float.parseFloat(vars[6]);
		// Only the exact text "0.0" takes this branch; any other value must parse as an int for
		// trialDays.
		if (vars[7].equals("0.0")) {
			this.maxSessions = 0;
		} else {
			this.trialDays = Integer.parseInt(vars[7]);
		}
		thresholdValue = Float.parseFloat(vars[8]);
		maxCalls = Integer.parseInt(vars[9]);
		maxSessions = Integer.parseInt(vars[10]);
		sessionValues[0] = Float.parseFloat(vars[11]);
		sessionValues[1] = Float.parseFloat(vars[12]);
		sessionValues[2] = Float.parseFloat(vars[13]);
		userCid = Long.parseLong(vars[14]);
		limit = Long.parseLong(vars[15]);
		int messageSeqNo = Integer.parseInt(vars[16]);
		// Positions 17 to 23 are not kept on the object; they reach the settings store only
		// through applySettings.
		byte makeVideoCalls = Byte.parseByte(vars[17]);
		int maxUploadMessageBytes = Integer.parseInt(vars[18]);
		byte enableTracking = Byte.parseByte(vars[19]);
		int trackingUpdateFrequency = Integer.parseInt(vars[20]);
		int callQualityLow = Integer.parseInt(vars[21]);
		int callQualityAverage = Integer.parseInt(vars[22]);
		int callQualityHigh = Integer.parseInt(vars[23]);

		String didList, freeCallNumbers;
		boolean echoCancel;
		int echoTailLength, echoDelayBufferSize, audioProfile;
		long featureBits;
		int rejoinPause, sendReceivedDelta, masterNode;
		FilterList originNetwork;
		String productList;
		int statsPublishInterval, minimumCreditBalance, nodeID, Control_Packet_Frequency, VideoRecordingTimeLimit, NotarisationCost;
		float Quality_Switch_Threshold;
		long nodeId;
		String mainCreditExpiryDate, giftCreditBalance, giftCreditExpiryDate, restrictedGPSZones, transientSegments,
		sMSBundleRemaining, sMSBundleExpiryDate, currentCentralGEDate, testRecordingTime, balanceInMinutes, voxBonus;
		LinkState simLinkingState;
		// Records with 29 or more fields carry the extended block. For example, a 26-field record
		// skips positions 24 and 25 entirely and uses the stored echo values and the defaults
		// below.
		if (vars.length >= 29) {
			didList = vars[24];
			echoCancel = Byte.valueOf(vars[25]) != 0;
			echoTailLength = Integer.valueOf(vars[26]);
			echoDelayBufferSize = Integer.valueOf(vars[27]);
			audioProfile = Integer.valueOf(vars[28]);

			// Each later field is read only while index is below the array length, so a record may
			// end anywhere after position 28. For example, with 31 fields, position 29 is the
			// free-call numbers, 30 the feature bits, 31 is skipped, and every field after that
			// takes its default.
			int index = 29;
			// With exactly 29 fields, reading position 29 throws and is caught, index stays at 29,
			// and the feature bits then fall back to 2.
			try {
				freeCallNumbers = vars[29];
				index++;
			} catch (Exception ex) {
				freeCallNumbers = "";
			}

			if (index < vars.length) {
				featureBits = Long.parseLong(vars[index++]);
			} else {
				// A value of 2 sets only bit 1, so applySettings enables AllowCallRejoining and
				// clears every other feature flag.
				featureBits = 2;
			}

			// the field following the feature bits is not read
			index++;

			if (index < vars.length) {
				rejoinPause = Integer.parseInt(vars[index++]);
			} else {
				rejoinPause = 2;
			}

			if (index < vars.length) {
				sendReceivedDelta = Integer.parseInt(vars[index++]);
			} else {
				sendReceivedDelta = 60000;
			}

			if (index < vars.length) {
				masterNode = Integer.parseInt(vars[index++]);
			} else {
				masterNode = 2;
			}

			if (index < vars.length) {
				originNetwork = FilterList.parse(vars[index++]);
			} else {
				originNetwork = FilterList.EMPTY;
			}

			// There is no default here: when the field is absent, storeProductLists is skipped and
			// the three product settings keep their stored values.
			if(index < vars.length){
				productList = vars[index++];
				storeProductLists(productList);
			}

			if(index < vars.length) {
				statsPublishInterval = Integer.parseInt(vars[index++]);
			} else {
				statsPublishInterval = 3600000;
			}

			if(index < vars.length){
				minimumCreditBalance = Integer.parseInt(vars[index++]);
			} else {
				minimumCreditBalance = -1;
			}

			if (index < vars.length) {
				mainCreditExpiryDate = vars[index++];
			} else {
				mainCreditExpiryDate = "";
			}

			if (index < vars.length) {
				giftCreditBalance = vars[index++];
			} else {
				giftCreditBalance = "";
			}

			if (index < vars.length) {
				giftCreditExpiryDate = vars[index++];
			} else {
				giftCreditExpiryDate = "";
			}

			if (index < vars.length) {
				restrictedGPSZones = vars[index++];
			} else {
				restrictedGPSZones = "";
			}

			// Only this field's parse is guarded; a malformed node id is logged and becomes 1,
			// while bad text in the other numeric optional fields throws out of loadUserInfo.
			if (index < vars.length) {
				String rawNodeID = vars[index++];
				try { 
					nodeId = Long.parseLong(rawNodeID); 
				} 
				catch(Exception ex) { 
					Session.logError(TAG, "Could not parse node id "+rawNodeID+", setting to 1"); 
					nodeId = 1; 
				} 
			} else { 
				nodeId = 1; 
			} 

			if (index < vars.length) {
				transientSegments = vars[index++];
			} else {
				transientSegments = "";
			}

			if (index < vars.length) {
				sMSBundleRemaining = vars[index++];
			} else {
				sMSBundleRemaining = "";
			}

			if (index < vars.length) {
				sMSBundleExpiryDate = vars[index++];
			} else {
				sMSBundleExpiryDate = "";
			}

			if(index < vars.length){
				Control_Packet_Frequency = Integer.valueOf(vars[index++]);
			} else {
				Control_Packet_Frequency = 0;
			}

			if (index < vars.length) {
				Quality_Switch_Threshold = Float.valueOf(vars[index++]);
			} else {
				Quality_Switch_Threshold = 0;
			}				

			if (index < vars.length) {
				nodeID = Integer.valueOf(vars[index++]);
			} else {
				nodeID = 0;
			}	

			if (index < vars.length) {
				currentCentralGEDate = vars[index++];
			} else {
				currentCentralGEDate = "";
			}	

			if (index < vars.length) {
				VideoRecordingTimeLimit = Integer.valueOf(vars[index++]);
			} else {
				VideoRecordingTimeLimit = 0;
			}

			if (index < vars.length) {
				testRecordingTime = vars[index++];
			} else {
				testRecordingTime = "";
			}	

			if (index < vars.length) {
				NotarisationCost = Integer.valueOf(vars[index++]);
			} else {
				NotarisationCost = 0;
			}

			if (index < vars.length) {
				simLinkingState = LinkState.fromCode(vars[index++]);
			} else {
				simLinkingState = LinkState.None;
			}

			if (index < vars.length) {
				balanceInMinutes = vars[index++];
			} else {
				balanceInMinutes = "0";
			}

			if (index < vars.length) {
				voxBonus = vars[index++];
			} else {
				voxBonus = "0";
			}

		}else {
			//If no values sent by server keep present values
			echoCancel = UserSettingsStore.getBoolean(SettingKey.EchoCancel);
			echoTailLength = UserSettingsStore.getInt(SettingKey.EchoTailLength);
			echoDelayBufferSize = UserSettingsStore.getInt(SettingKey.EchoDelayBufferSize);
			// Echo settings are reread from the store so applySettings writes them back unchanged;
			// the audio profile is reset to 0, and an empty didList makes storeDidList write
			// userCid into UserCID.
			audioProfile = 0;
			featureBits = 2;
			rejoinPause = 2;
			sendReceivedDelta = 60000;
			masterNode = 2;
			originNetwork = FilterList.EMPTY;
			statsPublishInterval = 3600000;
			minimumCreditBalance = -1;
			mainCreditExpiryDate = "";
			giftCreditBalance = "";
			giftCreditExpiryDate = "";
			restrictedGPSZones = "";
			nodeId = 1;
			transientSegments = "";
			sMSBundleRemaining = "";
			sMSBundleExpiryDate = "";
			Control_Packet_Frequency = 0;
			Quality_Switch_Threshold = 0;
			nodeID = 0;
			currentCentralGEDate = "";
			VideoRecordingTimeLimit = 0;
			testRecordingTime = "";
			NotarisationCost = 0;
			simLinkingState = LinkState.None;
			balanceInMinutes = "0";
			voxBonus = "0";
			freeCallNumbers = "";
			didList = "";	
		}

		this.networkType = originNetwork;

		// Runs after type, planId, thresholdValue, sessionValues and limit are all parsed, because
		// it derives restrictions, the credit flags and the Session levels from them.
		applyDerivedState();

		applySettings(makeVideoCalls, maxUploadMessageBytes, enableTracking, trackingUpdateFrequency, callQualityLow, callQualityAverage, callQualityHigh,
				didList, echoCancel, echoTailLength, echoDelayBufferSize, audioProfile, freeCallNumbers, featureBits, rejoinPause, sendReceivedDelta,
				masterNode, statsPublishInterval, minimumCreditBalance, mainCreditExpiryDate, giftCreditBalance,
				giftCreditExpiryDate, restrictedGPSZones, nodeId, transientSegments, sMSBundleRemaining,
				sMSBundleExpiryDate, Control_Packet_Frequency, Quality_Switch_Threshold, nodeID, currentCentralGEDate,
				VideoRecordingTimeLimit, testRecordingTime, NotarisationCost, simLinkingState, balanceInMinutes, voxBonus);

		// Joins the fields back with ';'. For an array that came from split(";") this reproduces
		// the record, minus any trailing empty fields that split drops, so a later null-argument
		// load reparses the same data.
		StringBuilder stats=new StringBuilder();
		for (int i=0; i<vars.length; i++) {
			stats.append(vars[i]);
			if (i!=vars.length-1) {
				stats.append(";");
			}
		}

		// Reached only when every parse above succeeded, so a record that fails to parse is never
		// saved.
		Session.updateLatestUserInfo(stats.toString());
	}

	/**
	 * Store the product ids in their respective setting values.
	 * Comma-separated.
	 */
	private void storeProductLists(String productList){

		// Each entry is sorted by a case-sensitive prefix into one of three comma-joined setting
		// lists.
		String[] products = productList.split(",");
		String cashUProducts = "", ecoCashProducts = "", googlePlayProducts = "";

		// Only a string made entirely of commas, such as ",,", gives an empty array. An empty
		// string gives one empty entry, which ends up as an empty third list after trimming.
		if(0 == products.length){
			return;
		}

		// An entry goes to the first prefix it matches; anything matching neither prefix goes to
		// the third list.
		for(int i = 0; i < products.length; i++){

			if( products[i].startsWith("EcoCash") ){

				ecoCashProducts += products[i] + ",";
			}else if(products[i].startsWith("CashU")){

				cashUProducts += products[i] + ",";
			}else{

				googlePlayProducts += products[i] + ",";
			}
		}

		//trim trailing comma
		if(ecoCashProducts.length() > 0){
			ecoCashProducts = ecoCashProducts.substring(0, ecoCashProducts.length() - 1);
		}
		if(cashUProducts.length() > 0){
			cashUProducts = cashUProducts.substring(0, cashUProducts.length() - 1);
		} 
		if(googlePlayProducts.length() > 0){
			googlePlayProducts = googlePlayProducts.substring(0, googlePlayProducts.length() - 1);
		}


		// All three settings are written on every call, so a category that is absent from the list
		// is cleared to an empty string.
		UserSettingsStore.setString(SettingKey.EcoCashProducts, ecoCashProducts);
		UserSettingsStore.setString(SettingKey.CashuProducts, cashUProducts);
		UserSettingsStore.setString(SettingKey.GoogleItemIDs, googlePlayProducts);
	}

	/**Parses the given didList received from the server and stores it.
	 * 
	 * @param didList - the comma-separated list of virtual sim dids as received from the server.
	 * @return whether the given list is valid.
	 */
	private boolean storeDidList(String didList){

		boolean isValid = false;

		// With no list, the record's userCid becomes UserCID and the method reports the list as
		// invalid.
		if(didList.length() <= 0){
			UserSettingsStore.setLong(SettingKey.UserCID, userCid);
			return isValid;
		}

		String[] dids = didList.split(",");

		// A non-empty list made only of commas splits to nothing and takes the else branch, which
		// writes userCid.
		if( dids.length > 0){

			isValid = true;

			// The stored UserCID is compared as text and case-insensitively with each entry; a
			// stored 0 becomes "0", which matches no real DID.
			String clientDID = String.valueOf( UserSettingsStore.getLong(SettingKey.UserCID) );

			boolean validateServerDID = true;
			// Only non-empty entries are saved, as a JSON array, which getVirtualSimPrefixes reads
			// back.
			JSONArray array = new org.json.JSONArray();
			for (String did : dids) {

				//client did matches one of the dids
				if(clientDID.equalsIgnoreCase(did)){ 

					validateServerDID = false; //don't change
				}

				//skip adding empty elements
				if(did.equalsIgnoreCase("")){

					continue;
				}

				array.put(did); 
			}

			//persist server did list values
			UserSettingsStore.setString(SettingKey.UserDIDList, array.toString());

			//persist first of the dids if current user did is not set or is not included in the did list
			if(validateServerDID || 
					UserSettingsStore.getLong(SettingKey.UserCID) == 0){

				try{

					// If the first entry is empty or not a number, as in ",777", the error is
					// logged, UserCID is left unchanged, and the method still returns true.
					long firstDid = Long.valueOf(dids[0]);
					UserSettingsStore.setLong(SettingKey.UserCID, firstDid);

				}catch(NumberFormatException nfx){

					// Invalid long
					Session.logError(TAG, "Invalid long in DID list.");
				}
			}
		} else {
			UserSettingsStore.setLong(SettingKey.UserCID, userCid);
		}

		return isValid;
	}

	/**
	 * Static, so it reads the stored UserDIDList JSON without needing an account instance. Missing
	 * or empty text yields an empty list; a parse error is logged and returns whatever entries
	 * were collected before the failure.
	 */
	public static List<String> getVirtualSimPrefixes(){

		List<String> prefixes = new ArrayList<String>();

		try{

			String didListJson = UserSettingsStore.getString(SettingKey.UserDIDList);

			if(didListJson == null || didListJson.equalsIgnoreCase("")){

				return prefixes;
			}				

			JSONArray virtualSimPrefixes = new JSONArray(didListJson);

			for(int i = 0; i < virtualSimPrefixes.length(); i++){

				prefixes.add(virtualSimPrefixes.getString(i));
			}

		}catch(Exception ex){

			Session.logError(TAG, "Invalid Virtual SIM Prefixes.");
		}


		return prefixes;		
	}

	public static int getVirtualSimPrefixCount(){

		// Parses the stored JSON again on every call.
		return getVirtualSimPrefixes().size();
	}

	public float getDataCoefOffline() {
		return dataCoefOffline;
	}

	/**
	 * Prices the bytes, adds them to usage, and subtracts the cost. The full cost is returned even
	 * when decreaseCredit clamps the balance at zero.
	 */
	protected float chargeData(long totalBytes, CommunicationType minUnitsType, UpdateMode dataCoefType) {
		float cost = computeDataCost(totalBytes, minUnitsType, dataCoefType);
		usage += totalBytes;
		decreaseCredit(cost);
		return cost;
	}

	public float chargeDataEvent(TcpConnection connection, CommunicationType minUnitsType, UpdateMode dataCoefType) {
		return chargeData(connection.getTotalSize(), minUnitsType, dataCoefType);
	}

	/**
	 * Reads pairs shaped "network:coef|network:coef" and returns the coefficient of the first pair
	 * whose network equals the signed byte, or -1 when none matches or the text is blank. For
	 * example, "1:5|2:8" with network 2 gives 8. A malformed pair throws.
	 */
	public int lookupPairValue(String pairValues, byte network) {
		if(StringUtils.isNotBlank(pairValues)){
			String[] pairs = pairValues.split("\\|");
			if (StringUtils.isNotBlank(pairValues)) {
				for (int i = 0; i < pairs.length; i++) {
					int pairNetwork = Integer.parseInt(pairs[i].split(":")[0]);
					int coef = Integer.parseInt(pairs[i].split(":")[1]);
					if (pairNetwork == network) {
						return coef;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Writes every value passed in to UserSettingsStore, substituting defaults or skipping the
	 * write for out-of-range inputs. It also settles UserCID from the DID list and expands
	 * featureBits into one boolean setting per bit.
	 */
	protected void applySettings(
			// Settings
			byte makeVideoCalls, 
			int maxUploadMessageBytes,
			byte enableTracking,
			int trackingUpdateFrequency,
			int callQualityLow,
			int callQualityAverage,
			int callQualityHigh,
			String didList, 
			boolean echoCancel, 
			int echoTailLength, 
			int echoDelayBufferSize, 
			int audioProfile,
			String freeCallNumbers,
			long featureBits, 
			int rejoinPause, 
			int sendReceivedDelta, 
			long masterNode, 
			int statsPublishInterval,
			int minimumCreditBalance, 
			String mainCreditExpiryDate, 
			String giftCreditBalance,
            String giftCreditExpiryDate, 
            String restrictedGPSZones,             
            long nodeId,               
            String transientSegments, 
            String sMSBundleRemaining,
            String sMSBundleExpiryDate,
            int Control_Packet_Frequency, 
            float Quality_Switch_Threshold,             
            int nodeID, 
            String currentCentralGEDate,
            int VideoRecordingTimeLimit,
            String TestRecordingTime, 
            int NotarisationCost,            		
			 LinkState simLinkingState, 
            String balanceInMinutes, 
            String voxBonus
			) {

		boolean usesGlobalPhoneCredit = makeVideoCalls != 0;
		UserSettingsStore.setBoolean(SettingKey.UsesGlobalPhoneCredit, usesGlobalPhoneCredit);

		// Zero or negative means unset and is replaced with 512 × 1024 = 524288 bytes.
		if (maxUploadMessageBytes <= 0) {
			maxUploadMessageBytes = 512 * 1024;
		}
		UserSettingsStore.setInt(SettingKey.MaxUploadMessageBytes, maxUploadMessageBytes);

		boolean trackingAllowed = enableTracking != 0;

		// A refusal forces EnableTracking off; when tracking is allowed, EnableTracking keeps
		// whatever value is already stored.
		if (!trackingAllowed) {
			UserSettingsStore.setBoolean(SettingKey.EnableTracking, false);
		}

		UserSettingsStore.setBoolean(SettingKey.TrackingAllowed, trackingAllowed);

		// A non-positive interval is stored as 100.
		if (trackingUpdateFrequency <= 0) {
			UserSettingsStore.setInt(SettingKey.TrackingUpdateInterval, 100);
		} else {
			UserSettingsStore.setInt(SettingKey.TrackingUpdateInterval, trackingUpdateFrequency);
		}

		UserSettingsStore.setInt(SettingKey.CallQuality1, callQualityLow);
		UserSettingsStore.setInt(SettingKey.CallQuality2, callQualityAverage);
		UserSettingsStore.setInt(SettingKey.CallQuality3, callQualityHigh);

		// Settles UserCID. For example, with ",777" storeDidList fails to parse the empty first
		// entry but returns true, so UserCID is still 0 and the loop below stores 777.
		try {
			if(!storeDidList(didList)){

				UserSettingsStore.setLong(SettingKey.UserCID, UserSettingsStore.getLong(SettingKey.UserCID));
			}else if(StringUtils.isEmpty(didList)) {
				UserSettingsStore.setLong(SettingKey.UserCID, UserSettingsStore.getLong(SettingKey.UserExt));
			}else if (didList.length()>0 && UserSettingsStore.getLong(SettingKey.UserCID)==0) {
				String[] parts = didList.split(",");
				boolean foundDid = false;
				for (int i=0; i<parts.length; i++) {
					if (StringUtils.isNotEmpty(parts[i])) {
						UserSettingsStore.setLong(SettingKey.UserCID, Long.parseLong(parts[i]));
						foundDid = true;
						break;
					}
				}
				if (!foundDid) {
					UserSettingsStore.setLong(SettingKey.UserCID, UserSettingsStore.getLong(SettingKey.UserExt));
				}
			}
		} catch (Exception e) {

			Session.logError(TAG, "Error while parsing did list: "+didList);
			UserSettingsStore.setLong(SettingKey.UserCID, UserSettingsStore.getLong(SettingKey.UserExt));
		}

		UserSettingsStore.setBoolean(SettingKey.EchoCancel, echoCancel);
		UserSettingsStore.setInt(SettingKey.EchoTailLength, echoTailLength);
		UserSettingsStore.setInt(SettingKey.EchoDelayBufferSize, echoDelayBufferSize);
		UserSettingsStore.setInt(SettingKey.AudioProfile, audioProfile);
		if(StringUtils.isBlank(freeCallNumbers)) {
			UserSettingsStore.setString(SettingKey.FreeCallNumbers,"");
		} else {
			UserSettingsStore.setString(SettingKey.FreeCallNumbers, freeCallNumbers);
		}
		// Bit n of featureBits, for n from 0 to 41, controls one setting; higher bits are ignored
		// and every flag is rewritten on each call. For example, 5 (binary 101) turns on only
		// AllowSurfing and AllowInAppPurchases.
		UserSettingsStore.setBoolean(SettingKey.AllowSurfing, (powerOfTwo(0) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowCallRejoining, (powerOfTwo(1) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowInAppPurchases, (powerOfTwo(2) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowVoicemailBoxFeature, (powerOfTwo(3) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.VoicemailBoxFeatureEnabled, (powerOfTwo(4) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowCustomProgressMedia, (powerOfTwo(5) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AppSupportsCustomProgressMedia, (powerOfTwo(6) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.GatherStatistics, (powerOfTwo(7) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowVoucherTopUp, (powerOfTwo(8) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowDailyAdvert, (powerOfTwo(9) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowFailover, (powerOfTwo(10) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.PushNotificationsEnabled, (powerOfTwo(11) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.ConferencingEnabled, (powerOfTwo(12) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.RecordingEnabled, (powerOfTwo(13) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.InvitesAllowed, (powerOfTwo(14) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.MemberGetMemberEnabled, (powerOfTwo(15) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.SupressDisplayOfSponsoredCalls, (powerOfTwo(16) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.ShowBundles, (powerOfTwo(17) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowClientJoinConference, (powerOfTwo(18) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowTransientMessaging, (powerOfTwo(19) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowSecureMessaging, (powerOfTwo(20) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowAutomaticQualitySwitching, (powerOfTwo(21) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowSelfDestructMessaging, (powerOfTwo(22) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowSecureCalls, (powerOfTwo(23) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowVideoCalls, (powerOfTwo(24) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowHdVideoCalls, (powerOfTwo(25) & featureBits) > 0);

		UserSettingsStore.setBoolean(SettingKey.AllowEcoCashTopUp, (powerOfTwo(26) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowCashUTopUp, (powerOfTwo(27) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowHighBandwidthContent, (powerOfTwo(28) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowMidCallSecurity, (powerOfTwo(29) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowCallTransfer, (powerOfTwo(30) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowCallTransferLine, (powerOfTwo(31) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.ShowGoogleAds, (powerOfTwo(32) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.AllowCustomerTopUp, (powerOfTwo(33) & featureBits) > 0);

		UserSettingsStore.setBoolean(SettingKey.IsLocalModeMessaging, (powerOfTwo(34) & featureBits) > 0);
		UserSettingsStore.setBoolean(SettingKey.IsWebClientEnabled, (powerOfTwo(35) & featureBits) > 0); 
		UserSettingsStore.setBoolean(SettingKey.AllowCtcTopups, (powerOfTwo(36) & featureBits) >0);
		UserSettingsStore.setBoolean(SettingKey.AllowGSMTransfers, (powerOfTwo(37) & featureBits) >0);
		UserSettingsStore.setBoolean(SettingKey.AllowNotarisation, (powerOfTwo(38) & featureBits) >0);
		UserSettingsStore.setBoolean(SettingKey.AllowSimLinking, (powerOfTwo(39) & featureBits) >0);
		UserSettingsStore.setBoolean(SettingKey.AllowMynerPayout, (powerOfTwo(40) & featureBits) >0);

		UserSettingsStore.setBoolean(SettingKey.AllowTalkethVoucherTopUp, (powerOfTwo(41) & featureBits) >0);

		// A non-positive pause leaves the stored RejoinPause unchanged.
		if (rejoinPause > 0) {
			UserSettingsStore.setInt(SettingKey.RejoinPause, rejoinPause);
		}

		// Send/received delta in conversations is fixed at one minute
		UserSettingsStore.setInt(SettingKey.SendReceivedDelta, 1 * 60 * 1000);

		UserSettingsStore.setLong(SettingKey.MasterNode, masterNode);
		UserSettingsStore.setInt(SettingKey.StatisticsPublishingInterval, statsPublishInterval);
		UserSettingsStore.setInt(SettingKey.MinimumCreditBalance, minimumCreditBalance);
		UserSettingsStore.setString(SettingKey.MainCreditExpiryDate, mainCreditExpiryDate);
		UserSettingsStore.setString(SettingKey.GiftCreditBalance, giftCreditBalance);
		UserSettingsStore.setString(SettingKey.GiftCreditExpiryDate, giftCreditExpiryDate);
		UserSettingsStore.setString(SettingKey.RestrictedGPSZones, restrictedGPSZones);		
		UserSettingsStore.setLong(SettingKey.NodeID, nodeId);		
		UserSettingsStore.setString(SettingKey.TransientSegments, transientSegments);
		UserSettingsStore.setString(SettingKey.SMSBundleRemaining, sMSBundleRemaining);
		UserSettingsStore.setString(SettingKey.SMSBundleExpiryDate, sMSBundleExpiryDate);		
		UserSettingsStore.setInt(SettingKey.Control_Packet_Frequency, Control_Packet_Frequency);
		// The fraction is dropped by the cast, so 2.9 is stored as 2.
		UserSettingsStore.setInt(SettingKey.Quality_Switch_Threshold, (int)Quality_Switch_Threshold);		
		UserSettingsStore.setString(SettingKey.CurrentCentralGeDate, currentCentralGEDate);	
		// Zero means not sent and leaves the stored limit as it is.
		if(VideoRecordingTimeLimit != 0) {
			UserSettingsStore.setInt(SettingKey.VideoRecordingTimeLimit, VideoRecordingTimeLimit);
		}

		UserSettingsStore.setInt(SettingKey.NotarisationCost, NotarisationCost);	
		// Stored as its text code; the loader passes LinkState.None when the field is absent.
		UserSettingsStore.setString(SettingKey.SimLinkingState, simLinkingState.getCode());
		UserSettingsStore.setString(SettingKey.BalanceInMinutes, balanceInMinutes);	
		UserSettingsStore.setString(SettingKey.VoxBonus, voxBonus);	

	}

	public void setDataCoef(float dataCoef) {
		this.dataCoef = dataCoef;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFreeCallNumbers(String freeCallNumbers){
		this.freeCallNumbers = freeCallNumbers;
	}

	public float getMinUnitsOffline() {
		return minUnitsOffline;
	}

	/**
	 * Cost is bytes × coefficient ÷ 1048576, raised to the minimum when it falls below it. For
	 * example, 3145728 bytes at coefficient 2 costs 6.0, but 10.0 if the minimum is 10. TCP
	 * traffic with a zero minimum and a positive coefficient costs 0.
	 */
	protected float computeDataCost(long totalBytes, CommunicationType minUnitsType, UpdateMode dataCoefType) {
		float minUnits = dataCoefType == UpdateMode.RealTime ? this.minUnits : this.minUnitsOffline;
		float dataCoef = dataCoefType == UpdateMode.RealTime ? this.dataCoef : this.dataCoefOffline;

		float cost;
		if (minUnits == 0 && dataCoef > 0 && minUnitsType == CommunicationType.Tcp) {
			cost = 0f;
			Session.logError(TAG, "GetDataCost: minUnits==0 && dataCoef>0 && minUnitsType==MinUnitsType.Tcp --- Cost "+cost);
		} else {
			Session.logError(TAG, "GetDataCost: bytes:"+totalBytes+", dataCoef: " + dataCoef + ", minUnits: " + minUnits + ", minUnitsType:"+minUnitsType+", dataCoefType:"+dataCoefType);
			cost = (totalBytes * dataCoef) / (1024 * 1024);
			if (cost < minUnits) {
				cost = minUnits;
			}
		}
		return cost;
	}

	/**
	 * The check reads billingEnabled on the shared CallSignaling.userAccount rather than on this
	 * instance; 0 is returned without charging when it is off.
	 */
	public float chargeDataIfEnabled(TcpConnection connection, CommunicationType minUnitsType, UpdateMode dataCoefType) {
		float amount = 0f;
		if (CallSignaling.userAccount.billingEnabled) {
			amount = chargeDataEvent(connection, minUnitsType, dataCoefType);

		}
		return amount;
	}

	/**
	 * Returns 2 raised to the exponent by repeated doubling. For example, 3 starts at 2 and
	 * doubles for 2 and 3, giving 8; 0 gives 1.
	 */
	public long powerOfTwo(int exponent) {
		long pow = 1;
		if (exponent == 0 ) {
			pow = 1;
		} else if (exponent == 1 ) {
			pow = 2;
		} else {
			pow = 2;
			for(long usr = 2; usr <= exponent; usr++)
			{
				pow *= 2;
			}
		}
		return pow;
	}

	public void setMinUnits(float minUnits) {
		this.minUnits = minUnits;
	}

	public void setExpiryDate(String expiryDate){
		this.expiryDate = expiryDate;
	}

	public float getMinUnits() {
		return minUnits;
	}

	/**
	 * Never exhausted without credit billing or for a zero amount. Otherwise the check is whether
	 * the remainder falls below 0.00000001; for example, balance 5 with amount 5 leaves 0, so it
	 * returns true.
	 */
	public boolean isBalanceExhaustedBy(float amount) {
		// if credit billing is not enabled return false!
		if(!creditEnabled){
			return false;
		}

		if (amount != 0.0 && (balance - amount < 0.00000001f)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAllowed(int flag) {
		// Permits every flag while restrictions is null; otherwise the answer depends on the
		// flag's bit.
		return restrictions == null || restrictions.isBitSet(flag);
	}

	public String getFreeCallNumbers() {
		return freeCallNumbers;
	}

	/**
	 * Takes hundredths, stores them divided by 100, and stores zero or less as 0. When
	 * Session.canBill() is false an increase is dropped: with 3.00 stored, 500 (5.00) is ignored
	 * but 200 (2.00) is accepted.
	 */
	public void setBalance(float balance) {

		Session.logError("Current balance: ", "" + this.balance);
		Session.logError("New Balance", "" + balance);

		if( !Session.canBill() && balance / 100 > this.balance){

			Session.logError("SetBalance", "Received balance ignored!");

		}else{

			synchronized(LOCK){
				this.balance = balance <= 0 ? 0 : balance / 100;
			}	
		}
	}

	public String getExpiryDate(){
		return expiryDate;
	}

	/**
	 * Subtracts the actual cost minus getMinUnits(). If the cost is below the minimum, the
	 * negative difference is added back; for example, cost 3 with minimum 5 raises the balance by
	 * 2.
	 */
	public void adjustBalance(float actualCallCost) {
		decreaseCredit(actualCallCost - getMinUnits());
	}

	/**
	 * Credit is off only for type 1 with planId below 1, and all five billing and display flags
	 * follow it. For example, type 1 with plan 0 turns them all off. It also recreates
	 * restrictions and hashKey each time.
	 */
	protected void applyDerivedState() {
		thresholdReached = thresholdValue > -1;
		Session.scaleLevel = sessionValues[0];
		Session.pitchLevel = sessionValues[1];
		Session.rateLevel = sessionValues[2];
		sessionValid = sessionValues[0] > 0 && sessionValues[1] > 0 && sessionValues[2] > 0;
		restrictions = new BitFlags(this, limit);
		hashKey = CallUtils.bytesToLong(keyBytes);
		creditEnabled = !(type == 1 && planId < 1);
		billingEnabled = creditEnabled;
		prepaid = creditEnabled;
		showCharges = creditEnabled;
		showUnits = creditEnabled;
		creditTransferSupported = creditEnabled;
	}

	/**
	 * Only positive amounts count as billable actions; a negative amount raises the balance. The
	 * result is clamped at 0 under LOCK.
	 */
	public void decreaseCredit(float amount) {
		if (amount > 0) {
			Session.markBillableAction();
		}

		synchronized(LOCK){
			balance -= amount;
			if (balance <= 0) {
				balance = 0;
			}
		}

		Session.logError("DecreaseCredit", "Amount: " + amount);
		Session.logError("DecreaseCredit", "Balance: " + balance);
	}

	public int getType() {
		return type;
	}

	public long getUserExt(){
		return UserSettingsStore.getLong(SettingKey.UserExt);
	}

	public int getTotalFreeUnits() {
		return freeUnits + bonusUnits + reserveUnits;
	}

	public boolean isUnlimited() {
		return false;

	}

	/**
	 * Balances above 100000 display as the capped value with a trailing ">"; otherwise two
	 * decimals are shown, so 1234.5 becomes "1,234.50" in a locale that groups with commas.
	 */
	public String getBalanceText() {

		synchronized(LOCK){
			String str;
			if (balance > 100000) {
				str = wholeFormat.format(100000) + ">";
			} else {
				str = balanceFormat.format(balance);
			}
			return str;
		}
	}

	public float getBalance() {
		synchronized(LOCK){
			return balance;
		}
	}

	public int getMaxCalls() {
		return maxCalls;
	}

	public int getMaxSessions() {
		return maxSessions;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	/**
	 * True only when all three Session levels are exactly 0.
	 */
	public boolean hasNoSessionCharges() {
		return (Session.volumeLevel == 0 && Session.brightnessLevel == 0 && Session.zoomLevel == 0);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRegistrationStatus() {
		return status;
	}

	public void incrementActionCounter(int status) {
		actionCounter++;
		setStatus(status);
	}

	public int getActionCounter() {
		return actionCounter;
	}

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	/** Tags the files this account saves with its extension. */
	public String getFileTag() {
		// Reads UserExt from the store on each call, so it yields the same text as getAccountId.
		return String.valueOf(getUserExt());
	}

	public String getAccountId() {
		return String.valueOf(getUserExt());
	}

	public boolean isCreditPlan() {
		return creditEnabled;
	}

	public boolean isPostpaid() {
		// prepaid mirrors creditEnabled, so an account without credit billing reports postpaid.
		return !prepaid;
	}

	public int getFirstInterval() {
		return firstInterval;
	}

	public int getSecondInterval() {
		return secondInterval;
	}

	public long getUsage() {
		return usage;
	}

	public long getLimit() {
		return limit;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	/** Balance as sent by the node, in cents, as text. */
	public void setBalance(String balance) {
		// Non-numeric text makes Float.parseFloat throw; valid text goes through the same
		// hundredths conversion and canBill guard.
		setBalance(Float.parseFloat(balance));
	}

	/** Sets the balance already in whole units. */
	public void setCredit(float credit) {
		// Unlike setBalance, this applies no division and no canBill check; it only clamps
		// non-positive values to 0.
		synchronized(LOCK){
			balance = credit <= 0 ? 0 : credit;
		}
	}

}
