/*
 * Watches the country code field and updates the label and the area code field after each edit.
 * Code 1 shows its own label and reveals the area code field. Any other number, or text that does
 * not parse, shows the default label and hides the area code field.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;

final class CountryCodeTextWatcher implements TextWatcher
{
   final EditText countryCodeInput;
   final TextView countryCodeLabel;
   final EditText areaCodeInput;

   CountryCodeTextWatcher(final EditText countryCode, final TextView label, final EditText areaCode)
   {
      this.countryCodeInput = countryCode;
      this.countryCodeLabel = label;
      this.areaCodeInput = areaCode;
   }

   @Override
   public void afterTextChanged(final Editable s)
   {
      try
      {
         // The whole field is parsed as a long, so "01" also counts as 1. An empty field throws
         // NumberFormatException and takes the catch path.
         final long countryCode = Long.parseLong(this.countryCodeInput.getText().toString());

         if (countryCode == 1)
         {
            this.countryCodeLabel.setText(MainActivity.countryLabel1);
            this.areaCodeInput.setVisibility(View.VISIBLE);
         }
         else
         {
            this.countryCodeLabel.setText(MainActivity.countryLabelDefault);
            this.areaCodeInput.setVisibility(View.GONE);
         }
      }
      catch (final Exception e)
      {
         // Besides logging, the catch path sets the same default label and hidden area code as the
         // non-1 branch, so a cleared field looks like any other code.
         Session.logError("Prompt for Country Code", "Country Code was not a number!", e);
         this.countryCodeLabel.setText(MainActivity.countryLabelDefault);
         this.areaCodeInput.setVisibility(View.GONE);
      }
   }

   /**
    * The before and during hooks are required by TextWatcher and do nothing; all the work happens
    * after the text changes.
    */
   @Override
   public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
   {
   }

   @Override
   public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
   {
   }
}
