/*
 * Empty type naming the arguments AbstractTimedTask.play accepts; it carries no data.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

public class PlaybackParams
{
}
