/*
 * Save action for the country and area code dialog. It stores both codes as integers in user
 * settings, then acts on the option value it was built with. Option 1 goes on with the current
 * call's number, option 2 opens the conversations tab, and any other value only closes the dialog.
 * The dialog is dismissed at the end unless option 1 returns early.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

final class CountryAreaCodeSaveClickListener implements View.OnClickListener
{
   final EditText countryCodeInput;
   final EditText areaCodeInput;
   final int type;
   final Dialog dialog;

   CountryAreaCodeSaveClickListener(final EditText countryCode, final EditText areaCode, final int optionValue, final Dialog d)
   {
      this.countryCodeInput = countryCode;
      this.areaCodeInput = areaCode;
      this.type = optionValue;
      this.dialog = d;
   }

   @Override
   public void onClick(final View v)
   {
      try
      {
         // The text goes through Session.toDigits before parsing. Any failure to parse, such as an
         // empty result, is caught and saves 0 instead of keeping the old value.
         final int countryCode = Integer
                  .parseInt(Session.toDigits(this.countryCodeInput.getText().toString()));
         UserSettingsStore.setInt(SettingKey.CountryCode, countryCode);
      }
      catch (final Exception e)
      {
         UserSettingsStore.setInt(SettingKey.CountryCode, 0);
      }
      try
      {
         // Same rule as the country code: a failed parse stores 0 as the area code.
         final int areaCode = Integer
                  .parseInt(Session.toDigits(this.areaCodeInput.getText().toString()));
         UserSettingsStore.setInt(SettingKey.AreaCode, areaCode);
      }
      catch (final Exception e)
      {
         UserSettingsStore.setInt(SettingKey.AreaCode, 0);
      }
      switch (this.type)
      {
         case 1:
            // When interceptCall returns false, the call screen is launched here with the current
            // number and account balance. Otherwise the method returns before the dismiss step.
            if (!MainActivity.interceptCall((Activity) MainActivity.instance, (Fragment) null,
                     CallSignaling.callState.getPhoneNumber()))
            {
               final Intent i = new Intent(MainActivity.getInstance(),
                        CallActivity.class);
               i.putExtra("PhoneNumber", CallSignaling.callState.getPhoneNumber());
               i.putExtra("Credit", CallSignaling.userAccount.getBalance());
               // The dialer flag is set before startActivity, so the call screen can read it when
               // it starts.
               CallActivity.launchedFromDialer = true;
               MainActivity.getInstance().startActivity(i);
               break;
            }
            // the dialog stays open when the call is not started here
            return;
         case 2:
            // Option 2 only switches tabs, then falls through to dismiss the dialog.
            MainActivity.openTab(TabOrder.getInstance().getConversationsTab());
            break;
      }
      this.dialog.dismiss();
   }
}
