/*
 * Applies a background resource id to a view during a visible apply; built without an id it keeps
 * 0, and setBackgroundResource(0) removes any background.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;

public class BackgroundResProfile extends ViewProfile
{
   protected int backgroundResId;

   public BackgroundResProfile(int viewId, int visibility, int backgroundResId)
   {
      super(viewId, visibility);
      this.backgroundResId = backgroundResId;
   }

   public BackgroundResProfile(int viewId, int visibility)
   {
      super(viewId, visibility);
   }

   @Override
   public void applyToView(View view)
   {
      view.setBackgroundResource(backgroundResId);
   }

}
