package com.peltadex.android.horizoncalllibrary.cloud.multipart;

import android.util.Base64;

/**
 * Splits a byte array into chunks whose Base64 text stays within encodedSize characters each.
 */
public class Base64Chunker {
    private byte[] data;
    private int encodedSize;
    
    public Base64Chunker(byte[] data, int encodedSize) {
        this.data = data;
        this.encodedSize = encodedSize;
    }
    
    public int getEncodedSize() {
        return encodedSize;
    }
    
    /**
     * Encodes the chunk at the given zero-based index. The last chunk is clipped to the remaining
     * bytes. For example, with 200 bytes and a chunk size of 75, index 2 starts at 150 and encodes
     * 50 bytes.
     */
    public String encodeChunk(int index) {
        int start = index * getChunkSize();
        int size = getChunkSize();
        
        if (size > data.length - start) {
            size = data.length - start;
        }
        
        return Base64.encodeToString(data, start, size, Base64.NO_WRAP);
    }
    
    /**
     * Integer division counts the full chunks. A remainder adds one more, and empty data still
     * counts as one chunk.
     */
    public int getChunkCount() {
        
        int count = data.length / getChunkSize();
        
        if (data.length % getChunkSize() > 0) {
            ++count;
        }
        
        if (count == 0) {
            ++count;
        }
        
        return count;
    }

    // Raw bytes per chunk so that one chunk encodes to at most encodedSize Base64 characters
    public int getChunkSize() {
        // Each 4 Base64 characters carry 3 bytes, so an encodedSize of 100 gives 25 * 3 = 75
        // bytes.
        return ((getEncodedSize() / 4) * 3);
    }
}
