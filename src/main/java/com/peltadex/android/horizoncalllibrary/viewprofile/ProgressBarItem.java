/*
 * Drives a CircleProgressBar: the constructor turns durationSeconds and total into a percentage,
 * and applying sets it and passes durationSeconds as milliseconds to animateProgress.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;

public class ProgressBarItem extends ViewProfile
{
   protected float percent;
   protected int total;
   protected int durationSeconds;
   protected int style;

   public ProgressBarItem(int viewId, int visibility, int total, int durationSeconds, int style)
   {
      super(viewId, visibility);
      this.total = total;
      this.durationSeconds = durationSeconds;
      this.style = style;
      // Float division, e.g. 30 of 60 gives 50.0; a total of 0 gives infinity or NaN, not an
      // exception.
      this.percent = (float) durationSeconds / total * 100;

   }

   @Override
   public void applyToView(View view)
   {
      CircleProgressBar progressBar = (CircleProgressBar) view;
      progressBar.setProgress(percent);
      progressBar.animateProgress(0, durationSeconds * 1000);
   }

}
