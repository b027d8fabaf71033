package com.peltadex.android.horizoncalllibrary.message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generates an application wide id based on datetime down to milliseconds,
 * adding a counter offset for ids made within the same millisecond.
 */
public class IdGenerator {
    private static final Object lock = new Object();
    /**
     * Formats the time down to milliseconds and appends four zeros, so ids within one millisecond
     * can be offset without reaching the next millisecond; for example 12:00:00.123 becomes
     * ...1200001230000.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssSSS0000");
    private static long timestamp = 0;
    private static long lastTimestamp = 0;
    /**
     * The counter is a signed byte and is compared with 0xFF, which it can never reach; after 127
     * it wraps to negative.
     */
    private static byte counter = 0;

    public static long nextId() {
        // All state is static, and SimpleDateFormat is not thread-safe, so every read and write is
        // done under this lock.
        synchronized (lock) {
            Date date = new Date();
            timestamp = Long.parseLong(dateFormat.format(date));
            // For the same millisecond, counter 1 gives an id of timestamp + 10 and counter 2
            // gives timestamp + 20.
            if (timestamp == lastTimestamp) {
                if (counter < 0xFF) {
                    // same millisecond: offset the id by the counter
                    long offset = 10 * (counter++);
                    return timestamp + offset;
                } else {
                    // wait 1 millisecond to reset
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        // and reset interrupted status
                        Thread.currentThread().interrupt();
                    }

                    Date date2 = new Date();
                    timestamp = Long.parseLong(dateFormat.format(date2));
                }
            }
            // A new millisecond resets the counter to 1, because the bare timestamp has already
            // been used as that millisecond's first id.
            counter = 1;
            lastTimestamp = timestamp;

            return timestamp;
        }
    }
}
