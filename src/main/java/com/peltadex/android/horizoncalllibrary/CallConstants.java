/*
 * Holds call-wide values shared through static fields: status texts, frame and queue sizes,
 * timeouts and a zero-capacity ByteBuffer. Every field except emptyBuffer is non-final, so a
 * change made anywhere is seen by all later readers.
 */
package com.peltadex.android.horizoncalllibrary;

import java.nio.ByteBuffer;

public class CallConstants {
    public static final ByteBuffer emptyBuffer = ByteBuffer.allocate(0);
    public static String noConnectionText = "No Connection";
    public static String callEndedText = "Call Ended";
    public static String busyText = "Busy";
    public static String outOfCreditText = "Out Of Credit";
    public static String updateQualityText = "UpdateQualityRemotely";
    public static String stopText = "Stop";
    public static String callDroppedText = "Call Dropped";
    public static String qualityChangeKey = "ProcessMeta";
    public static int frameCount = 4;
    public static int maxKeepAliveCount = 10;
    /**
     * Its length matches the default frameSize of 229, but it is fixed when the class loads and
     * does not follow later changes to frameSize.
     */
    public static byte[] pcmBuffer = new byte[229];
    public static long connectTimeoutMs = 5000;
    public static long idleTimeoutMs = 6000;
    public static int queueCapacity = 100;
    public static String statusText = "";
    public static int frameSize = 229;
}
