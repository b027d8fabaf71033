package com.peltadex.android.horizoncalllibrary;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * CallerIdDisplay
 * 
 * The caller's preferred identity display, each with a byte value.
 */
public enum CallerIdDisplay {
    /** Don't do anything. */
    None((byte)0),
    /** Show profile picture only. */
    Picture((byte)1),
    /** Show friendly name only. */
    FriendlyName((byte)2),
    /** Show both profile picture and friendly name. */
    PictureAndFriendlyName((byte)3);


    /**
     * Byte code for each display mode, from 0 to 3.
     */
    final private byte value;

    CallerIdDisplay(byte value)
    {
        this.value = value;
    }

    public byte getValue()
    {
        return this.value;
    }

    @SuppressLint("UseSparseArrays")
    private static final Map<Byte, CallerIdDisplay> valueMap = new HashMap<Byte, CallerIdDisplay>();

    /**
     * Fills the lookup from byte code to display mode once, when the class loads. The codes are
     * unique, so no entry is overwritten.
     */
    static
    {
        for(CallerIdDisplay type : CallerIdDisplay.values())
        {
            CallerIdDisplay.valueMap.put(type.getValue(), type);
        }
    }
}
