/*
 * Plays a Speex voicemail file on a background task and publishes progress as a percentage. A
 * static lock and static playing flag make playback exclusive across all instances: play claims
 * the flag or returns false, reads the duration from the file name, loads the whole file and hands
 * it to playBytes, which decodes windows of up to 3100 bytes through SpeexPlayer. stop clears that
 * shared flag, ending whichever instance is playing; paused is per instance and only holds
 * playback.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.SafeAsyncTask;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.support.SpeexPlayer;

import java.io.File;
import java.io.RandomAccessFile;

public class AbstractTimedTask extends SafeAsyncTask
{
   private static final String logTag = AbstractTimedTask.class.getName();
   /**
    * Shared by every instance so checking and setting playing happen as one step.
    */
   private static Object lock = new Object();

   protected static boolean playing;
   protected boolean paused;
   protected long progressIntervalMs = 100;
   protected int startIndex;
   protected int endIndex;
   protected int durationSeconds;
   protected boolean repeat;
   protected int level;
   /**
    * Set when the task is constructed, so time-based progress counts from construction, not from
    * play.
    */
   protected long startTime = System.currentTimeMillis();
   protected String filePath;


   public AbstractTimedTask(int startIndex, int endIndex, boolean repeat, int level, String filePath)
   {
      super();
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.repeat = repeat;
      this.level = level;
      this.filePath = filePath;
   }

   protected Boolean play(PlaybackParams... params)
   {
      synchronized (lock)
      {
         if (!playing)
         {
            playing = true;
         }
         else
         {
            return false;
         }
      }
      // Read first so playBytes can choose time-based or byte-based progress.
      durationSeconds = readDuration();
      return playFile(filePath);
   }

   public void stop()
   {
      playing = false;
   }

   protected boolean playFile(String filePath)
   {
      try
      {
         File file = new File(filePath);
         RandomAccessFile f = new RandomAccessFile(file, "r");
         // The whole file goes into one buffer sized from its length; the finally block clears
         // playing even when reading fails.
         byte[] buffer = new byte[(int) file.length()];
         f.readFully(buffer);

         f.close();
         return playBytes(buffer);
      }
      catch (Exception ex)
      {
         Session.logError(logTag, "PlayVoicemail Exception", ex);
      }
      finally
      {
         playing = false;
      }

      return false;
   }

   protected boolean playBytes(byte[] messageAsBytes)
   {
      SpeexPlayer speexPlayer = null;
      try
      {
         try
         {
            speexPlayer = new SpeexPlayer();
         }
         catch (UnsatisfiedLinkError e)
         {
            MediaStorage.logThrowable(logTag, "Unable to load Speex", e);
            return false;
         }

         int totalLength = messageAsBytes.length;
         int totalRead = 0;

         // Matches the 3100-byte chunk buffer VoicemailRecorder encodes into.
         int decodeSize = 3100;

         byte[] fileWriteBuffer = new byte[320];
         byte[] decodeBuffer = new byte[decodeSize];
         int lastProgress = 0;
         long lastProgressUpdateTime = startTime;

         for (;;)
         {
            if (!playing)
            {
               // user has stopped playing
               break;
            }

            // Bytes still to decode, capped at decodeSize; with 5000 in total the first pass takes
            // 3100.
            int length = totalLength - totalRead;

            if (length <= 0)
               break;

            if (length > decodeSize)
               length = decodeSize;

            System.arraycopy(messageAsBytes, totalRead, decodeBuffer, 0, length);

            speexPlayer.setDecodeBuffer(decodeBuffer, length);
            speexPlayer.releaseBuffer(decodeBuffer);

            int decodedPosition = 0;
            for (;;)
            {
               // A window ends once the decoder has consumed it or is within 99 bytes of its end;
               // the unconsumed tail is copied again next window.
               if (decodedPosition >= length || decodedPosition >= decodeSize - 99)
                  break;

               if (!playing)
               {
                  // user has stopped playing
                  break;
               }

               // While paused the loop keeps spinning, calling pause each pass, until paused
               // clears or playing drops.
               if (paused)
               {
                  // pause playing
                  speexPlayer.pause();

               }
               else
               {
                  // resume playing
                  speexPlayer.resume();

                  int decodeSuccess = -1;
                  decodeSuccess = speexPlayer.decodeChunk(fileWriteBuffer);
                  // A negative result ends the stream: totalRead jumps to totalLength so the outer
                  // loop exits as well.
                  if (decodeSuccess < 0)
                  {
                     // we have finished playing
                     totalRead = totalLength;
                     lastProgress = 100;
                     break;
                  }
                  decodedPosition = speexPlayer.getDecodedPosition();
                  speexPlayer.write(fileWriteBuffer);

                  // update the progress at most once every progressIntervalMs
                  if (System.currentTimeMillis() >= lastProgressUpdateTime + progressIntervalMs)
                  {
                     // Example by bytes: 3010 from earlier windows plus 1000 decoded, out of 8000,
                     // gives 50.
                     if (durationSeconds == 0)
                     {
                        // duration unknown, estimate from the bytes decoded so far
                        lastProgress = ((totalRead + decodedPosition) * 100)
                              / totalLength;
                     }
                     else
                     {
                        // Elapsed time over duration, e.g. 2500 ms into a 10-second file gives
                        // 250000 / 10000 = 25; this can exceed 100.
                        lastProgress =
                           CallUtils
                              .longToInt(((System.currentTimeMillis() - startTime) * 100l) / (durationSeconds * 1000));
                     }
                     publishProgress(lastProgress);
                     lastProgressUpdateTime = System.currentTimeMillis();
                  }
               }
            }

            // Advancing by the decoder position keeps unconsumed bytes, e.g. 3010 of 3100 consumed
            // sets totalRead to 3010.
            totalRead = totalRead + decodedPosition;
         }

         // Sends the final value again: 100 at end of stream, or the last computed percentage
         // after a stop.
         publishProgress(lastProgress);

         return true;
      }
      catch (Exception ex)
      {
         Session.logError(logTag, "Speex Playback", ex);
      }
      finally
      {
         playing = false;
         if (speexPlayer != null)
         {
            try
            {
               // A link error here makes the method return false even after full playback, since
               // the return in finally overrides the earlier true.
               speexPlayer.release();
            }
            catch (UnsatisfiedLinkError e)
            {
               MediaStorage.logThrowable(logTag, "Speex stopped failed", e);
               return false;
            }
         }
      }
      return false;
   }

   @Override
   protected Object doInBackground(Object[] params)
   {
      return play((PlaybackParams[]) params);
   }


   protected int readDuration()
   {
      // Strips the extension and either storage directory prefix, then splits the bare name on
      // underscores.
      String fileParts[] =
         filePath.replace(".spx", "").replace(MediaStorage.getInboxDir(false), "").replace(MediaStorage.getOutboxDir(), "")
            .split("_");
      if (fileParts != null && fileParts.length > 3)
      {
         // A non-numeric part leaves the duration unknown.
         try
         {
            // The fourth part holds seconds, e.g. a_b_c_42.spx gives 42; fewer than four parts
            // gives 0.
            return Integer.parseInt(fileParts[3]);
         }
         catch (NumberFormatException e)
         {
            return 0;
         }
      }
      else
      {
         return 0;
      }
   }

   public boolean isPlaying()
   {
      return playing;
   }
}
