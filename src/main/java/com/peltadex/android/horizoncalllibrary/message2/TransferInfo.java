package com.peltadex.android.horizoncalllibrary.message2;

public interface TransferInfo {
    public String getString();

    public short getShort1();

    public short getShort2();

    public byte getByte1();

    public long getLong1();

    public byte getByte2();

    public long getLong2();

    public byte getByte3();

    public long getLong3();

    public byte getByte4();
}
