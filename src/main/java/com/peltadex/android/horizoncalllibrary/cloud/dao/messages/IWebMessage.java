/*
 * Lets any message report which WebMessageType it is.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

public interface IWebMessage {
    public WebMessageType getWebMessageType();
}
