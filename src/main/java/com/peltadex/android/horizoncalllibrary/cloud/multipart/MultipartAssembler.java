package com.peltadex.android.horizoncalllibrary.cloud.multipart;

import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.NewDataMessage;

/**
 * Collects numbered parts of one message, keyed by message id, and joins them once every part is
 * present.
 */
public interface MultipartAssembler {
    public void add(NewDataMessage message);
    public Boolean isComplete(NewDataMessage message);
    public byte[] assemble(long messageId);
}
