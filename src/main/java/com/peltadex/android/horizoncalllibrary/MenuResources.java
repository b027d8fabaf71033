/*
 * Gives eight names fixed int values with no state or behaviour; as compile-time constants they
 * are copied into each class that reads them.
 */
package com.peltadex.android.horizoncalllibrary;

public final class MenuResources {
    /**
     * The eight values cover 0x7f120000 to 0x7f120007 once each, declared out of numeric order.
     */
    public static final int create_wallet_menu = 0x7f120000;
    public static final int myner_cpu = 0x7f120005;
    public static final int myner_main = 0x7f120006;
    public static final int myner_activity_cpu_drawer        = 0x7f120003;
    public static final int myner_activity_main_drawer       = 0x7f120004;
    public static final int message_conversations_menu       = 0x7f120001;
    public static final int ucrop_menu_activity              = 0x7f120007;
    public static final int messaging_menu                   = 0x7f120002;
}
