/*
 * Activates the device through a REST request and writes the returned provisioning into user
 * settings. buildRequestBody sends the registration code, the combined phone number, the download
 * token, device info and brand. parseArray and parseObject read the reply; a "Success" result is
 * copied into autoProvision. In shrink-wrapped mode, autoProvision runs with fixed defaults, and
 * the registration code is then verified as a PIN on a worker thread. onPostExecute passes the
 * status to dismissResult, which on 200 stores country and area codes and starts contact and group
 * checks, and otherwise shows a dialog. serverMessage is static, so it is shared by every
 * instance.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.SharedStrings;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivationTask extends RestfulTask {
	/**
	 * Shared secure generator used only for the digits of generateRandomId.
	 */
	private static Random random = new SecureRandom();
	/**
	 * Both constants are read once, when the class is first loaded, through
	 * MainActivity.getInstance(), so that instance must already exist by then.
	 */
	protected static final String activatePageTitle = MainActivity.getInstance().getResources().getString(StringResourceIds.activate_page);
	protected static final boolean registerWithDocumentNumber = MainActivity.getInstance().getResources().getBoolean(
			BooleanIds.Preference_Register_With_Document_Number);
	/**
	 * Static, so the last Message read from any response stays in place across tasks and is what
	 * dismissResult shows for statuses other than 200 and -2.
	 */
	protected static String serverMessage = Strings.activationMessage;
	protected String countryCode = "";
	protected String localPhoneNumber = "";
	protected String registrationCode = "";
	private final String logTag8 = DeviceActivationTask.class.getName();

	public DeviceActivationTask(final Activity activity, final String regCode, final String countryCode,
			final String localPhoneNumber) {
		super(activity, activatePageTitle, "", true);
		this.registrationCode = regCode;
		this.countryCode = countryCode;
		this.localPhoneNumber = localPhoneNumber;
	}

	/**
	 * Runs PinVerifyTask on a new single-thread executor and blocks on its future. It returns true
	 * only for the exact reply "Valid". "No Response", any other text, an interruption or an
	 * execution failure all give false.
	 */
	private boolean isPinValid(final String pinStr, final long phoneNumberVal) {
		String response = "";
		final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

		final Callable callable = new PinVerifyTask(this, phoneNumberVal, pinStr);
		final Future future = executor.submit(callable);
		try {
			response = (String) future.get();
			if (response.equals("Valid")) {
				return true;
			}
		} catch (final InterruptedException e) {
			// Restore the interrupt flag.
			Thread.currentThread().interrupt();
		} catch (final ExecutionException e) {
			Session.logError(logTag8, "Exception executing DbAdmin request. ", e);
		}
		return false;
	}

	/**
	 * Submits DocumentSubmitTask in the background and returns true at once, without waiting for
	 * the submission's result.
	 */
	public static boolean submitDocumentId(final String documentId) {
		final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

		final Callable callable = new DocumentSubmitTask(documentId);
		final Future future = executor.submit(callable);

		return true;
	}

	/**
	 * Builds "A" followed by nine random decimal digits, for example "A048213597", ten characters
	 * in all.
	 */
	private String generateRandomId() {
		final StringBuilder sb = new StringBuilder(9);
		for (int i = 0; i < 9; i++) {
			final int DOWNLOADTOKENRADIX = 10;
			sb.append((char) ('0' + random.nextInt(DOWNLOADTOKENRADIX)));
		}
		return "A" + sb.toString();
	}

	/**
	 * Stores node, device, user and key values in settings, then sets registration mode and marks
	 * the device configured. It returns 200 when every step completes, and -2 if a
	 * NumberFormatException or IllegalArgumentException stops it.
	 */
	protected int autoProvision(final long nodeValue, final int deviceValue, final long userExtension,
			final long userCode, final int creditBalanceVal, final String terminalIdVal, final long billingIdVal,
			final long secKey1, final long secKey2, final long secKey3, final int baseport,
			final String passedGPSLatitude, final String passedGPSLongitude, final boolean gpc, final long phoneNumber) {
		boolean isV2;
		int status = -2;
		try {
			// The hosts are resolved before anything is stored and are kept in CallSignaling's
			// static fields, and later in settings, so signaling uses them without reloading.
			CallSignaling.serverHost = HostResolver.getNodeAddress(nodeValue);
			CallSignaling.backupHost = HostResolver.resolveNodeAddress(nodeValue,
					UserSettingsStore.getBoolean(SettingKey.AllowFailover), SharedStrings.value);
			UserSettingsStore.setLong(SettingKey.NodeID, nodeValue);
			UserSettingsStore.setInt(SettingKey.DeviceID, deviceValue);
			UserSettingsStore.setLong(SettingKey.UserExt, userExtension);
			UserSettingsStore.setLong(SettingKey.UserPIN, userCode);
			UserSettingsStore.setString(SettingKey.TerminalID, terminalIdVal);
			UserSettingsStore.setLong(SettingKey.BillingID, billingIdVal);
			UserSettingsStore.setLong(SettingKey.TerminalPin1, secKey1);
			UserSettingsStore.setLong(SettingKey.TerminalPin2, secKey2);
			UserSettingsStore.setLong(SettingKey.TerminalPin3, secKey3);
			isV2 = UserSettingsStore.getBoolean(SettingKey.IsV2);
			isV2 = true;
			UserSettingsStore.setBoolean(SettingKey.IsV2, isV2);
			UserSettingsStore.setLong(SettingKey.UserCID, 0);
			UserSettingsStore.setString(SettingKey.UserDIDList, "");
			UserSettingsStore.setBoolean(SettingKey.CaptureSMS, true);
			UserSettingsStore.setBoolean(SettingKey.ShowMessagePreview, true);
			UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeen, true);
			UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeenSet, true);
			UserSettingsStore.setInt(SettingKey.RejoinPause, 2);
			UserSettingsStore.setInt(SettingKey.SendReceivedDelta, 60000);
			UserSettingsStore.setBoolean(SettingKey.UsesGlobalPhoneCredit, gpc);
			UserSettingsStore.setLong(SettingKey.PhoneNumber, phoneNumber);

			UserSettingsStore.setString(SettingKey.ServerIP, CallSignaling.serverHost);
			UserSettingsStore.setString(SettingKey.ServerIPFailover, CallSignaling.backupHost);
			// The web client is never enabled by activation.
			UserSettingsStore.setBoolean(SettingKey.IsWebClientEnabled, false);

			// A positive port is stored as given; zero or a negative value stores 3010.
			if (baseport > 0) {
				try {
					UserSettingsStore.setInt(SettingKey.BasePort, baseport);
				} catch (final NumberFormatException nfe) {
					Session.logError(logTag8, "Base Port was not an integer", nfe);
					UserSettingsStore.setInt(SettingKey.BasePort, 3000); // default
				}
			} else {
				UserSettingsStore.setInt(SettingKey.BasePort, 3010); // default
			}
			// A null coordinate leaves the stored value unchanged. Text such as "12.5" is stored
			// as 12.5f, and unparsable text stores 0.0f.
			if (passedGPSLatitude != null) {
				try {
					final float GPSLatitude = Float.parseFloat(passedGPSLatitude);
					UserSettingsStore.setFloat(SettingKey.GPSLatitude, GPSLatitude);
				} catch (final NumberFormatException nfe) {
					UserSettingsStore.setFloat(SettingKey.GPSLatitude, 0.0f);
				}
			}
			if (passedGPSLongitude != null) {
				try {
					final float GPSLongitude = Float.parseFloat(passedGPSLongitude);
					UserSettingsStore.setFloat(SettingKey.GPSLongitude, GPSLongitude);
				} catch (final NumberFormatException nfe) {
					UserSettingsStore.setFloat(SettingKey.GPSLongitude, 0.0f);
				}
			}

			// In document mode the background DocumentSubmitTask sets the registration mode and
			// refreshes registration itself; otherwise that is done here directly.
			if (registerWithDocumentNumber) {
				final String documentNumber = UserSettingsStore.getString(SettingKey.DocumentNumber);
				submitDocumentId(documentNumber);
			} else {
				RegistrationTask.setRegistrationMode(ActionType.Activation);
				MainActivity.refreshRegistration();
			}

			// In shrink-wrapped mode the configured flag is left for parseObject to set, and only
			// after the PIN has been verified.
			if (!shrinkWrapped) {
				markConfigured();
			}
			status = 200;
		} catch (final NumberFormatException nfe) {
			Session.logError(logTag8, "Invalid parameter format. Auto-provision failed.");
			status = -2;
		} catch (final IllegalArgumentException iae) {
		}
		return status;
	}

	@Override
	@SneakyThrows
	protected int parseArray(final JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			parseObject(jsonArray.getJSONObject(i));
		}
		return 200;
	}

	@Override
	@SneakyThrows
	protected int parseObject(final JSONObject jsonObject) {
		int index;
		String result = "";
		String message = "";
		long cliVal = 0;
		long pinVal = 0;
		int creditBalanceVal = 0;
		String terminalIdVal = "";
		long billingIdVal = 0;
		long secKey1 = 0;
		long secKey2 = 0;
		long secKey3 = 0;
		int nodeValue = 0;
		int deviceVal = 0;
		String gpsLongitudeVal = "";
		String gpsLatitudeVal = "";
		int baseValue = 0;
		boolean gpc = false;

		if (!shrinkWrapped) {
			// A missing Result field throws out of this method through @SneakyThrows, and a
			// non-string value throws ClassCastException.
			result = (String) jsonObject.get("Result");
			try {
				// If Message cannot be read, the failure is logged and the previous static
				// serverMessage is kept.
				message = (String) jsonObject.get("Message");
				serverMessage = message;
			} catch (final Exception e) {
				Session.logError(logTag8, "Null message", e);
			}
		}

		long phoneNumber = 0;
		// In shrink-wrapped mode result stays "", so this branch is taken only for a
		// non-shrink-wrapped "Success" reply.
		if (result.equalsIgnoreCase("Success")) { // Activation successful
			// Auto provision the device
			cliVal = jsonObject.getLong("Cli");
			pinVal = jsonObject.getLong("Pin");
			creditBalanceVal = jsonObject.getInt("CreditBalance");
			terminalIdVal = jsonObject.getString("TerminalId");
			billingIdVal = jsonObject.getLong("BillingId");
			secKey1 = jsonObject.getLong("SecKey1");
			secKey2 = jsonObject.getLong("SecKey2");
			secKey3 = jsonObject.getLong("SecKey3");
			nodeValue = jsonObject.getInt("NodeId");
			deviceVal = jsonObject.getInt("DeviceId");
			gpsLongitudeVal = jsonObject.getString("CordX");
			gpsLatitudeVal = jsonObject.getString("CordY");
			gpc = jsonObject.getBoolean("GPC");
			baseValue = jsonObject.getInt("NodeBasePort");
			final long phoneNumberVal = jsonObject.getLong("PhoneNumber");
			autoProvision(nodeValue, deviceVal, cliVal, pinVal, creditBalanceVal, terminalIdVal,
					billingIdVal, secKey1, secKey2, secKey3, baseValue, gpsLongitudeVal, gpsLatitudeVal, gpc,
					phoneNumberVal);
		} else if (shrinkWrapped) {
			try {
				// The phone number may be stored as a string or as a long. A ClassCastException
				// falls back to reading it as a long, and any unparsable value becomes 0.
				phoneNumber = Long.valueOf(UserSettingsStore.getString(SettingKey.PhoneNumber));
			} catch (final NumberFormatException e) {
				Session.logError(logTag8, "Invalid long for JSON param");
				phoneNumber = 0;
			} catch (final ClassCastException e) {
				// The stored value is not a string; read it as a long instead.
				try {
					phoneNumber = UserSettingsStore.getLong(SettingKey.PhoneNumber);
				} catch (final NumberFormatException nfe) {
					Session.logError(logTag8, "Invalid long for JSON param (getLong)");
					phoneNumber = 0;
				}
			}
			// Provisions with fixed defaults: node 1, device 0, the stored phone number as both
			// extension and phone number, a random terminal id, base port 3010 and coordinates
			// "0.0".
			autoProvision(1, 0, phoneNumber, 0, 0, generateRandomId(), 0, 0, 0, 0, 3010, "0.0", "0.0", false,
					phoneNumber);
		} else {
			// Returning -2 here skips the dialog, so dismissResult shows the generic server error
			// text instead.
			if (serverMessage == null) {
				return -2; // indicate error
			}
			showMessage(serverMessage);
		}
		if (!shrinkWrapped) {
			index = 200; // Successful
		} else {
			// The PIN check blocks this thread until the verify request answers.
			if (isPinValid(registrationCode, phoneNumber) == true) {
				// Only care about marking configured. Device configured
				// correctly from autoProvision
				markConfigured();
				index = 200;
			} else {
				index = -2;
			}
		}
		return index;
	}

	@Override
	protected void dismissResult(final Integer result) {
		super.dismissResult(result);
		if (result == 200) {
			// save country code and area code in settings
			if (StringUtils.isNotEmpty(countryCode) && StringUtils.isNotEmpty(localPhoneNumber)) {
				// For example, country code "1" with local number "2125550100" stores 1, and then
				// area code 212. A non-numeric country code or a local number shorter than three
				// characters throws.
				final int countryCodeInt = Integer.parseInt(countryCode);
				UserSettingsStore.setInt(SettingKey.CountryCode, countryCodeInt);

				// For country code 1 (NANP) the first three digits are the
				// area code
				if (countryCodeInt == 1) {
					final int areaCodeInt = Integer.parseInt(localPhoneNumber.substring(0, 3));
					UserSettingsStore.setInt(SettingKey.AreaCode, areaCodeInt);
				}
			}
			// Contact upload is skipped when NeverUploadContacts is set, but the group membership
			// check always runs for non-shrink-wrapped, non-mining builds.
			if (!shrinkWrapped && !activity.getResources().getBoolean(BooleanIds.Is_Mining_App)) {
				if (!UserSettingsStore.getBoolean(SettingKey.NeverUploadContacts)) {
					new ContactsCheckerTask(MainActivity.instance, false, false, null)
							.executeSafely(new String[0]);
				}
				new GroupMembershipsCheckerTask(MainActivity.instance, false)
						.checkGroupMemberships(new String[0]);
			}
		} else if (result == -2) {
			if ((activity != null) && !activity.isFinishing()) {
				new MessageDialog(activity, "", serverErrorText).show();
			}
		} else {
			if ((activity != null) && !activity.isFinishing()) {
				new MessageDialog(activity, "", serverMessage).show();
			}
		}
	}

	@Override
	protected JSONArray buildRequestBody() throws JSONException {
		JSONObject json = new JSONObject();
		final int downloadToken = UserSettingsStore.getInt(SettingKey.DownloadToken);
		final String deviceInfo = NodeProtocol.getDeviceInfo();
		final String fullNumber = countryCode + localPhoneNumber;
		long phoneNumber = 0;
		try {
			// For example, "44" plus "2079460000" gives 442079460000. Text that is not a valid
			// long leaves 0, so "0" is sent as the phone number.
			phoneNumber = Long.valueOf(fullNumber);
		} catch (final NumberFormatException e) {
			Session.logError(logTag8, "Invalid long for JSON param");
		}

		// The body is a single-element array holding this object, and every value except
		// DownloadToken and TerminalType is sent as a string.
		json.put("RegistrationCode", String.valueOf(registrationCode));
		json.put("PhoneNumber", String.valueOf(phoneNumber));
		json.put("DownloadToken", downloadToken);
		json.put("TerminalType", 0);
		json.put("DeviceInfo", deviceInfo);
		json.put("BrandName", Session.brandName);

		JSONArray jA = new JSONArray();
		jA.put(json);
		return jA;
	}

	protected void buildAuthHeader() {
		// Hook for subclasses, called after the device is marked configured.
	}

	/**
	 * The AlreadyConfigured flag is written before the hook runs, so a subclass's buildAuthHeader
	 * sees the device as configured.
	 */
	protected void markConfigured() {
		UserSettingsStore.setBoolean(SettingKey.AlreadyConfigured, true);

		buildAuthHeader();
	}

	@Override
	protected void onPostExecute(final Object result) {
		dismissResult((Integer) result);
	}
}
