/*
 * Registers a client number and PIN against the reregister page, or treats a PIN of 20 or more
 * characters as a ready JSON reply. A successful reply carries node, extension, PIN, terminal and
 * security values. autoProvision stores these in UserSettingsStore, sets the signalling hosts,
 * initializes MainActivity and calls buildAuthHeader. buildAuthHeader marks setup complete and
 * schedules RegisterLaunchRunnable. dismissResult turns the result code into follow-up work or a
 * dialog. The static serverMessage is what carries the server's text between parsing and the
 * dialogs.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import static com.peltadex.android.horizoncalllibrary.SettingKey.*;

import android.app.Activity;
import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SharedStrings;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask2 extends RestfulTask
{
	/**
	 * Static, so the latest message from any instance persists into later tasks and feeds the
	 * fallback dialogs.
	 */
	protected static String serverMessage = Strings.defaultServerMessage;

	/**
	 * Resolved once at class load from MainActivity's resources, so a MainActivity instance must
	 * exist before this class is first used.
	 */
	protected static final String reregisterUrl = MainActivity.getInstance()
			.getResources().getString(StringResourceIds.reregister_page);
	protected String clientNumber;
	protected String pin;

	private final String logTag = RegisterTask2.class.getName();

	public RegisterTask2(Activity activity, String clientNumber, String pin)
	{
		super(activity, reregisterUrl, "", true);

		this.clientNumber = clientNumber;
		this.pin = pin;
	}

	/**
	 * Requires MainActivity.instance to be non-null.
	 */
	protected static void startRegisterActivity()
	{
		Intent i = new Intent(MainActivity.instance, NewRegisterActivity.class);
		MainActivity.instance.startActivity(i);
	}

	protected int autoProvision(long node, long userExt, long userPIN,
			String terminalId, long securityCode1, long securityCode2,
			long securityCode3, long securityCode4, int basePort,
			String xCoord, String yCoord, boolean phoneCreditEnabled)
	{
		int ret = -2;
		try
		{
			// Both hosts derive from the node id and are also saved as ServerIP and
			// ServerIPFailover below.
			CallSignaling.serverHost = HostResolver.getNodeAddress(node);
			CallSignaling.backupHost = HostResolver.resolveNodeAddress(node,
					UserSettingsStore.getBoolean(AllowFailover),
					SharedStrings.value);

			UserSettingsStore.setLong(NodeID, node);
			UserSettingsStore.setLong(UserExt, userExt);
			UserSettingsStore.setLong(UserPIN, userPIN);
			UserSettingsStore.setString(TerminalID, terminalId);
			UserSettingsStore.setLong(BillingID, securityCode1);
			UserSettingsStore.setLong(TerminalPin1, securityCode2);
			UserSettingsStore.setLong(TerminalPin2, securityCode3);
			UserSettingsStore.setLong(TerminalPin3, securityCode4);
			UserSettingsStore.getBoolean(IsV2);
			UserSettingsStore.setBoolean(IsV2, true);
			UserSettingsStore.setLong(UserCID, 0);
			UserSettingsStore.setString(UserDIDList, "");
			UserSettingsStore.setBoolean(CaptureSMS, true);
			UserSettingsStore.setBoolean(ShowMessagePreview, true);
			UserSettingsStore.setBoolean(SendTypingAndSeen, true);
			UserSettingsStore.setBoolean(SendTypingAndSeenSet, true);
			UserSettingsStore.setInt(RejoinPause, 2);
			UserSettingsStore.setInt(SendReceivedDelta, 60000);
			UserSettingsStore.setBoolean(UsesGlobalPhoneCredit,
					phoneCreditEnabled);
			UserSettingsStore.setString(ServerIP, CallSignaling.serverHost);
			UserSettingsStore.setString(ServerIPFailover,
					CallSignaling.backupHost);
			UserSettingsStore.setBoolean(IsWebClientEnabled, false);

			// A reply without NodeBasePort arrives as 0 and falls back to 3010.
			if (basePort > 0)
			{
				try
				{
					UserSettingsStore.setInt(BasePort, basePort);
				}
				catch (NumberFormatException e)
				{
					Session.logError(logTag, "Base Port was not an integer", e);
					UserSettingsStore.setInt(BasePort, 3000);
				}
			}
			else
			{
				UserSettingsStore.setInt(BasePort, 3010);
			}
			// A null coordinate leaves the stored value untouched; "51.5" stores 51.5, while
			// unparsable text such as "abc" stores 0.
			if (xCoord != null)
			{
				try
				{
					float fCoord = Float.parseFloat(xCoord);
					UserSettingsStore.setFloat(GPSLatitude, fCoord);
				}
				catch (NumberFormatException e)
				{
					UserSettingsStore.setFloat(GPSLatitude, 0);
				}
			}

			if (yCoord != null)
			{
				try
				{
					float fCoord = Float.parseFloat(yCoord);
					UserSettingsStore.setFloat(GPSLongitude, fCoord);
				}
				catch (NumberFormatException e)
				{
					UserSettingsStore.setFloat(GPSLongitude, 0);
				}
			}
			// Runs only after every setting above has been written.
			MainActivity.initialize();
			buildAuthHeader();
			ret = 200;

		}
		catch (NumberFormatException e)
		{
			Session.logError(logTag,
					"Invalid parameter format. Auto-provision failed.");
			ret = -2;
		}
		catch (IllegalArgumentException e)
		{

		}
		// ret becomes 200 only at the end of the try, so any caught exception yields -2.
		return ret;
	}

	@Override
	protected int parseArray(JSONArray details) throws JSONException
	{
		// Each object is parsed for its side effects and its code discarded; the array, even
		// empty, always yields 200.
		for (int i = 0; i < details.length(); i++)
		{
			new HashMap<String, String>();
			JSONObject attributesObj = details.getJSONObject(i);
			parseObject(attributesObj);
		}
		return 200;
	}

	@Override
	protected int parseObject(JSONObject attributes) throws JSONException
	{
		// A missing Result makes org.json throw, which runInBackground turns into -99.
		String result = (String) attributes.get("Result");
		try
		{
			// If Message is missing or not a string, the failure is logged and serverMessage keeps
			// its earlier value.
			serverMessage = (String) attributes.get("Message");
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Null message", e);
		}
		if (result.equalsIgnoreCase("Success"))
		{
			// Every field read here with get* is required, since org.json throws JSONException
			// when one is absent, ending in -99.
			int credit = attributes.getInt("CreditBalance");

			int node = attributes.getInt("NodeId");
			long userExt = attributes.getLong("Cli");
			long userPIN = attributes.getLong("Pin");
			long security1 = attributes.getLong("BillingId");
			String terminalId = attributes.getString("TerminalId");
			long security2 = attributes.getLong("SecKey1");
			long security3 = attributes.getLong("SecKey2");
			long security4 = attributes.getLong("SecKey3");
			String xCoord = attributes.getString("CordX");
			String yCoord = attributes.getString("CordY");
			boolean phoneCreditEnabled = attributes.getBoolean("GPC");

			int basePort = 0;
			// NodeBasePort is the only optional field.
			if (attributes.has("NodeBasePort"))
			{
				basePort = attributes.getInt("NodeBasePort");
			}
			return autoProvision(node, userExt, userPIN, terminalId, security1,
					security2, security3, security4, basePort, xCoord,
					yCoord, phoneCreditEnabled);
		}
		else if (serverMessage != null)
		{
			// A non-success reply with a message shows it and still returns 200.
			showMessage(serverMessage);
		}
		else
		{
			return -2;
		}
		return 200;
	}

	@Override
	protected Integer runInBackground(String... urls)
	{
		int ret = 0;
		try
		{
			// A value of 20 or more characters is a JSON reply to parse directly
			if (pin.length() < 20)
			{
				ret = performRequest();
			}
			else
			{
				JSONObject jObject = new JSONObject(pin);
				ret = parseObject(jObject);
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "AbstractRESTfulTask", e);
			// -99 matches neither 200 nor -2 in dismissResult, so the stored serverMessage is
			// shown.
			ret = -99;
		}
		return ret;
	}

	@Override
	protected void dismissResult(Integer result)
	{
		super.dismissResult(result);
		if (result.intValue() == 200)
		{
			UserSettingsStore.setBoolean(HasSeenMainTutorial, true);
			try
			{
				// E.g. "+441234567890" becomes 441234567890; if parsing fails, PhoneNumber keeps
				// its old value.
				long phoneNumber = Long.parseLong(clientNumber.replace("+", ""));
				UserSettingsStore.setLong(PhoneNumber, phoneNumber);
			}
			catch (Exception e)
			{
			}
			if (hasActivity())
			{
				if (!getActivity().isFinishing())
				{

					// The registration screen finishes first; contacts are then checked unless the
					// user opted out, and group memberships always, both with
					// MainActivity.instance.
					getActivity().finish();

					boolean neverUploadContacts = UserSettingsStore
							.getBoolean(NeverUploadContacts);
					if (!neverUploadContacts)
					{
						new ContactsCheckerTask(MainActivity.instance, false,
								false, null).executeSafely(new String[0]);
					}

					new GroupMembershipsCheckerTask(MainActivity.instance, false)
							.checkGroupMemberships(new String[0]);
				}
			}
		}
		else if (result.intValue() == -2)
		{
			if (activity != null)
			{
				if (!activity.isFinishing())
				{
					// -2 shows the generic server error text rather than serverMessage.
					new MessageDialog(activity, "",
							serverErrorText).show();
				}
			}
		}
		else if (activity != null)
		{
			if (!activity.isFinishing())
			{
				new MessageDialog(activity, "", serverMessage)
						.show();
			}
		}
	}

	@Override
	protected JSONArray buildRequestBody() throws JSONException
	{
		JSONObject jObject = new JSONObject();
		String DeviceInfo = NodeProtocol.getDeviceInfo();
		// Cli and Pin go as strings, the other identity fields as fixed zero or empty values, all
		// in a one-element array.
		jObject.put("Cli", String.valueOf(clientNumber));
		jObject.put("Pin", String.valueOf(pin));
		jObject.put("DownloadToken", 0);
		jObject.put("SecurityToken", "");
		jObject.put("TerminalType", 0);
		jObject.put("DeviceId", 0);
		jObject.put("TerminalId", "");
		jObject.put("DeviceInfo", DeviceInfo);
		jObject.put("BrandName", Session.brandName);
		JSONArray jArray = new JSONArray();
		jArray.put(jObject);
		return jArray;

	}

	protected void buildAuthHeader()
	{
		// Marks the device configured and details entered and closes registration. It then runs
		// RegisterLaunchRunnable one second later on a new single-thread scheduler.
		UserSettingsStore.setBoolean(AlreadyConfigured, true);
		UserSettingsStore.setBoolean(HasEnteredDetails, true);
		NewRegisterActivity.closeRegister();
		Executors
				.newSingleThreadScheduledExecutor()
				.schedule(new RegisterLaunchRunnable(this), 1, TimeUnit.SECONDS);
	}
}
