/*
 * Supplies output formats to the transcoder. Video is re-encoded as H.264 (video/avc) at the
 * input's width and height with the chosen bitrate. Audio is re-encoded as AAC only when both an
 * audio bitrate and a channel count are given. The no-argument constructor uses 8,000,000 bits per
 * second for video and leaves audio unset.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

public class EncoderFormats implements MediaFormatStrategy {
    private final int bitrate;
    private final int audioBitrate;
    private final int channelCount;

    public EncoderFormats(){
        this(8000000);
    }

    public EncoderFormats(int bitrate){
        // -1 for both audio parameters makes createAudioOutputFormat() return null.
        this(bitrate, -1, -1);
    }

    public EncoderFormats(int bitrate, int audioBitrate, int channelCount){
        this.bitrate = bitrate;
        this.audioBitrate = audioBitrate;
        this.channelCount = channelCount;
    }

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
        // Width and height are copied from the input format, so the source resolution is kept and
        // only codec and rates change.
        MediaFormat videoFormat = MediaFormat.createVideoFormat(
                "video/avc",
                inputFormat.getInteger(MediaFormat.KEY_WIDTH),
                inputFormat.getInteger(MediaFormat.KEY_HEIGHT)
        );
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
        // The rates are fixed whatever the input uses: 30 frames per second, with a key frame
        // every 3 seconds.
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        // COLOR_FormatSurface makes the encoder take its frames from an input Surface instead of
        // byte buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return videoFormat;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        MediaFormat audioFormat;

        // audio is left untouched unless both audio parameters were given
        if(this.audioBitrate != -1 && this.channelCount != -1) {
            // The sample rate is carried over from the input. Only channel count, profile and
            // bitrate are set here.
            audioFormat = MediaFormat.createAudioFormat(
                    "audio/mp4a-latm",
                    inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    this.channelCount);
            // AAC Low Complexity profile.
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.audioBitrate);
        }
        else{
            audioFormat = null;
        }

        return audioFormat;
    }
}
