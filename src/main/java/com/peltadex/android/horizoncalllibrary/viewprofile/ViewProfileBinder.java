/*
 * Applies a non-empty list of ViewProfiles to the matching children of one row view.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;

import java.util.ArrayList;

public class ViewProfileBinder
{
   protected ArrayList<ViewProfile> profiles;
   protected View rowView;

   public ViewProfileBinder(View rowView, ArrayList<ViewProfile> profiles)
   {
      if (rowView == null) throw new IllegalArgumentException(("Row View cannot be null."));

      if (profiles == null || profiles.size() == 0) throw new IllegalArgumentException(
         ("View Profiles cannot be null or empty."));

      this.rowView = rowView;
      // The list is kept by reference, so later changes to it show up in applyProfiles.
      this.profiles = profiles;

   }

   public void applyProfiles()
   {
      View view;
      for (ViewProfile profile : profiles)
      {
         // Profiles run in list order; an id with no matching view under rowView is skipped
         // silently.
         view = rowView.findViewById(profile.viewId);
         if (view != null)
            profile.apply(view);
      }
   }
}
