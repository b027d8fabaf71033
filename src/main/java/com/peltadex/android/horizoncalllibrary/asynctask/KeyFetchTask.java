/*
 * Fetches an encryption key for one user extension, unless a name is already cached under "00"
 * plus the extension and force is off. executeRequest uses the static keysInProgress set so only
 * one task at a time works on an extension. It sends a SecureChatRequest, built either plainly or
 * from a phone number and message id. On any non-OK status it records a failure chat entry and
 * posts KeyFailureNotifier to the main activity. fetchAndParse builds a signed URL from
 * buildUrlPath via getEndpointPath, fetches it from host2 and parses the reply.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.SecureChatRequest;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyFetchTask extends AbstractRestfulTask
{
	protected long userExt;

	protected String cliPrefix = "/cli/";
	protected String langPrefix = "/lang/";
	protected String protocolVersionPrefix = "/protocolversion/";
	protected String pinPrefix = "/pin/";
	protected String appVersionPrefix = "/appversion/";
	protected String brandPrefix = "/brand/";
	protected String terminalIdPrefix = "/terminalid/";
	protected String signaturePrefix = "/sig/";

	protected boolean force = false;
	protected boolean useCustomKey = false;
	protected final String customKey;
	protected final long customKeyRef;

	/**
	 * Static, so each constructor overwrites it with Session.userRegion and every instance uses
	 * the region current at the latest construction.
	 */
	protected static String host2 = null;

	private static final String logTag = KeyFetchTask.class.getName();

	/**
	 * Extensions whose key request is underway, shared by all instances.
	 */
	protected static HashSet<Long> keysInProgress = new HashSet<Long>();

	protected static String keyRequestPath = "/requestEncryptionKey";
	protected String keyId;

	private static final Object lock = new Object();

	public KeyFetchTask(Activity activity, long userExt, boolean force,
			boolean showProgress)
	{
		super(activity, showProgress);
		this.userExt = userExt;
		this.force = force;
		host2 = Session.userRegion;
		port = 4443;
		useCustomKey = false;
		// With an empty custom key, executeRequest takes the two-argument SecureChatRequest
		// branch.
		customKey = "";
		customKeyRef = 0;
	}

	public KeyFetchTask(Activity activity, long userExt, boolean force,
			boolean showProgress, boolean fromPhoneNumber, String phoneNumber,
			long messageId)
	{
		super(activity, showProgress);
		this.userExt = userExt;
		this.force = force;
		host2 = Session.userRegion;
		port = 4443;
		useCustomKey = fromPhoneNumber;
		customKey = phoneNumber;
		customKeyRef = messageId;
	}

	@Override
	protected int executeRequest()
	{
		// Cache key is "00" followed by the extension, e.g. 1234 gives "001234"; the failure entry
		// below uses the same key.
		if (force || Session.getCachedName("00" + String.valueOf(userExt)) == null)
		{
			// add returns false when the extension is already present, so a second task for it
			// sends nothing and returns 0.
			if (keysInProgress.add(userExt))
			{

				Session.logError(logTag, "Getting Key for " + userExt);
				ResponseStatus response = null;
				SecureChatRequest request;
				if (useCustomKey)
				{
					request = new SecureChatRequest(
							activity, userExt,
							true, customKey, customKeyRef);
				}
				else
				{
					request = new SecureChatRequest(activity,
							userExt);
				}

				response = request.send();

				// Any status other than OK counts as failure, and its name is appended to the
				// failure text.
				if (response.getCode() != ResponseStatus.OK.getCode())
				{
					Session.createSecureChat("00" + userExt,
							Strings.keyFetchFailedText + " - "
									+ response.name());
					// Without a main activity instance only the chat entry is written.
					if (MainActivity.instance != null)
					{
						MainActivity.instance.runOnUiThread(new KeyFailureNotifier(this));
					}
				}
				// Removed after both success and failure so a later task can fetch this extension
				// again.
				keysInProgress.remove(userExt);
			}
		}
		// Returns 0 whether the key was fetched, skipped or failed.
		return 0;
	}


	@Override
	protected int handleArray(JSONArray details)
	{


		// Reply arrays are rejected with -1 without being read.
		return -1;
	}

	@Override
	protected int handleObject(JSONObject attributes)
	{

		return 0;
	}

	@Override
	protected String buildUrlPath()
	{
		long callerNumber = UserSettingsStore
				.getLong(SettingKey.UserExt);
		long PIN = UserSettingsStore.getLong(SettingKey.UserPIN);
		String language = Locale.getDefault().toString();
		String version = Session.callerNumber;
		String brandName = Session.brandName;
		String terminalId = UserSettingsStore.getString(SettingKey.TerminalID);

		// Example: keyId k1, extension 1234, locale en_US, PIN 99, brand B give
		// /keyid/k1/cli/1234/lang/en_US/pin/99/brand/B.
		String userId = "/keyid/" + this.keyId;
		userId += cliPrefix + callerNumber;
		userId += langPrefix + language;
		userId += pinPrefix + PIN;
		userId += brandPrefix + brandName;

		return userId;
	}

	@Override
	protected String getEndpointPath()
	{
		StringBuilder bob = new StringBuilder(buildUrlPath());
		// The signature covers the path plus a trailing slash, then is appended after /sig/.
		final String sig = signRequest(bob.toString() + "/");
		bob.append(signaturePrefix + sig);
		return bob.toString();
	}

	@Override
	protected int fetchAndParse() throws URISyntaxException, JSONException, IOException
	{
		String path = getEndpointPath();

		URI uri = new URI("https://" + host2 + keyRequestPath + path);

		String sResponse = "";
		sResponse = fetchUrl(uri.toASCIIString());
		return parseResponse(sResponse);
	}
}
