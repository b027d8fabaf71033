/*
 * Ad listener that acts only when an ad is opened: it clears the RegisterRefreshCompleted setting
 * and sets the registration mode to the post-call ad click action, and only then requests a
 * registration refresh, so both values are already in place when the refresh is asked for.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

class PostCallAdListener extends com.google.android.gms.ads.AdListener {
    final CallActivity activity;
    PostCallAdListener(CallActivity instance) {activity=instance;}

    @Override
    public void onAdOpened()
    {
        UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted,false);
        RegistrationTask.setRegistrationMode(ActionType.AdPostCallClick);
        MainActivity.refreshRegistration();
    }
}
