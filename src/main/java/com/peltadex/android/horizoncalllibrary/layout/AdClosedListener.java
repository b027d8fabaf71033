/*
 * Ad listener for the ringing screen; it does its work when the ad opens, not when it closes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.google.android.gms.ads.AdListener;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

/**
 * Ad listener whose onAdOpened() callback marks registration stale, reports the click and forces a refresh.
 */
class AdClosedListener extends AdListener {
    final RingingActivity activity;

    AdClosedListener(RingingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdOpened() {
        // The flag and the mode are stored before refreshRegistration is called, so that call
        // starts with both already in place.
        UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
        RegistrationTask.setRegistrationMode(ActionType.AdPostCallClick);
        MainActivity.refreshRegistration();
    }
}
