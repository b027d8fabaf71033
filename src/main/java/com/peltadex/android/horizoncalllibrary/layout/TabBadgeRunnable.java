/*
 * Updates the badge text view inside one tab of the main activity's tab host. A positive count is
 * shown as a number, and zero or less hides the badge.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ViewIds;

final class TabBadgeRunnable implements Runnable
{
   final int position;
   final int count;

   TabBadgeRunnable(final int tabPosition, final int tabCount)
   {
      this.position = tabPosition;
      this.count = tabCount;
   }

   @Override
   public void run()
   {
      final TextView tv = (TextView) MainActivity.tabHost.getTabWidget().getChildAt(this.position)
               .findViewById(ViewIds.textViewBadge);
      if (this.count > 0)
      {
         tv.setVisibility(View.VISIBLE);
         tv.setText(String.valueOf(this.count));
      }
      else
      {
         tv.setVisibility(View.GONE);
      }
      // Counts above 9, which have two or more digits, use the smaller text size 10. For example,
      // 12 is drawn at size 10 and 7 at size 12.
      if (this.count > 9)
      {
         tv.setTextSize(10);
      }
      else
      {
         tv.setTextSize(12);
      }
   }
}
