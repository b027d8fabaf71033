package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

/**
 * Banner ad callbacks for the conversations screen; onAdLoaded() shows the banner, onAdOpened() handles a click.
 */
class BannerAdListener extends com.google.android.gms.ads.AdListener
{
    final ConversationsActivity outer;
    
    BannerAdListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    // Shows the banner only when there are conversations listed.
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // With no cursor or an empty list the banner stays in whatever visibility it had, so an
        // empty screen shows no ad.
        if (ConversationsActivity.cursor != null && ConversationsActivity.cursor.getCount() > 0) {
            ConversationsActivity.bannerAd.setVisibility(0);
        }
    }
    
    // Records the banner click and returns to the home screen.
    @Override
    public void onAdOpened() {
        // Clearing this flag before queuing the action marks the registration refresh as not done,
        // so the click gets reported.
        UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
        RegistrationTask.setRegistrationMode(ActionType.AdConversationsBannerClick);
        MainActivity.showHome();
    }
}
