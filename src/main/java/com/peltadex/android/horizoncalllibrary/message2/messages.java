package com.peltadex.android.horizoncalllibrary.message2;

public class messages {
    protected byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }
}
