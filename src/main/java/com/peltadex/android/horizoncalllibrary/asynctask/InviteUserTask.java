/*
 * Sends an invitation for a phone number to a REST service and shows the service's reply.
 * buildRequestBody packs the caller's extension, PIN, the formatted number and the invite text
 * into a one-element JSON array. parseArray pulls the status code and reply text from the response
 * array. dismissResult shows that text in a dialog when the status is Pending or Accepted. The
 * title and invite text are static and shared by all instances.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteUserTask extends RestfulTask {
	/**
	 * Computed once at class load, so MainActivity.getInstance() must already return a live
	 * instance the first time this class is used.
	 */
	protected final static String title = MainActivity.getInstance().getResources().getString(StringResourceIds.invite_user_page);
	protected final String inviteNumber;
	protected static String responseText;
	/**
	 * Rebuilt by each constructor from the invite text and URL resources, after the app name is
	 * substituted through Session.replaceAppName.
	 */
	protected static String inviteText;

	public InviteUserTask(Activity activity, String inviteNumber) {
		super(activity, title, "", false);
		this.activity = activity;
		this.inviteNumber = inviteNumber;
		// Both flags are set together with the array-based buildRequestBody and parseArray
		// overrides in this class.
		this.sendArray = true;
		this.replyIsArray = true;
		inviteText = Session.replaceAppName(activity.getResources().getString(
				StringResourceIds.Text_SMSInvite)
				+ " "
				+ activity.getResources().getString(
						StringResourceIds.Text_SMSInvite_Url));
		this.usersFoundText = getActivity().getString(
				StringResourceIds.Text_Users_Found);
	}

	@Override
	protected int parseArray(JSONArray List) {
		int result = -1;
		String invitationCode;
		try {
			// Each element overwrites result and responseText, so the last object in the array
			// wins. An empty array returns -1, which matches no InvitationStatus code.
			for (int i = 0; i < List.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject obj = List.getJSONObject(i);
				invitationCode = (String) obj.get("InvitationCode");
				// The cast needs the JSON value to be an integer. Any other type throws
				// ClassCastException, which is passed on by rethrow below.
				result = (Integer) obj.get("InvitationStatus");
				responseText = (String) obj.get("Text");
				invitationCode.trim();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}

		return result;
	}

	@Override
	protected int parseObject(JSONObject obj) {
		return 0;
	}

	@Override
	protected void dismissResult(Integer result) {
		super.dismissResult(result);

		// Only Pending (1) and Accepted (2) show the server text. Cancelled, Rejected and -1 close
		// the task without a dialog.
		if ((result == InvitationStatus.Pending.getCode() || result == InvitationStatus.Accepted
				.getCode())
				&& activity != null && !activity.isFinishing()) {
			MessageDialog ad = new MessageDialog(activity, "", responseText);
			ad.show();
		}
	}

	@Override
	protected JSONArray buildRequestBody() throws JSONException {
		// The number is normalised through the call state before it is sent. The extension and PIN
		// are sent as decimal strings.
		String inviteNum = CallSignaling.callState.formatNumber(inviteNumber);
		long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
		long userPin = UserSettingsStore.getLong(SettingKey.UserPIN);

		JSONArray arr = new JSONArray();
		JSONObject obj = new JSONObject();
		obj.put("Cli", String.valueOf(userExt));
		obj.put("Pin", String.valueOf(userPin));
		obj.put("InviteNumber", inviteNum);
		obj.put("Text", inviteText);
		obj.put("SecurityToken", "");
		obj.put("BrandName", Session.brandName);
		arr.put(obj);

		return arr;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The base class delivers an Object, so the result is cast back to the Integer that
		// parseArray produced.
		dismissResult((Integer) result);
	}

	// Passes parse errors on unchanged without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Because of type erasure the cast to T is unchecked, so a checked exception is thrown
		// as-is without a throws clause. The RuntimeException return type lets callers write
		// "throw rethrow(t)" so the compiler knows the branch ends.
		throw (T) thrown;
	}

}
