/*
 * Click handler that builds a Google Maps query from a "latitude;longitude;zoom" string and the
 * label, then starts the view intent without first checking for a handler.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

class MapLocationNoCheckListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String coordinates;
   final String label;

   MapLocationNoCheckListener( MessageCursorAdapter owner, String coordinates, String label )
   {
      this.owner = owner;
      this.coordinates = coordinates;
      this.label = label;
   }

   @Override
   public void onClick( View v )
   {
      // A null or empty value, or any value that does not split into exactly three parts, ends the
      // click with no action.
      if( ( coordinates == null ) || coordinates.equals( "" ) )
         return;

      String[] tokens = coordinates.split( ";" );

      if( tokens.length != 3 )
         return;

      String latitude = tokens[0];
      String longitude = tokens[1];
      String zoom = tokens[2];

      String uriString = String.format( Locale.getDefault(), "https://maps.google.com/maps?q=%s,%s&z=%s %s", latitude, longitude, zoom, label );

      Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( uriString ) );

      // If no app matches, startActivity throws ActivityNotFoundException instead of silently
      // returning.
      owner.activity.startActivity( intent );
   }
}
