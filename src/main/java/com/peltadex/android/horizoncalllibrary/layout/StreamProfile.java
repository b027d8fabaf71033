/*
 * Describes a stream as a square grid of tiles plus a quality level, and keeps one process-wide
 * current profile. Four presets exist; create builds a new profile and makes it current,
 * setCurrent and resetCurrent replace it, and getCurrent falls back to the HD preset when none was
 * set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

public final class StreamProfile 
{         
    /**
     * The HD preset uses a 3 by 3 grid; the others use a single tile.
     */
    public static final StreamProfile  hdProfile= new StreamProfile(QualityLevel.HD, 3);
    public static final StreamProfile  highProfile = new StreamProfile(QualityLevel.HIGH, 1);
    public static final StreamProfile  mediumProfile = new StreamProfile(QualityLevel.MEDIUM, 1);
    public static final StreamProfile  lowProfile = new StreamProfile(QualityLevel.LOW, 1);
        
    private static StreamProfile current = null; 
    private final QualityLevel quality;
    private final int count;
    private final int quota;
    private int tileSize;
    private final int side;    
    private final int tileCount;
    
    private StreamProfile(QualityLevel quality, int count)
    {
        this.quality = quality;
        this.count = count;
        // Integer division: count 3 gives tileSize 40, side 120, quota floor(100/9) = 11 and
        // tileCount 9, and count 1 gives 120, 120, 100 and 1. Count 7 gives tileSize 17 and side
        // 119, so side is below 120 when count does not divide it, and count 0 throws
        // ArithmeticException here.
        this.tileSize = 120 / this.count;
        this.quota = (int)Math.floor(100.0 / (this.count * this.count)); 
        this.side = this.tileSize * this.count;    
        this.tileCount = (int) Math.pow(this.count, 2);
    }
    
    /**
     * Unlike the presets, the new profile replaces current immediately.
     */
    public static StreamProfile create(QualityLevel quality, int count)
    {
      current = new StreamProfile(quality, count);
      return current;
    }
    
    public static StreamProfile setCurrent(StreamProfile streamProfile)
    {
        current = streamProfile;
        return current;
    }
    
    /**
     * Makes hdProfile current the first time current is read while unset, so callers never get
     * null.
     */
    public static StreamProfile getCurrent()
    {
        if(current==null)
        {
            current = hdProfile;
        }
        
        return current;
    }
    
    public static StreamProfile resetCurrent()
    {
        current = hdProfile;
        return current;
    }
    
    public int getSide()
    {
        return side;
    }  
    
    public int getQuota()
    {
        return quota;
    }
    
    public int getCount()
    {
        return this.count;
    }
    
    public QualityLevel getQuality()
    {
        return this.quality;
    } 
    
    public int getTileSize()
    {
        return this.tileSize;
    } 
    
    /**
     * Fixed at 100 for every profile.
     */
    public int getFrameIntervalMs()
    {
        return 100;
    }
    
    public int getTileCount()
    {
        return this.tileCount;
    }    
}
