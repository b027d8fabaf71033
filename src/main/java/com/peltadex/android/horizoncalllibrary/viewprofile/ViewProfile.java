/*
 * Base for settings keyed by view id that accepts only VISIBLE, INVISIBLE or GONE: apply sets
 * visibility, and only VISIBLE views reach applyToView, so hidden ones keep old content.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;

public abstract class ViewProfile
{
   protected int viewId;
   protected int visibility;

   public ViewProfile(int viewId, int visibility)
   {
      if (visibility != View.GONE && visibility != View.INVISIBLE && visibility != View.VISIBLE)
         throw new IllegalArgumentException("Invalid visibility value.");

      this.viewId = viewId;
      this.visibility = visibility;
   }

   public abstract void applyToView(View view);

   public final void apply(View view)
   {
      view.setVisibility(visibility);
      if (visibility == View.VISIBLE)
      {
         applyToView(view);
      }

   }

}
