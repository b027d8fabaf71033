// Stand-in for android-transcoder (net.ypresto.androidtranscoder), which no package registry
// serves: the 720p preset that layout/QuickContactChooserActivity asks for.
package net.ypresto.androidtranscoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Ready-made output format strategies.
 */
public class MediaFormatStrategyPresets {

    /**
     * H.264 at 1280x720 (720x1280 for a portrait input) with the given bitrate; audio is kept.
     */
    public static MediaFormatStrategy createAndroid720pStrategy(final int bitrate) {
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
                // Unlike the library, which returns null to pass through inputs at or below 720p
                // and rejects sizes that are not 16:9, this stub always returns a 720p format.
                boolean portrait = inputFormat.getInteger(MediaFormat.KEY_HEIGHT)
                        > inputFormat.getInteger(MediaFormat.KEY_WIDTH);
                MediaFormat format = MediaFormat.createVideoFormat("video/avc",
                        portrait ? 720 : 1280, portrait ? 1280 : 720);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
                return null;
            }
        };
    }
}
