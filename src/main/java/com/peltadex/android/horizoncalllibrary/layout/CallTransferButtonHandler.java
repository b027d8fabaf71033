/*
 * Handler that refreshes the call-transfer layout's visibility on any message it receives.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

final class CallTransferButtonHandler extends Handler {
   CallTransferButtonHandler(Looper l) {
      super(l);
   }

   public void handleMessage(Message msg) {
      // Both conditions are checked again for every message, so the layout is shown only while a
      // call is active and AllowCallTransfer is true, and is hidden otherwise.
      if (CallActivity.isCallActive() && UserSettingsStore
            .getBoolean(SettingKey.AllowCallTransfer)) {
         CallActivity.transferCallLayout.setVisibility(View.VISIBLE);
      } else {
         CallActivity.transferCallLayout.setVisibility(View.GONE);
      }
   }

}
