package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

/**
 * Listens to the dialpad's native ad. It shows the ad view once an ad loads and hides the
 * no-recents image. When the ad is opened, it clears the RegisterRefreshCompleted setting and sets
 * the native-click registration mode before refreshing registration.
 */
class DialpadNativeAdListener extends AdListener {

    final DialpadFragment fragment;

    DialpadNativeAdListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        DialpadFragment.nativeAd.setVisibility(View.VISIBLE);
        // The no-recents image may not exist, so it is null-checked, while nativeAd is used
        // without a check.
        if (DialpadFragment.noRecentsImage != null) {
            DialpadFragment.noRecentsImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdOpened() {
        UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
        // The mode is set before refreshRegistration is called.
        RegistrationTask.setRegistrationMode(ActionType.AdRecentsNativeClick);
        MainActivity.refreshRegistration();
    }
}
