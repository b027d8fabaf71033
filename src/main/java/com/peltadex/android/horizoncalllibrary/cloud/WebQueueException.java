/*
 * A checked exception for a Web Client queue failure. WebQueueClient wraps I/O errors, refusals
 * and interrupts in it and keeps the cause.
 */
package com.peltadex.android.horizoncalllibrary.cloud;

/**
 * A message could not be put on, or taken from, a Web Client queue.
 */
public class WebQueueException extends Exception {

    public WebQueueException(String message) {
        super(message);
    }

    public WebQueueException(String message, Throwable cause) {
        super(message, cause);
    }
}
