package com.peltadex.android.horizoncalllibrary.layout;

import com.google.android.gms.ads.a_2;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

/**
 * Ad listener whose d() callback marks registration stale, reports the click and forces a refresh.
 */
class AdClosedListener extends a_2 {
    final RingingActivity activity;

    AdClosedListener(RingingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d() {
        // Cleared before refreshing so the refresh is treated as not yet done.
        UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
        RegistrationTask.setRegistrationMode(ActionType.AdPostCallClick);
        MainActivity.refreshRegistration();
    }
}
