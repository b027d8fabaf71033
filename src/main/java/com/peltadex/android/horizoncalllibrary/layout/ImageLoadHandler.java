/*
 * Handler that expects an ImageView in each message's obj field and asks the main activity to load
 * that view with the placeholder image.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

final class ImageLoadHandler extends Handler
{
   ImageLoadHandler(final Looper looper)
   {
      super(looper);
   }

   @Override
   public void handleMessage(final Message m)
   {
      final ImageView i = (ImageView) m.obj;
      MainActivity.loadImage(i, MainActivity.placeholderImage);
   }
}
