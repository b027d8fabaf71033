/*
 * Click handler that turns a stored "latitude;longitude;zoom" string into a Google Maps query and
 * opens it, but only if some app can handle the intent.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

class MapLocationListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String coordinates;
   final String label;

   MapLocationListener( MessageCursorAdapter owner, String coordinates, String label )
   {
      this.owner = owner;
      this.coordinates = coordinates;
      this.label = label;
   }

   @Override
   public void onClick( View v )
   {
      if( ( coordinates == null ) || coordinates.equals( "" ) )
         return;

      // Example: "51.5;-0.12;15" with label L gives q=51.5,-0.12&z=15 L. Both "51.5;-0.12" and
      // "51.5;-0.12;" split into two tokens, because the trailing empty token is dropped, so the
      // click returns with no action.
      String[] tokens = coordinates.split( ";" );

      if( tokens.length != 3 )
         return;

      String latitude = tokens[0];
      String longitude = tokens[1];
      String zoom = tokens[2];

      String uriString = String.format( Locale.getDefault(), "https://maps.google.com/maps?q=%s,%s&z=%s %s", latitude, longitude, zoom, label );

      Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( uriString ) );

      // When no app resolves the intent, the click does nothing.
      if( SettingsFragment.canHandleIntent( intent ) )
      {
         owner.activity.startActivity( intent );
      }
   }
}
