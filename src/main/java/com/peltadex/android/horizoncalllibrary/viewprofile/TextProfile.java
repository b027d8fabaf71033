/*
 * Writes a fixed string into a TextView on a visible apply; any other view type makes the cast
 * throw ClassCastException.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;
import android.widget.TextView;

public class TextProfile extends ViewProfile
{
   protected String text;

   public TextProfile(int viewId, int visibility, String text)
   {
      super(viewId, visibility);
      this.text = text;
   }

   @Override
   public void applyToView(View view)
   {
      TextView textView = (TextView) view;
      textView.setText(text);
   }

}
