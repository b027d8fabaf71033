/*
 * Click listener that requests a top-up with the third entry of its values array; an array shorter
 * than three throws on click.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DenomClickListener2 implements View.OnClickListener {

   final CashuTopupActivity activity;
   final String[] values;

   DenomClickListener2(final CashuTopupActivity activity,
         final String[] values) {
      this.activity = activity;
      this.values = values;
   }

   @Override
   public void onClick(final View v) {
      this.activity.requestTopup(this.values[2]);
   }
}
