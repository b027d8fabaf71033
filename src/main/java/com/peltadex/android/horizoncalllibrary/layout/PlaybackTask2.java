/*
 * Timed playback task that drives the look of one row in the advert list while a message plays.
 * Each progress update redraws the row in its playing form: elapsed time, pause icon, progress
 * bar, stop button, and a loudspeaker icon that matches the flag. Completion clears the message's
 * new flag when the task qualifies, then redraws the row idle with its full duration. Every redraw
 * goes through RowViewHelper, which finds the row by start index within the visible range captured
 * when the task was built.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.listtask.RowViewHelper;
import com.peltadex.android.horizoncalllibrary.viewprofile.BackgroundResProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.BackgroundProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.TextProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;

import java.util.ArrayList;

public class PlaybackTask2 extends AbstractTimedTask
{
   protected int progress = 0;
   protected boolean loudspeakerOn = false;
   /**
    * Field initializers run after the superclass constructor and before the body, so the visible
    * range is taken once and reused by every later redraw, even if the list has scrolled since.
    */
   protected int firstVisible = AdvertActivity.advertList.getFirstVisiblePosition();
   protected int lastVisible = AdvertActivity.advertList.getLastVisiblePosition();
   protected String caption;

   public PlaybackTask2( int startIndex, int endIndex, boolean repeat, int level, String fileName, boolean loudspeakerOn )
   {
      super( startIndex, endIndex, repeat, level, fileName );

      final View view = RowViewHelper.findRowView( startIndex, AdvertActivity.advertList, firstVisible, lastVisible );

      if( view != null )
      {
         TextView textViewMessage = view.findViewById( ViewIds.textViewMessage );

         // The caption stays null when the row is not on screen, and becomes empty when the row
         // has no message text view.
         caption = textViewMessage == null ? "" : textViewMessage.getText().toString();
      }

      this.loudspeakerOn = loudspeakerOn;
   }

   protected void updateAfterResult( Boolean result )
   {
      endSessionIfDone();
      showIdleState();
   }

   protected void updateProgress( Integer... values )
   {
      // Only the first value is used, as the progress bar position.
      progress = values[0];
      showPlayingState();
   }

   public void showPlayingState()
   {
      ArrayList<ViewProfile> list = new ArrayList<ViewProfile>();

      list.add( new TextProfile( ViewIds.textViewPlayTime, View.VISIBLE, elapsedTime() ) );
      list.add( new BackgroundProfile( ViewIds.linearLayoutPlayMessage, View.VISIBLE, DrawableIds.pause ) );
      list.add( new BackgroundProfile( ViewIds.linearLayoutSendMessage, View.GONE ) );
      list.add( new ProgressProfile( ViewIds.progressBarPlayback, View.VISIBLE, progress ) );
      list.add( new BackgroundResProfile( ViewIds.buttonStop, View.VISIBLE, DrawableIds.cancel ) );

      if( loudspeakerOn )
      {
         list.add( new BackgroundResProfile( ViewIds.buttonLoudspeaker, View.VISIBLE, DrawableIds.message_loudspeaker_on ) );
      }
      else
      {
         list.add( new BackgroundResProfile( ViewIds.buttonLoudspeaker, View.VISIBLE, DrawableIds.message_loudspeaker_off ) );
      }

      RowViewHelper.configureRow( startIndex, AdvertActivity.advertList, firstVisible, lastVisible, list );
   }

   public void showIdleState()
   {
      ArrayList<ViewProfile> list = new ArrayList<ViewProfile>();

      list.add( new TextProfile( ViewIds.textViewPlayTime, View.VISIBLE, AdvertActivity.formatCount( durationSeconds ) ) );
      list.add( new BackgroundProfile( ViewIds.linearLayoutPlayMessage, View.VISIBLE, DrawableIds.play ) );
      list.add( new ProgressProfile( ViewIds.progressBarPlayback, View.VISIBLE ) );
      list.add( new BackgroundResProfile( ViewIds.buttonLoudspeaker, View.GONE ) );
      list.add( new BackgroundResProfile( ViewIds.buttonStop, View.INVISIBLE ) );

      // Levels other than 0, 3 and 4 leave the send layout as it was, because no profile is added
      // for it.
      if( level == 0 )
      {
         list.add( new BackgroundProfile( ViewIds.linearLayoutSendMessage, View.GONE ) );
      }
      else if( ( level == 4 ) || ( level == 3 ) )
      {
         list.add( new BackgroundProfile( ViewIds.linearLayoutSendMessage, View.VISIBLE, DrawableIds.send ) );
      }

      RowViewHelper.configureRow( startIndex, AdvertActivity.advertList, firstVisible, lastVisible, list );
   }

   public void endSessionIfDone()
   {
      // Only a task with endIndex 0 and repeat set clears the new flag of the message at
      // startIndex.
      if( ( endIndex == 0 ) && repeat )
      {
         Session.updateMessageIsNew( startIndex, false );
      }
   }

   protected String elapsedTime()
   {
      long currentTime = System.currentTimeMillis();
      long deltaTime = currentTime - startTime;

      // Example: 125000 ms is 125 s, giving 05 seconds and 02 minutes, shown as 02:05. Minutes
      // wrap at 60, so 3700 s shows 01:40.
      int seconds = (int) ( deltaTime / 1000 ) % 60;
      int minutes = (int) ( ( ( deltaTime / 1000 ) / 60 ) % 60 );

      String s_seconds = String.format( "%02d", seconds );
      String s_minutes = String.format( "%02d", minutes );

      return s_minutes + ":" + s_seconds;
   }

   @Override
   protected void onPostExecute( Object result )
   {
      // Bridges the untyped callbacks to the typed handlers. The result must be a Boolean and the
      // values an Integer array at runtime.
      updateAfterResult( (Boolean) result );
   }

   @Override
   protected void onProgressUpdate( Object[] values )
   {
      updateProgress( (Integer[]) values );
   }
}
