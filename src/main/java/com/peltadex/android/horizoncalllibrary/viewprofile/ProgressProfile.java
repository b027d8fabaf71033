/*
 * Sets a ProgressBar's progress when the profile is applied visibly; any other view type fails the
 * cast, and the two-argument constructor leaves progress at 0.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressProfile extends ViewProfile
{
   protected int progress;

   public ProgressProfile(int viewId, int visibility, int progress)
   {
      super(viewId, visibility);
      this.progress = progress;
   }

   public ProgressProfile(int viewId, int visibility)
   {
      super(viewId, visibility);
   }

   @Override
   public void applyToView(View view)
   {
      ProgressBar progressBar = (ProgressBar) view;
      progressBar.setProgress(progress);

   }

}
