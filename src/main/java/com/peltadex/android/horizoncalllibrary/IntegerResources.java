/*
 * Holds 29 named int constants in two blocks separated by a blank line; there are no methods or
 * state, so nothing runs beyond class initialization. The values are distinct and fill 2131492864
 * through 2131492892 with no gap, a span wholly above every value in DimenResources, so an int
 * from one class never equals one from the other.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * These literals are copied into referencing classes at compile time, so a changed value reaches
 * those classes only after they are recompiled.
 */
public final class IntegerResources {
  public static final int abc_config_activityDefaultDur = 2131492878;
  public static final int abc_config_activityShortDur = 2131492879;
  public static final int app_bar_elevation_anim_duration = 2131492880;
  public static final int bottom_sheet_slide_duration = 2131492881;
  public static final int cancel_button_image_alpha = 2131492882;
  public static final int cast_libraries_material_featurehighlight_pulse_base_alpha = 2131492883;
  public static final int design_snackbar_text_max_lines = 2131492866;
  public static final int google_play_services_version = 2131492884;
  public static final int hide_password_duration = 2131492885;
  public static final int mr_controller_volume_group_list_animation_duration_ms = 2131492886;
  public static final int mr_controller_volume_group_list_fade_in_duration_ms = 2131492887;
  public static final int mr_controller_volume_group_list_fade_out_duration_ms = 2131492888;
  public static final int show_password_duration = 2131492889;
  public static final int status_bar_notification_info_maxnum = 2131492891;
  public static final int ucrop_progress_loading_anim_time = 2131492892;
  /**
   * The two viewfinder entries are declared last in this block but hold its smallest values,
   * 2131492864 and 2131492865.
   */
  public static final int viewfinder_border_length = 2131492864;
  public static final int viewfinder_border_width = 2131492865;

  /**
   * The Preference_ entries count up from 2131492867 to 2131492877. Preference_Ringing_Timeout,
   * for example, is the int 2131492875, whatever duration its name suggests.
   */
  public static final int Preference_Alarm_Interval = 2131492867;
  public static final int Preference_Control_Packet_Frequency = 2131492868;
  public static final int Preference_Default_Country_Code = 2131492869;
  public static final int Preference_Generic_Version = 2131492870;
  public static final int Preference_Max_Reg_Code_Size = 2131492871;
  public static final int Preference_Min_Phone_Number_Size = 2131492872;
  public static final int Preference_Min_Reg_Code_Size = 2131492873;
  public static final int Preference_Quality_Switch_Threshold = 2131492874;
  public static final int Preference_Ringing_Timeout = 2131492875;
  public static final int Preference_Tab_Shown_On_Open = 2131492876;
  public static final int Preference_Video_Time_Limit_Seconds = 2131492877;
  /**
   * This field is declared with the preferences, but its value, 2131492890, falls between
   * show_password_duration (2131492889) and status_bar_notification_info_maxnum (2131492891).
   */
  public static final int splash_screen_duration = 2131492890;
}
