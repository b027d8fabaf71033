/*
 * Contract, implemented by MultipartAssemblerImpl, for adding DataMessage parts, checking
 * completeness and assembling bytes by id.
 */
package com.peltadex.android.horizoncalllibrary.cloud.multipart;

import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.DataMessage;

public interface MultipartAssembler {
    public void add(DataMessage message);
    public Boolean isComplete(DataMessage message);
    public byte[] assemble(long messageId);
}
