/*
 * Holds int constants that rise by one in declaration order, from chip_icon to temperature_icon.
 * As static final ints they are inlined into any code that reads them, so a changed value needs
 * that code recompiled.
 */
package com.peltadex.android.horizoncalllibrary;

public final class MipmapRes {
    public static final int chip_icon = 2130903040;
    public static final int ethereum_icon = 2130903041;
    public static final int hash_icon = 2130903042;
    public static final int home_icon = 2130903043;
    public static final int ic_launcher = 2130903044;
    public static final int ic_launcher_round = 2130903045;
    public static final int io_icon = 2130903046;
    public static final int myner_icon = 2130903047;
    public static final int myner_login_logo = 2130903048;
    public static final int myner_transparent = 2130903049;
    public static final int myner_transparent_dull = 2130903050;
    public static final int temperature_icon = 2130903051;
}
