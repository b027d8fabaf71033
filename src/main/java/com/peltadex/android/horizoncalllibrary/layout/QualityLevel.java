/*
 * Named quality levels, each carrying a fixed integer that package code reads through getValue.
 */
package com.peltadex.android.horizoncalllibrary.layout;

public enum QualityLevel
{
    LOW(7), MEDIUM(10), HIGH(13), HD(60);

    private int value;

    private QualityLevel(int value)
    {
        this.value = value;
    }

    int getValue()
    {
        return this.value;
    }
}
