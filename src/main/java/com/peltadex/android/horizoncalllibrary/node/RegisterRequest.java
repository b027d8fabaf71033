/*
 * Builds a registration message from the device info, the push-notification token, the stored user
 * and terminal settings, the GPS position, the last call's packet loss and the pending
 * registration actions. buildMessage also fetches and stores a push token when one is missing, and
 * it marks the token as sent. transmit does no I/O of its own and always reports OK. All instances
 * share one static lock through getLock.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.RegisterMessage;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

public class RegisterRequest extends NodeRequest
{
	private final static Object LOCK = new Object();
	private String className = RegisterRequest.class.getName();
	final boolean forced;
	final boolean emergency;
	final ActionType requestType;
	public RegisterRequest(long pin, boolean isForced, boolean isEmergency, ActionType type)
	{
	    // The first argument takes the same base-constructor slot that PutDataRequest fills with
	    // its timeout.
	    super(pin, MessageType.Register, com.peltadex.android.horizoncalllibrary.message.MessageType.Unknown.getCode());
	  	forced = isForced;
	  	emergency = isEmergency;
	  	requestType = type;
	}

	@Override
	protected CommunicationType getTariff(){return CommunicationType.Tcp;}

	@Override
  protected ResponseStatus transmit(TcpConnection connection, EncodedMessage request)
  {
	  // No bytes are exchanged beyond the request itself, so this step can never report failure.
	  return ResponseStatus.OK;
  }

	@Override
	protected EncodedMessage buildMessage(byte[] src, long expiry, boolean use)
	{
	  String deviceId = NodeProtocol.getDeviceInfo();
	  boolean gcmEnabled = UserSettingsStore.getBoolean(SettingKey.PushNotificationsEnabled);
	  //If GCM enabled and we didn't get a token previously
	  if (gcmEnabled && StringUtils.isEmpty(UserSettingsStore.getString(SettingKey.PushNotificationToken)))
	  {
		  //Try and get a new token
	    String token = FirebaseInstanceId.getInstance().getToken();
	    if (StringUtils.isNotEmpty(token))
	    {
	      UserSettingsStore.setString(SettingKey.PushNotificationToken, token);
	      UserSettingsStore.setBoolean(SettingKey.PushNotificationTokenSent, true);
	    }
	  }
	  // The sent flag is set here at build time, before the message reaches the server. So a token
	  // fetched above counts as sent for this same message.
	  boolean tokenSent = UserSettingsStore.getBoolean(SettingKey.PushNotificationTokenSent);
	  //If we haven't sent a token, but we have one
	  if (!tokenSent && StringUtils.isNotEmpty(UserSettingsStore.getString(SettingKey.PushNotificationToken)))
	  {
	    //Mark the token as sent
	    UserSettingsStore.setBoolean(SettingKey.PushNotificationTokenSent, true);
	    tokenSent = true;
	  }
	 	// The token is included only when push is enabled, the token is marked sent and the stored
	 	// token is non-empty; otherwise null is passed. A request that is forced or an emergency
	 	// passes true for the same single flag.
	 	RegisterMessage request = new RegisterMessage(src, expiry, forced || emergency, requestType, deviceId, Session.userId, Session.lastCallPacketLoss,
         UserSettingsStore.getLong(SettingKey.UserExt), UserSettingsStore.getString(SettingKey.TerminalID), UserSettingsStore.getLong(SettingKey.BillingID), 
	       UserSettingsStore.getFloat(SettingKey.GPSLatitude), UserSettingsStore.getFloat(SettingKey.GPSLongitude), UserSettingsStore.getLong(SettingKey.TerminalPin1),
	       UserSettingsStore.getLong(SettingKey.TerminalPin2), UserSettingsStore.getLong(SettingKey.TerminalPin3), UserSettingsStore.getLong(SettingKey.UserPIN),
	       (gcmEnabled && tokenSent && StringUtils.isNotEmpty(UserSettingsStore.getString(SettingKey.PushNotificationToken))) ? UserSettingsStore.getString(SettingKey.PushNotificationToken) : null,
	       RegistrationTask.takeActions());

	 	// The last call's packet loss is cleared only after it has been placed in an EndCall
	 	// message.
	 	if(requestType.equals(ActionType.EndCall))
	 	{
	 		Session.lastCallPacketLoss = "";
	 	}
    return request;
	}

	@Override
	protected void onResponse(String line)
	{
	}

  @Override
  public Object getLock()
  {
    return LOCK;
  }
}
