/*
 * Redeems a top-up voucher. The constructor builds a signed path holding the user's credentials
 * and the voucher code. sendRequest posts to it, and parseObject reads the result and value. On
 * success addCredit raises the stored account balance and posts the new balance text to
 * VoucherTopUpActivity.errorHandler. buildAuthHeader then posts an empty message to its
 * resultHandler. dismissResult then shows a dialog chosen by the result code.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import static com.peltadex.android.horizoncalllibrary.SettingKey.*;

import android.app.Activity;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.VoucherTopUpActivity;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpVoucherTask extends RestfulTask
{
	/**
	 * Static and shared, so a message from an earlier task remains until a reply replaces it.
	 */
	protected static String serverMessage = Strings.defaultServerMessage;

	protected static final String topupEndpoint = MainActivity.getInstance()
			.getResources().getString(StringResourceIds.topup_endpoint);

	private final String logTag = RegisterTask.class.getName();

	public TopUpVoucherTask(Activity activity,
			String voucherNumber)
	{
		super(activity, topupEndpoint, null, true);
		// The signed path is built once here, so it reflects the settings stored at construction.
		extra = buildVoucherPath(voucherNumber);
	}

	@Override
	protected int parseArray(JSONArray details) throws JSONException
	{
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
		// Message is read before Value, so a missing Message also leaves fDenom at 0. Value 10
		// becomes 10.0, then "10.0", then 10.0f.
		String result = (String) attributes.get("Result");
		float fDenom = 0;
		try
		{
			serverMessage = (String) attributes.get("Message");
			Double dDenomination = ((Number) attributes.get("Value")).doubleValue();
			String sDenomination = Double.toString(dDenomination
					.doubleValue());
			fDenom = Float.parseFloat(sDenomination);
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Null message or invalid denomination",
					e);
		}
		if (result.equalsIgnoreCase("Success"))
		{
			// Runs even when fDenom stayed 0, adding nothing to the balance.
			addCredit(fDenom);
			showMessage(serverMessage);
		}
		else if (serverMessage != null)
		{
			showMessage(serverMessage);
		}
		else
		{
			return -2;
		}
		return 200;
	}

	protected void addCredit(float valueToAdd)
	{
		Message mess = new Message();
		// Example: balance 5.0 plus voucher 10 gives 15.0, passed to setBalance as 1500.
		float currentCredit = CallSignaling.userAccount.getBalance();
		currentCredit += valueToAdd;
		CallSignaling.userAccount.setBalance(currentCredit * 100);
		mess.obj = CallSignaling.userAccount.getBalanceText();
		VoucherTopUpActivity.errorHandler.sendMessage(mess);
		buildAuthHeader();
	}

	@Override
	protected void dismissResult(Integer result)
	{
		super.dismissResult(result);
		// 200 and unmatched codes show serverMessage, -2 the server error text, -1 the network
		// error text.
		if (result.intValue() == 200)
		{
			if (activity != null && !activity.isFinishing())
			{
				new MessageDialog(activity, "", serverMessage)
						.show();
			}
		}
		else if (result.intValue() == -2)
		{
			if (activity != null)
			{
				if (!activity.isFinishing())
				{
					new MessageDialog(activity, "",
							serverErrorText).show();
				}
			}
		}
		else if (result.intValue() == -1)
		{
			if (activity != null)
			{
				if (!activity.isFinishing())
				{
					new MessageDialog(activity, "",
							networkErrorText).show();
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
		// The body is one object with an empty key and value, wrapped in a one-element array.
		jObject.put("", "");

		JSONArray jArray = new JSONArray();
		jArray.put(jObject);
		return jArray;

	}

	@Override
	protected int sendRequest() throws IOException, URISyntaxException,
			JSONException
	{
		URI uri = new URI("https", null, host, port, path + extra, null, null);
		JSONArray requestBody = buildRequestBody();
		String sResponse = "";

		// When shrinkWrapped is set nothing is posted and an empty reply goes to parseReply.
		if (!shrinkWrapped)
		{
			sResponse = postJson(uri.toASCIIString(), requestBody);
		}
		Session.logError(logTag, "JSON reply" + sResponse);

		return parseReply(sResponse);
	}

	protected String buildVoucherPath(String voucherNumber)
	{
		// Example: extension 1234, PIN 99, brand B, locale en_US, voucher V, terminal T give
		// cli/1234/pin/99/brandname/B/lang/en_US/vouchercode/V/tid/T.
		String sPrep = "cli/" + UserSettingsStore.getLong(UserExt);
		sPrep += "/pin/" + UserSettingsStore.getLong(UserPIN);
		sPrep += "/brandname/" + Session.brandName;
		sPrep += "/lang/" + Locale.getDefault().toString();
		sPrep += "/vouchercode/" + voucherNumber;
		sPrep += "/tid/" + UserSettingsStore.getString(TerminalID);
		// The signature covers the path without its leading slash and is appended with no
		// separator before the slash is prefixed.
		String sig = signRequest(sPrep);
		sPrep += sig;
		sPrep = "/" + sPrep;
		return sPrep;
	}

	protected void buildAuthHeader()
	{
		Message mess = new Message();
		VoucherTopUpActivity.resultHandler.sendMessage(mess);
	}
}
