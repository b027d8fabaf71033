/*
 * Click handler that hides a row's image, shows its progress bar, and starts a GiphyByIdTask for
 * the stored url with the adapter's activity as context.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.giphy.GiphyByIdTask;

class DownloadClickListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final ImageView image;
   final ProgressBar progressBar;
   final String url;

   DownloadClickListener( MessageCursorAdapter owner, ImageView image, ProgressBar progressBar, String url )
   {
      this.owner = owner;
      this.image = image;
      this.progressBar = progressBar;
      this.url = url;
   }

   @Override
   public void onClick( View v )
   {
      // The views are switched before the task starts so the progress bar appears at once. This
      // listener never switches them back.
      image.setVisibility( View.GONE );
      progressBar.setVisibility( View.VISIBLE );

      GiphyByIdTask dlTask = new GiphyByIdTask( owner.activity, url );
      dlTask.execute();
   }
}
