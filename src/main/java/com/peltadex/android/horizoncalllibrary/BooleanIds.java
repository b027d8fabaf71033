/*
 * Gives each named flag a fixed int id as an inlined compile-time constant; the fields hold ids,
 * not the flags themselves. The 45 values fill 2131623936 to 2131623980 with no gaps or repeats,
 * but not in source order: the four lowest ids go to fields scattered through the alphabetical
 * list.
 */
package com.peltadex.android.horizoncalllibrary;

public final class BooleanIds {
  /**
   * Every field here is a nonzero int, so a test such as AllowGPS != 0 is always true and says
   * nothing about whether the flag is on.
   */
  public static final int AllowGPS = 2131623940;

  public static final int GiphyEnabled = 2131623941;

  public static final int Is_Mining_App = 2131623942;

  public static final int Preference_Contacts_Usage_Note_On = 2131623943;

  public static final int Preference_Default_Echo_Cancel = 2131623944;

  public static final int Preference_Disable_Push_Notifications = 2131623945;

  public static final int Preference_Force_Reregistration_First_Time = 2131623946;

  public static final int Preference_Generate_Random_Sim = 2131623947;

  public static final int Preference_Hide_Invite_And_Credit_Transfer = 2131623948;

  public static final int Preference_Is_Local_Messaging_Mode = 2131623949;

  public static final int Preference_Is_Report_To_Node = 2131623950;

  public static final int Preference_Is_SMS_Only_App = 2131623951;

  public static final int Preference_Is_Satellite_App = 2131623952;

  public static final int Preference_Is_Travel_App = 2131623953;

  public static final int Preference_Must_Top_Up_Before_Using = 2131623954;

  public static final int Preference_Never_Upload_Contacts = 2131623955;

  public static final int Preference_No_Groups = 2131623956;

  public static final int Preference_Register_With_Auto_Assign = 2131623957;

  public static final int Preference_Register_With_Document_Number = 2131623958;

  public static final int Preference_Register_With_No_Sms = 2131623959;

  public static final int Preference_Should_Show_Landing = 2131623960;

  public static final int Preference_Should_Show_Tutorial = 2131623961;

  public static final int Preference_Should_Show_Welcome = 2131623962;

  public static final int Preference_Show_Dynamic_Tab = 2131623963;

  public static final int Preference_Show_Google_Ads = 2131623964;

  public static final int Preference_Show_Post_Call_Screen = 2131623965;

  public static final int Preference_Show_Sponsors = 2131623966;

  public static final int Preference_Upload_Media = 2131623967;

  public static final int Preference_Uses_Automatic_CallerId_Selection = 2131623968;

  public static final int Preference_Uses_Licencing = 2131623969;

  public static final int Preference_Uses_WebView_Compatibility = 2131623970;

  /**
   * Ends the run 2131623940 to 2131623971 that starts at AllowGPS; the next id, 2131623972, goes
   * to abc_config_actionMenuItemAllCaps.
   */
  public static final int Preference_Virtual_SIM = 2131623971;

  /**
   * Lowest id in the class, 2131623936, though declared after the 32 fields above; isTablet,
   * portrait_only and abc_allow_stacked_button_bar take 2131623937 to 2131623939.
   */
  public static final int abc_action_bar_embed_tabs = 2131623936;

  public static final int abc_allow_stacked_button_bar = 2131623939;

  public static final int abc_config_actionMenuItemAllCaps = 2131623972;

  public static final int abc_config_closeDialogWhenTouchOutside = 2131623973;

  public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131623974;

  public static final int enable_static_resource = 2131623975;

  public static final int isShrinkWrapped = 2131623976;

  /**
   * Declared among the later fields yet numbered 2131623937, between the ids of
   * abc_action_bar_embed_tabs and portrait_only.
   */
  public static final int isTablet = 2131623937;

  public static final int is_create_wallet = 2131623977;

  public static final int portrait_only = 2131623938;

  public static final int register_with_wallet = 2131623978;

  public static final int use_topup2 = 2131623979;

  /**
   * Highest id, 2131623980: 2131623980 − 2131623936 = 44 steps for 45 fields.
   */
  public static final int vox_bonus_on = 2131623980;
}
