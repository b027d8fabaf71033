/*
 * Runs auto-provisioning as a REST task. buildRequestBody sends one JSON object with the phone
 * number, country code, stored PIN, download token and device info. The reply array goes through
 * parseArray, which passes each element to parseObject. On a "Success" element, applyProvisioning
 * resolves the server hosts, writes the terminal settings to UserSettingsStore, sets activation
 * mode, refreshes registration and marks the device configured. The resulting code (200, -1 or -2)
 * reaches dismissResult through onPostExecute, which either stores country and area codes and
 * starts contact and group checks, or shows an error dialog.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.SharedStrings;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoProvisionTask extends RestfulTask {
	
	/**
	 * Static, so the last server Message read by any instance is shared by all instances and
	 * persists between tasks.
	 */
	protected static String statusMessage = Strings.defaultStatusMessage;
	protected String phoneNumber;
	protected String countryCode;
	private final String logTag3=AutoProvisionTask.class.getName();

	
	/**
	 * Evaluated once at class initialization, so MainActivity.getInstance() must already return an
	 * instance the first time this class is loaded.
	 */
	protected static final String migrationTitle = MainActivity.getInstance().getResources().getString(StringResourceIds.migration_page);
	
	public AutoProvisionTask(Activity activity, String countryCode, String phoneNumber) {
		super(activity, migrationTitle, "", true);
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Returns 200 when every setting was written, or -2 when a NumberFormatException escapes; any
	 * other IllegalArgumentException also leaves -2. parseObject does not use this value, so its
	 * own code stays 200 on success.
	 */
	protected int applyProvisioning(long nodeId, int deviceId, long userExt, long userPin,
			int creditBalance, String terminalId, long billingId, long secKey1, long secKey2,
			long secKey3, int basePort, String cordX, String cordY, boolean usesGlobalCredit, long phoneNumber) {

		int result = -2;

		try {

			// Both hosts are resolved before any setting is written, so they can be persisted
			// further down under ServerIP and ServerIPFailover; the failover lookup uses the
			// stored AllowFailover flag.
			CallSignaling.serverHost = HostResolver.getNodeAddress(nodeId);

			boolean allowFailover = UserSettingsStore.getBoolean(SettingKey.AllowFailover);

			CallSignaling.backupHost = HostResolver.resolveNodeAddress(nodeId, allowFailover, SharedStrings.value);

			UserSettingsStore.setLong(SettingKey.NodeID, nodeId);
			UserSettingsStore.setInt(SettingKey.DeviceID, deviceId);
			UserSettingsStore.setLong(SettingKey.UserExt, userExt);
			UserSettingsStore.setLong(SettingKey.UserPIN, userPin);
			UserSettingsStore.setString(SettingKey.TerminalID, terminalId);
			UserSettingsStore.setLong(SettingKey.BillingID, billingId);
			UserSettingsStore.setLong(SettingKey.TerminalPin1, secKey1);
			UserSettingsStore.setLong(SettingKey.TerminalPin2, secKey2);
			UserSettingsStore.setLong(SettingKey.TerminalPin3, secKey3);
			UserSettingsStore.getBoolean(SettingKey.IsV2);
			UserSettingsStore.setBoolean(SettingKey.IsV2, true);
			UserSettingsStore.setLong(SettingKey.UserCID, 0l);
			UserSettingsStore.setString(SettingKey.UserDIDList, "");
			UserSettingsStore.setBoolean(SettingKey.CaptureSMS, true);
			UserSettingsStore.setBoolean(SettingKey.ShowMessagePreview, true);
			UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeen, true);
			UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeenSet, true);
			UserSettingsStore.setInt(SettingKey.RejoinPause, 2);
			UserSettingsStore.setInt(SettingKey.SendReceivedDelta, 60000);
			UserSettingsStore.setBoolean(SettingKey.UsesGlobalPhoneCredit, usesGlobalCredit);
			UserSettingsStore.setLong(SettingKey.PhoneNumber, phoneNumber);
			
			UserSettingsStore.setString(SettingKey.ServerIP, CallSignaling.serverHost);
			UserSettingsStore.setString(SettingKey.ServerIPFailover, CallSignaling.backupHost);
			
			// Disable the WebClient
			UserSettingsStore.setBoolean(SettingKey.IsWebClientEnabled, false);

			// process the base port, default to hard-coded number when none is given
			if (basePort > 0)
			{				
				try
				{	
					UserSettingsStore.setInt(SettingKey.BasePort, basePort);
				}
				catch (NumberFormatException e)
				{
					Session.logError(logTag3, "Base Port was not an integer",e);
					UserSettingsStore.setInt(SettingKey.BasePort, 3000);
				}
			} else
			{
				UserSettingsStore.setInt(SettingKey.BasePort, 3010);
			}
			
			// A null coordinate leaves the stored value untouched. A string that fails to parse,
			// such as "n/a", stores 0, while "51.5" stores 51.5f. CordX is kept as latitude and
			// CordY as longitude.
			if(cordX != null)
			{
				try {
					float fCordX = Float.parseFloat(cordX);
					UserSettingsStore.setFloat(SettingKey.GPSLatitude, fCordX);
				} catch (NumberFormatException e1) {
					UserSettingsStore.setFloat(SettingKey.GPSLatitude, 0);				
				}
			}
			if(cordY != null)
			{
				try {
					float fCordY = Float.parseFloat(cordY);
					UserSettingsStore.setFloat(SettingKey.GPSLongitude, fCordY);
				} catch (NumberFormatException e1) {
					UserSettingsStore.setFloat(SettingKey.GPSLongitude, 0);
				}
			}

			// The registration mode is set before MainActivity.refreshRegistration, and
			// markConfigured comes last, closing the register screen only after all settings are
			// saved.
			RegistrationTask.setRegistrationMode(ActionType.Activation);

			MainActivity.refreshRegistration();

			markConfigured();
			
			result = 200;

		} catch (NumberFormatException e) {
			Session.logError(logTag3, "Invalid parameter format. Auto-provision failed.");
			result = -2;
		} catch (IllegalArgumentException e) {
			
		}
		
		return result;
			
	}

	@Override
	protected int parseArray(JSONArray jsonArray) {
		// Element codes combine so that the last non-200 one wins: codes 200, -1, -2 give -2, and
		// an empty array gives 200. A JSONException is rethrown unchecked rather than turned into
		// a code.
		int responseCode = 200;
		try{
			JSONObject jsonObject = null;

			HashMap<String, String> lineDetail = null;

			// Each element is handed to parseObject, and only the status message from the last
			// element survives; the overall code is 200 unless an element returns another code.
			for (int i = 0; i < jsonArray.length(); i++) {
				lineDetail = new HashMap<String, String>();
				jsonObject = jsonArray.getJSONObject(i);
				int elementCode = parseObject(jsonObject);
				if (elementCode != 200) {
					responseCode = elementCode;
				}
			}
		} catch (JSONException e) {
			throw rethrowUnchecked(e);
		}

		return responseCode;
	}


	@Override
	protected int parseObject(JSONObject jsonObject) {
		// A "Success" result, in any letter case, reads every terminal field, and a missing or
		// wrongly typed key throws a JSONException that is rethrown unchecked. Any other result
		// gives -1 when a status message is available for the dialog, or -2 when statusMessage is
		// null, which makes dismissResult show the generic server error.
		int responseCode = 200;
		try{
			String result = (String) jsonObject.get("Result");

			// Message is optional: a missing key or a non-string value is logged, and
			// statusMessage keeps whatever it held before.
			try
			{
				statusMessage = (String) jsonObject.get("Message");
			}
			catch(Exception e)
			{
				Session.logError(logTag3, "Null message",e);
			}

			if (result.equalsIgnoreCase("Success")) {

				// GET THE TERMINAL SETTINGS

				long phoneNumber = jsonObject.getLong("Cli");
				long userPin = jsonObject.getLong("Pin");
				int creditBalance = jsonObject.getInt("CreditBalance");
				String terminalId = jsonObject.getString("TerminalId");
				long billingId = jsonObject.getLong("BillingId");

				long secKey1 = jsonObject.getLong("SecKey1");

				long secKey2 = jsonObject.getLong("SecKey2");

				long secKey3 = jsonObject.getLong("SecKey3");

				int nodeId = jsonObject.getInt("NodeId");

				int deviceId = jsonObject.getInt("DeviceId");

				String cordX = jsonObject.getString("CordX");
				String cordY = jsonObject.getString("CordY");
				boolean usesGlobalCredit = jsonObject.getBoolean("GPC");

				int basePort = jsonObject.getInt("NodeBasePort");

				long thePhoneNumber = jsonObject.getLong("PhoneNumber");
				applyProvisioning(nodeId, deviceId, phoneNumber, userPin, creditBalance, terminalId, billingId, secKey1, secKey2, 
						secKey3, basePort, cordX, cordY, usesGlobalCredit, thePhoneNumber);

			} else {
				if (statusMessage == null) {
					responseCode = -2;
				} else {
					responseCode = -1;
				}
			}
		} catch (JSONException e) {
			throw rethrowUnchecked(e);
		}

		return responseCode;
	}


	@Override
	protected void dismissResult(Integer statusCode) {
		// The superclass handler runs first. After that, 200 saves locale data and starts
		// background checks, -2 shows serverErrorText, and any other code shows the server's
		// statusMessage. Dialogs are skipped when the activity is null or finishing.
		super.dismissResult(statusCode);

		if (statusCode == 200) {
			// countryCode must be a decimal string here, because parseInt throws otherwise. For
			// country code 1, the first three digits of phoneNumber become the area code, so
			// "3055550100" stores 305; phoneNumber then needs at least three characters.
			if (StringUtils.isNotEmpty(countryCode) && StringUtils.isNotEmpty(phoneNumber)) {
				int countryCodeIntValue = Integer.parseInt(countryCode);
				UserSettingsStore.setInt(SettingKey.CountryCode, countryCodeIntValue);
				
				if (countryCodeIntValue == 1) {
					int areaCode = Integer.parseInt(phoneNumber.substring(0, 3));
					UserSettingsStore.setInt(SettingKey.AreaCode, areaCode);
				}
			}

			// Contacts are checked only when the user has not opted out with NeverUploadContacts;
			// group memberships are checked either way.
			boolean neverUploadContacts = UserSettingsStore.getBoolean(SettingKey.NeverUploadContacts);
			
			if (!neverUploadContacts) {
				ContactsCheckerTask contactsCheckerTask = new ContactsCheckerTask(MainActivity.instance, false, false, null);
				
				contactsCheckerTask.executeSafely(new String[0]);
			}
			
			new GroupMembershipsCheckerTask(MainActivity.instance, false).checkGroupMemberships(new String[0]);
		} else if (statusCode == -2) {
			if ((activity != null) && !activity.isFinishing()) {
				MessageDialog messageDialog = new MessageDialog(activity, "", serverErrorText);
				messageDialog.show();
			}
		} else {
			if ((activity != null) && !activity.isFinishing()) {
				MessageDialog messageDialog = new MessageDialog(activity, "", statusMessage);
				messageDialog.show();
			}
		}
	}

		
	@Override
	protected JSONArray buildRequestBody() throws JSONException {
		// Builds a one-element array. telNo stays 0 when phoneNumber is not a valid long, so
		// "12ab" is sent as PhoneNumber "0". PhoneNumber and UserPin are sent as strings, while
		// DownloadToken and TerminalType are sent as numbers.
		long telNo = 0;
		JSONArray jsonArray = null;

		int downloadToken = UserSettingsStore.getInt(SettingKey.DownloadToken);
		String deviceInfo = NodeProtocol.getDeviceInfo();
		long userPin = UserSettingsStore.getLong(SettingKey.UserPIN);
		
		try {
			telNo = Long.valueOf(phoneNumber);
		} catch (NumberFormatException e) {
			Session.logError(logTag3, "Invalid long for JSON param");
		}

		JSONObject desJSONObject = new JSONObject();

		desJSONObject.put("PhoneNumber",String.valueOf(telNo));
		desJSONObject.put("UserPin", String.valueOf(userPin));
		desJSONObject.put("CountryCode", countryCode);
		desJSONObject.put("DownloadToken", downloadToken);
		desJSONObject.put("TerminalType", 0);
		desJSONObject.put("DeviceInfo", deviceInfo);
		desJSONObject.put("BrandName", Session.brandName);

		jsonArray = new JSONArray();
		jsonArray.put(desJSONObject);

		return jsonArray;

	}
	
	/**
	 * Empty here; subclasses can override it, and markConfigured calls it after setting the
	 * configured flags.
	 */
	protected void buildAuthHeader() {

	}

	protected void markConfigured() {
		UserSettingsStore.setBoolean(SettingKey.AlreadyConfigured, true);
		UserSettingsStore.setBoolean(SettingKey.HasEnteredDetails, true);
		buildAuthHeader();
		NewRegisterActivity.closeRegister();
	}

	@Override
	protected void onPostExecute(Object result) {
		dismissResult((Integer) result);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so a checked JSONException leaves
		// parseArray and parseObject without being declared. The method never returns; the
		// callers' throw only marks the branch as ending.
		throw (T) thrown;
	}

}
