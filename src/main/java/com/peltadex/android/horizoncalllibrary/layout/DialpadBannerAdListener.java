package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

/**
 * Listens to the dialpad's banner ad. It shows the static banner view once an ad loads. When the
 * ad is opened, it clears the RegisterRefreshCompleted setting and switches RegistrationTask to
 * the banner-click mode before asking MainActivity to refresh registration.
 */
class DialpadBannerAdListener extends AdListener {

    final DialpadFragment fragment;

    DialpadBannerAdListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The banner view is static on DialpadFragment, so the stored fragment reference is not
        // needed here.
        DialpadFragment.bannerAd.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdOpened() {
        // The setting and the mode are both written before refreshRegistration is called.
        UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
        RegistrationTask.setRegistrationMode(ActionType.AdRecentsBannerClick);
        MainActivity.refreshRegistration();
    }
}
