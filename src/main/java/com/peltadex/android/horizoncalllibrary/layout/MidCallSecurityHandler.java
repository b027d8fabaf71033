/*
 * Handler that shows the mid-call security layout when AllowMidCallSecurity is on and the current
 * call id does not match a pattern, and hides it otherwise.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

final class MidCallSecurityHandler extends Handler {
   MidCallSecurityHandler(Looper l) {
      super(l);
   }

   public void handleMessage(Message msg) {
      // The whole id must match: any text, then E or T, one digit, a hyphen, then any text. For
      // example, "ab-T3-x" matches and so hides the layout.
      if (UserSettingsStore.getBoolean(SettingKey.AllowMidCallSecurity) && !CallSignaling.callState.getCallId().matches(".*(E|T)[0-9]{1}-.*")) {
         CallActivity.midCallSecurityLayout.setVisibility(View.VISIBLE);
      } else {
         CallActivity.midCallSecurityLayout.setVisibility(View.GONE);
      }
   }

}
