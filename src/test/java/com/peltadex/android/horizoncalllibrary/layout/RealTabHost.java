/*
 * Declares empty Robolectric shadows for TabHost and its TabSpec, which defines no replacement
 * methods, so the calls reach Android's own code.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow hangs the tab indicators on the TabHost instead of its
 * TabWidget, where the badges and the recents tab icon are looked up. This shadow (with
 * {@code @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})}) lets Android's
 * TabHost run as it is.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
    /**
     * The nested TabSpec gets its own empty shadow as well, which replaces Robolectric's TabSpec
     * shadow, so building tab specs also runs Android's code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec
    {
    }
}
