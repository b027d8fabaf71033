/*
 * Variant of ProgressAlertDialog that inflates a circular progress layout. getLayoutId is read
 * while the base constructor builds the view, and dismissProgress dismisses the underlying dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class CircleProgressDialog extends ProgressAlertDialog
{

   public CircleProgressDialog(Activity activity, String title, String message)
   {
      super(activity, title, message);
      this.activity = activity;
   }
   
    @Override
    protected int getLayoutId()
    {
	return LayoutResources.abbey_dialog_progress_circle;
    }
    
    @Override
    public void dismissProgress()
    {
	dialog.dismiss();
    }

}
