/*
 * Click handler that opens ImageViewerActivity with the stored image path and caption as intent
 * extras, launched from the adapter's activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class ImageViewerClickListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String path;
   final String caption;

   ImageViewerClickListener( MessageCursorAdapter owner, String path, String caption )
   {
      this.owner = owner;
      this.path = path;
      this.caption = caption;
   }

   @Override
   public void onClick( View v )
   {
      Intent openImageView = new Intent( owner.activity, ImageViewerActivity.class );
      // The extras go under the keys PATH and CAPTION, so any reader must use exactly these keys.
      openImageView.putExtra( "PATH", path );
      openImageView.putExtra( "CAPTION", caption );
      owner.activity.startActivity( openImageView );
   }
}
