/*
 * Java side of a native Speex audio codec: the class loads the native library once, and the native
 * methods do the encoding, decoding and buffer work. The initialized flag pairs initCodec with
 * release so destroy runs only after init.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.CallConstants;
import com.peltadex.android.horizoncalllibrary.StringUtils;

public class Speex {
    public static int sampleRate = 1;
    public static int channels = 1;
    public boolean initialized = false;

    static {
        // A non-blank CallConstants.statusText is loaded as a full library path; otherwise the
        // system library named "speex" is loaded by name.
        try {
            if (StringUtils.isBlank(CallConstants.statusText))
                System.loadLibrary("speex");
            else
                System.load(CallConstants.statusText);
        } catch (UnsatisfiedLinkError e) {
            System.out.println("Speex: Failed to load speex library!");
            e.printStackTrace();
        }
    }

    public void release() {
        // The flag is cleared before destroy, so repeated release calls reach the native side
        // once.
        if (initialized) {
            initialized = false;
            destroy();
        }
    }

    public void initCodec(int sampleRate, int channels, int quality, boolean disableHighPass, boolean disableNoise,
                          boolean disableEcho) {
        // The flag is set before init runs and whatever init returns, so release will still call
        // destroy.
        initialized = true;
        init(sampleRate, channels, quality, disableHighPass, disableNoise, disableEcho);
    }

    public native int init(int sampleRate, int channels, int quality, boolean disableHighPass, boolean disableNoise,
                           boolean disableEcho);

    public native int destroy();

    public native int decodeChunk(byte[] frameBytes);

    public native String getData();

    public native String getInfo();

    public native void startChunk(byte[] encoded);

    public native float setQuality(int quality);

    public native void getChunk(byte[] encoded);

    public native void encodeChunkPacket(byte[] encoded);

    public native void finishChunk(byte[] encoded);

    public native int setDecodeBuffer(byte[] frames, int trackTotalAudio);

    public native void releaseDecodeBuffer(byte[] frames);

    public native int appJNI(byte[] encoded1, byte[] encoded2, byte[] decoded1, byte[] decoded2, int audioSize,
                             int trackTotalAudio, byte[] noiseBuffer, boolean silenceMode, boolean silenceMonitor, boolean simMode);

    public native int chunkCharPtr();

    public native int chunkBitPtr();

}
