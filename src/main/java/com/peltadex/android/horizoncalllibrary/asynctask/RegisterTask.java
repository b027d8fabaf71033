/*
 * Registration request built on RestfulTask. buildRequestBody sends a one-element array holding
 * the phone number, country code, voucher, download token, brand and forgot-password flag.
 * parseObject reads Result and Text from the reply and either calls buildAuthHeader on success or
 * shows the text. dismissResult then shows a server error, network error or message dialog for any
 * status other than 200.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class RegisterTask extends RestfulTask
{
	private final String TAG2 = RegisterTask.class.getName();
	protected String voucherCode;
	protected String countryCode;
	protected String phoneNumber;
	/**
	 * message is static, so a reply without Text keeps the message left by an earlier reply.
	 */
	protected static String message = Strings.defaultText;

	/**
	 * Read when the class is first loaded, so MainActivity.getInstance() must already return an
	 * activity by then.
	 */
	protected static final String registerPageTitle = MainActivity.getInstance().getResources().getString(StringResourceIds.register_page);
	private static boolean silent = false;
	

	public RegisterTask(Activity activity, String voucherCode, String countryCode, String phoneNumber)
	{
		super(activity, registerPageTitle, "", true);

		this.voucherCode = voucherCode;
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
	}
	
	public static void setSilent(boolean isSilent)
	{
		silent = isSilent;
	}
	
	/**
	 * Each element goes through parseObject, whose status is ignored, so the result is always 200.
	 * SneakyThrows lets JSONException escape without being declared.
	 */
	@Override
	@SneakyThrows
	protected int parseArray(JSONArray array) {

		int status = 200;
		JSONObject obj = null;
		for(int i = 0; i < array.length(); i++)
		{
			new HashMap<String, String>();
			obj = array.getJSONObject(i);
			parseObject(obj);
		}
		status = 200;
		return status;
	}
	
	@Override
	@SneakyThrows
	protected int parseObject(JSONObject obj)
	{
		int status = 200;
		if(replyIsArray)
		{
			buildAuthHeader();
		}
		else
		{
			// A missing Result key throws JSONException, which escapes through SneakyThrows.
			String result = (String) obj.get("Result");
			try
			{
				message = (String) obj.get("Text");
			}
			catch(Exception e)
			{
				Session.logError(TAG2, "Null message", e);
			}
			
			if(result.equalsIgnoreCase("Success"))
			{
				buildAuthHeader();
			}
			else
			{
				// Returning -2 makes dismissResult show the server error text instead of the
				// message.
				if(message == null)
				{
					return -2;
				}
				else
				{
					showMessage(message);
				}
			}
		}
		return status;
	}
	
	@Override
	protected void dismissResult(Integer result) 
	{
		super.dismissResult(result);
		
		// -2 and -1 get fixed server and network error texts. Any other non-200 code shows the
		// server message, unless registration uses auto-assign or no SMS.
		if(result != 200)
		{
			if(result == -2)
			{
				if(activity != null && !activity.isFinishing())
				{
					MessageDialog dialog = new MessageDialog(activity, "", serverErrorText);
					dialog.show();
				}
			}
			else if(result == -1)
			{
				if(activity != null && !activity.isFinishing())
				{
					MessageDialog dialog = new MessageDialog(activity, "", networkErrorText);
					dialog.show();
				}
			}
			else
			{
				if(activity != null && !activity.isFinishing())
				{
					if(!UserSettingsStore.getBoolean(SettingKey.RegisterWithAutoAssign))
					{
						if(!UserSettingsStore.getBoolean(SettingKey.RegisterWithNoSms))
						{
							MessageDialog dialog = new MessageDialog(activity, "", message);
							dialog.show();
						}
					}
				}
			}
		}
		
	}
	
	@Override
	protected JSONArray buildRequestBody() throws JSONException
	{
		JSONObject obj = new JSONObject();
		int downloadToken = UserSettingsStore.getInt(SettingKey.DownloadToken);
		int deviceId = 0;
		NodeProtocol.getDeviceInfo();

		// Country 34 and number 0612345678 give 34612345678. If the result is not a valid long,
		// PhoneNumber is sent as 0, while the stored setting keeps the full string.
		String fullPhoneNumber = countryCode + stripLeadingZeros(phoneNumber);
		long phoneNumLong = 0;
		
		UserSettingsStore.setString(SettingKey.PhoneNumber, fullPhoneNumber);
		
		try
		{
			phoneNumLong = Long.valueOf(fullPhoneNumber);
		}
		catch(NumberFormatException error)
		{
			Session.logError(TAG2, "Invalid long for JSON param: " + fullPhoneNumber);
		}
		
		if(StringUtils.isNotEmpty(voucherCode))
		{
			obj.put("VoucherCode", voucherCode);
		}
		
		obj.put("PhoneNumber", String.valueOf(phoneNumLong));
		obj.put("CountryCode", countryCode);
		obj.put("DownloadToken", downloadToken);
		obj.put("BrandName", Session.brandName);
		obj.put("DeviceId", deviceId);
		if(UserSettingsStore.getBoolean(SettingKey.RegisteredWithForgottenPin))
		{
			obj.put("forgotPassword", 1);
		}
		else
		{
			obj.put("forgotPassword", 0);
		}
		
		JSONArray arr = new JSONArray();
		arr.put(obj);
		return arr;
	}
	
	/**
	 * Removes zeros from the front one at a time, so 007 gives 7 and 000 gives an empty string.
	 */
	protected String stripLeadingZeros(String number)
	{
		while(number.startsWith("0"))
		{
			number = number.replaceFirst("0", "");
		}
		return number;
	}
	
	/**
	 * Does nothing in this class; parseObject calls it as the success hook.
	 */
	protected void buildAuthHeader(){}

	@Override
	protected void onPostExecute(Object result) {
		dismissResult((Integer) result);
	}

}
