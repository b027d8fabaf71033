package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

/**
 * Native ad callbacks; unlike the banner, onAdLoaded() shows the ad even when the conversation list is
 * empty.
 */
class NativeAdListener extends com.google.android.gms.ads.AdListener
{
    final ConversationsActivity outer;
    
    NativeAdListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        ConversationsActivity.nativeAd.setVisibility(0);
    }
    
    // Records the native ad click and returns to the home screen.
    @Override
    public void onAdOpened() {
        UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
        RegistrationTask.setRegistrationMode(ActionType.AdConversationsNativeClick);
        MainActivity.showHome();
    }
}
