// Stand-in for android-transcoder (net.ypresto.androidtranscoder), which no package registry
// serves: the output-format strategy interface that support/EncoderFormats implements.
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

/**
 * Chooses the output formats of a transcode from the input's.
 */
public interface MediaFormatStrategy {

    /**
     * @return the video output format, or null to keep the video track as it is
     */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    /**
     * @return the audio output format, or null to keep the audio track as it is
     */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
