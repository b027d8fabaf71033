/*
 * Parses a recording file name by position after dropping every ".spx" and splitting on
 * underscores: caller number, date, session id, then duration in seconds.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

import com.peltadex.android.horizoncalllibrary.Session;

public class VoicemailEntry
{
   private String fileName;
   private CallState callState;
   private String callerNumber;
   private String date;
   private String sessionId;
   private int duration;

   public VoicemailEntry(String fileName, CallState callState)
   {
      if (fileName == null) throw new IllegalArgumentException("File name cannot be null");

      this.fileName = fileName;

      // Example: unpl123_x_s9_15.spx gives caller number 123, session id s9 and duration 15.
      String[] fileParts = fileName.replace(".spx", "").split("_");

      this.callState = callState;

      // With fewer than three parts the caller number, date and session id stay null.
      if (fileParts.length > 2)
      {
         // Removes every occurrence of unpl, not just a leading one.
         callerNumber = fileParts[0].replace("unpl", "");
         date = fileParts[1];
         sessionId = fileParts[2];
      }

      if (fileParts.length > 3)
      {
         String durationStr = fileParts[3];
         try
         {
            duration = Integer.parseInt(durationStr);
         }
         catch (Exception ex)
         {
            // A non-integer fourth part is logged and duration stays 0, as when there is none.
            Session.logError("VoicemaliEntry", "Voicemail duration in filename was not an integer", ex);
         }
      }
   }

   public boolean isFirstSegment()
   {
      // True when an inner part is exactly 00, such as a_00_b.spx; a leading or trailing 00 does
      // not match.
      return fileName.contains("_00_");
   }

   public final CallState getCallState()
   {
      return callState;
   }

   public final String getFileName()
   {
      return fileName;
   }

   /**
    * The number the recording is for, the third part of its name (MediaStorage.buildRecordingName's
    * target), or null when the name has fewer than three parts.
    */
   public final String getNumber()
   {
      return sessionId;
   }

   public final String getSessionId()
   {
      return sessionId;
   }

   public final int getDuration()
   {
      return duration;
   }

}
