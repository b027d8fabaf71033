/*
 * Records microphone audio into a Speex file in the outbox on a background task. Executing the
 * task toggles the recording flag; when it turns on, startRecording opens an 8 kHz mono 16-bit
 * AudioRecord, sets up the encoder and blocks in recordToFile until stopRecording clears the flag.
 * recordToFile packs 320-byte reads into chunks of just over 3000 bytes in a 64 KiB message, then
 * writes the file with its seconds added to the name and links it to the call. The Boolean result
 * reaches onRecordingFinished.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Vibrator;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.SafeAsyncTask;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.support.Speex;

public class VoicemailRecorder extends SafeAsyncTask
{
   private static final String logTag11 = VoicemailRecorder.class.getName();

   protected AudioRecord recorder;

   /**
    * Checked at the top of each recording pass; clearing it ends the loop within one 320-byte
    * read.
    */
   protected boolean recording;
   protected Speex encoder;
   protected long callId;
   protected String fileName;
   protected int durationSeconds;

   public VoicemailRecorder(long callId, String fileName)
   {
      super();
      this.callId = callId;
      this.fileName = fileName;
   }

   protected Boolean toggleRecording(String... params)
   {
      // Never null: false when this call turned recording off, otherwise startRecording's result,
      // which arrives only after recording ends.
      Boolean stopped = null;
      if (recording)
      {
         recording = false;
         stopped = false;
      }
      else
      {
         recording = true;
         stopped = startRecording();
      }
      return stopped;
   }

   protected void onRecordingFinished(Boolean stopped)
   {}

   public void recordToFile(String fileName)
   {
      try
      {
         long startTimeMs = System.currentTimeMillis();
         // 320 bytes is 160 16-bit samples, 20 ms of audio at 8 kHz.
         int buffer_size = 320;

         byte[] sampleBytes = new byte[buffer_size];
         byte[] mChunkBuffer = new byte[3100];
         int chunkSize = 0;

         encoder.startChunk(mChunkBuffer);

         int messageSize = 65536;

         byte[] speexMessage = new byte[messageSize];
         int m = 0;

         boolean moreData = false;
         for (;;)
         {
            if (!recording)
            {
               // A partial chunk still pending is written after the loop.
               moreData = chunkSize > 0;
               break;
            }

            encoder.finishChunk(mChunkBuffer);
            recorder.read(sampleBytes, 0, buffer_size);
            encoder.getChunk(mChunkBuffer);

            encoder.encodeChunkPacket(sampleBytes);

            chunkSize = encoder.chunkCharPtr();

            if (encoder.chunkBitPtr() > 0)
               chunkSize++;

            // A chunk is flushed into the message at offset m once it passes 3000 bytes.
            if (chunkSize > 3000)
            {
               encoder.finishChunk(mChunkBuffer);
               System.arraycopy(mChunkBuffer, 0, speexMessage, m, chunkSize);
               m += chunkSize;

               // Example with 3010-byte chunks: after 20, 60200 + 3100 still fits; after 21, 63210
               // + 3100 exceeds 65536 and recording stops.
               if (m + 3100 > messageSize || !recording)
               {
                  // message buffer is full or recording was stopped, let the user feel it
                  if (Session.getContext() != null)
                  {
                     Vibrator v = (Vibrator) Session.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                     v.vibrate(1000);
                  }
                  break;
               }

               mChunkBuffer = new byte[3100];
               encoder.startChunk(mChunkBuffer);
               chunkSize = 0;
            }
         }
         long stopTimeMs = System.currentTimeMillis();

         // Whole seconds, truncated, from entering recordToFile; under one second gives 0 and
         // leaves the name unchanged.
         durationSeconds = CallUtils.longToInt((stopTimeMs - startTimeMs) / 1000);

         if (durationSeconds > 0)
         {
            String[] fileNameParts = fileName.split("\\.");
            if (fileNameParts != null && fileNameParts.length > 1)
            {
               // E.g. a_b_c.spx after 7 seconds becomes a_b_c_7.spx, which readDuration and
               // VoicemailEntry parse back; anything past a second dot is dropped.
               fileName = fileNameParts[0] + "_" + durationSeconds + "." + fileNameParts[1];
            }
         }

         // The pending chunk always fits: it is at most 3000 bytes, and the loop only continued
         // while 3100 more were free.
         if (moreData)
         {
            encoder.finishChunk(mChunkBuffer);
            System.arraycopy(mChunkBuffer, 0, speexMessage, m, chunkSize);
            m += chunkSize;
         }

         if (m > 0)
         {
            MediaStorage.createFileIfMissing(MediaStorage.getOutboxDir(), fileName);
            MediaStorage.appendBytesToFile(MediaStorage.getOutboxDir(), fileName, speexMessage, m);

            if (callId >= 0)
            {
               Session.updateMessageReference(callId, fileName);
            }
         }

         // Stored even when nothing was written, so getFileName reports the suffixed name.
         this.fileName = fileName;
      }
      catch (Exception ex)
      {
         Session.logError(logTag11, "Exception recording voicemail.", ex);
      }
   }

   protected boolean startRecording()
   {
      try
      {
         // At least two 320-byte reads, raised to the platform minimum when that is larger.
         int minSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
         int buffer_size = 320 * 2;

         if (buffer_size <= minSize)
            buffer_size = minSize;

         encoder = new Speex();
         boolean success = initRecorder(buffer_size);
         // Failure is only logged; the startRecording call below then runs on the last,
         // uninitialized AudioRecord, whose IllegalStateException reaches the outer catch and
         // returns false.
         if (!success)
         {
            Session.logError(logTag11, "Failed to find recording source.");
         }

         recorder.startRecording();

         int callQuality = Session.getCallQualityRating(UserSettingsStore.getInt(SettingKey.CallQuality));

         try
         {
            // True from API level 21 (LOLLIPOP) up; passed as initCodec's last argument.
            boolean isSpeexEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            encoder.initCodec(callQuality, UserSettingsStore.getInt(SettingKey.EchoTailLength),
               UserSettingsStore.getInt(SettingKey.EchoDelayBufferSize), false, false, isSpeexEnabled);

         }
         catch (UnsatisfiedLinkError e)
         {
            MediaStorage.logThrowable(logTag11, "Unable to start Speex", e);
            return false;
         }

         // Blocks until recording stops, so the finally block runs only after the file is written.
         recordToFile(fileName);

         return true;
      }
      catch (Exception ex)
      {
         Session.logError(logTag11, "Recording", ex);
         return false;
      }
      finally
      {
         // The recorder is stopped and released only while still recording; the encoder is
         // released and recording cleared on every path.
         if (recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
         {
            recorder.stop();
            recorder.release();
         }

         if (encoder != null)
            encoder.release();

         recording = false;
      }
   }

   protected boolean initRecorder(int bufferSize)
   {
      // Tries audio sources in order from DEFAULT up to VOICE_RECOGNITION and keeps the first that
      // reports the initialized state.
      for (int i = MediaRecorder.AudioSource.DEFAULT; i <= MediaRecorder.AudioSource.VOICE_RECOGNITION; i++)
      {
         recorder = new AudioRecord(i, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
            bufferSize);

         if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
         {
            return true;
         }
         else
         {
            Session.logError(logTag11, "AudioRecord init failed with error: " + recorder.getState() + " for source: "
               + i);
         }
      }
      // On success recorder holds the working instance; on failure it holds the last source tried.
      return false;
   }

   public int getDurationSeconds()
   {
      return durationSeconds;
   }

   public String getFileName()
   {
      return fileName;
   }

   public boolean isRecording()
   {
      return recording;
   }

   @Override
   protected Object doInBackground(Object[] params)
   {
      return toggleRecording((String[]) params);
   }

   @Override
   protected void onPreExecute()
   {
   }

   public void stopRecording()
   {
      // Only clears the flag; recordToFile notices it on its next pass, then writes the file.
      recording = false;
   }

   @Override
   protected void onPostExecute(Object result)
   {
      onRecordingFinished((Boolean) result);
   }

}
