/*
 * Enumerates call and voicemail recording states, each holding a text label set by its
 * constructor.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

public enum CallState
{
   OUTBOUND("Outbound"), INBOUND("Inbound"), RECORD("Record"), RECORDING("Recording"), PLAY("Play"), PAUSED("Paused"), SEND(
      "Send");

   private String label;

   private CallState(String label)
   {
      this.label = label;
   }

}
