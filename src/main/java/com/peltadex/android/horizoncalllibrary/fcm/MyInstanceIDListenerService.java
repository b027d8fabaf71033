package com.peltadex.android.horizoncalllibrary.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

/**
 * Service that extends FirebaseInstanceIdService.
 * This contains the logic for handling a new token for a client as well as sending the token to the server.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        try {
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("MyInstanceIDLS", "Refreshed token received");

            // Sent token to server so it can be stored for the client.
            sendTokenToServer(refreshedToken);

            // These flags are saved only after the registration has been started without error.
            UserSettingsStore.setBoolean(SettingKey.UsingPushNotifications, true);
            UserSettingsStore.setBoolean(SettingKey.PushNotificationTokenSent, true);
            UserSettingsStore.setString(SettingKey.PushNotificationToken, refreshedToken);
        } catch (Exception e) {
            Session.logError("MyInstanceIDLS", "Failed to complete token refresh", e);
            // An earlier saved token keeps push enabled even when this refresh fails.
            if (StringUtils.isEmpty(UserSettingsStore.getString(SettingKey.PushNotificationToken))) {
                // A new token couldn't be obtained so disable push for this install of client/app
                UserSettingsStore.setBoolean(SettingKey.UsingPushNotifications, false);
                UserSettingsStore.setBoolean(SettingKey.PushNotificationTokenSent, false);
            }
        }
    }

    /**
     * Persist token to server.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {
        Session.log("MyInstanceIDLS", "Sending token to server.");
        // Marks the registration refresh as not done until the token registration finishes.
        UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
        RegistrationTask.setRegistrationMode(ActionType.PushNotificationToken);
        MainActivity.startRegistration();
    }
}
