/*
 * A single checked-change listener shared by several toggles; it picks the user setting to write
 * from the ID of the button that changed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

class SettingsToggleCheckedListener implements OnCheckedChangeListener {
  final SettingsMainActivity activity;

  SettingsToggleCheckedListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // A button whose ID matches none of the branches below changes no setting.
    int id = buttonView.getId();
    boolean result = isChecked;

    if (id == ViewIds.toggleButtonHideKeyboardOnSendMessage) {
      UserSettingsStore.setBoolean(SettingKey.HideKeyboardOnSendMessage,
          result);

    } else if (id == ViewIds.toggleButtonShowSponsors) {
      UserSettingsStore.setBoolean(SettingKey.ShowSponsorOffers, result);

    } else if (id == ViewIds.toggleButtonShowTutorial) {
      // Inverted on purpose: switching "show tutorial" on sets all three has-seen flags to false,
      // so each tutorial shows again.
      UserSettingsStore.setBoolean(SettingKey.HasSeenMainTutorial, !result);
      UserSettingsStore.setBoolean(SettingKey.HasSeenGiftCentreTutorial,
          !result);
      UserSettingsStore.setBoolean(SettingKey.HasSeenSecureMessagingTutorial,
          !result);

    } else if (id == ViewIds.toggleButtonHighUsageOnMobileData) {
      // Controls whether high-bandwidth content is allowed on mobile data, stored directly from
      // the toggle state.
      UserSettingsStore.setBoolean(
          SettingKey.AllowHighBandWidthContentOnMobileData, result);

    }
  }
}
