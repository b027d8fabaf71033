/*
 * Click handler that compares the account balance with the notarisation cost setting. It shows
 * either a confirmation dialog or an out-of-credit dialog, each quoting the formatted cost, and
 * always closes the popup menu afterwards.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.NotariseMessageDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.OutOfCreditDialog;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.text.DecimalFormat;

class NotarisationCostListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final long messageId;

   NotarisationCostListener( MessageCursorAdapter owner, long messageId )
   {
      this.owner = owner;
      this.messageId = messageId;
   }

   @Override
   public void onClick( View v )
   {
      // Both amounts are compared in hundredths. A balance of 5.00 becomes 500, and the int cast
      // drops any fraction of a hundredth.
      int accountBalance = (int) ( CallSignaling.userAccount.getBalance() * 100.0F );
      int notarisationCost = UserSettingsStore.getInt( SettingKey.NotarisationCost );

      DecimalFormat df = new DecimalFormat();

      df.setMaximumFractionDigits( 2 );
      df.setMinimumFractionDigits( 2 );

      // A cost setting of 150 is shown as a space, the currency symbol, then 1.50. The two fixed
      // decimals come from the digit limits set above.
      String costString = " " + Strings.currencySymbol + df.format( (float) notarisationCost / 100 );

      // A balance exactly equal to the cost counts as enough credit.
      if( accountBalance >= notarisationCost )
      {
         new NotariseMessageDialog( MessagesActivity.instance,
                                 Strings.notarisationTitle, Strings.notarisationConfirmMessage + costString, messageId ).show();
      }
      else
      {
         new OutOfCreditDialog( MessagesActivity.instance,
                               Strings.notarisationTitle, Strings.notarisationLowBalanceMessage + costString ).show();
      }
      owner.popupMenu.close();
   }
}
