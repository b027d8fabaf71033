/*
 * Gives each animation name a fixed int id as a public static final constant, with no methods or
 * instance state. The values run without gaps from 2131034112 to 2131034168, one step per field in
 * the alphabetical order of the names, so no two of the 57 constants share a value. Each is a
 * compile-time constant, so Java inlines it into every class that reads it, and a changed value
 * only reaches those callers once they are recompiled.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * final only blocks subclassing; the implicit public constructor still exists, but an instance
 * would carry nothing, so read the fields statically.
 */
public final class AnimationIds {
  /**
   * Start of the run: each later field is one higher, e.g. abc_fade_out = 2131034112 + 1 =
   * 2131034113.
   */
  public static final int abc_fade_in = 2131034112;

  public static final int abc_fade_out = 2131034113;

  public static final int abc_grow_fade_in_from_bottom = 2131034114;

  public static final int abc_popup_enter = 2131034115;

  public static final int abc_popup_exit = 2131034116;

  public static final int abc_shrink_fade_out_from_bottom = 2131034117;

  public static final int abc_slide_in_bottom = 2131034118;

  public static final int abc_slide_in_top = 2131034119;

  public static final int abc_slide_out_bottom = 2131034120;

  public static final int abc_slide_out_top = 2131034121;

  public static final int design_bottom_sheet_slide_in = 2131034122;

  public static final int design_bottom_sheet_slide_out = 2131034123;

  public static final int design_fab_in = 2131034124;

  public static final int design_fab_out = 2131034125;

  public static final int design_snackbar_in = 2131034126;

  public static final int design_snackbar_out = 2131034127;

  public static final int ettie_check_animation = 2131034128;

  public static final int expand_keypad_button = 2131034129;

  public static final int fade_in = 2131034130;

  public static final int fade_out = 2131034131;

  public static final int flipper_slide_in_left = 2131034132;

  public static final int flipper_slide_in_right = 2131034133;

  public static final int flipper_slide_out_left = 2131034134;

  public static final int flipper_slide_out_right = 2131034135;

  public static final int hide_keypad_button = 2131034136;

  public static final int hide_search_down = 2131034137;

  public static final int hide_search_up = 2131034138;

  public static final int hide_user_options = 2131034139;

  public static final int highlight_row = 2131034140;

  public static final int open_gift = 2131034141;

  public static final int pulse = 2131034142;

  public static final int quick_contact_slide_in_left = 2131034143;

  public static final int quick_contact_slide_in_right = 2131034144;

  public static final int quick_message_fade_in = 2131034145;

  public static final int quick_message_fade_out = 2131034146;

  public static final int quick_message_slide_down = 2131034147;

  public static final int quick_message_slide_down_away = 2131034148;

  public static final int quick_message_slide_in_left = 2131034149;

  public static final int quick_message_slide_in_right = 2131034150;

  public static final int rotate = 2131034151;

  public static final int show_keypad_button = 2131034152;

  public static final int show_search_up = 2131034153;

  public static final int show_user_options = 2131034154;

  public static final int shrink_keypad_button = 2131034155;

  /**
   * Same name as AnimatorIds.slide_in_left but a different value (2131034156 against 2131099649),
   * so the class qualifier decides which id a caller gets.
   */
  public static final int slide_in_left = 2131034156;

  public static final int slide_in_right = 2131034157;

  public static final int slide_in_up = 2131034158;

  public static final int slide_out_left = 2131034159;

  public static final int slide_out_right = 2131034160;

  public static final int slide_out_up = 2131034161;

  public static final int tutorial_fade_in = 2131034162;

  public static final int tutorial_fade_out = 2131034163;

  public static final int tutorial_slide_down = 2131034164;

  public static final int tutorial_slide_in_left = 2131034165;

  public static final int tutorial_slide_in_right = 2131034166;

  public static final int ucrop_loader_circle_path = 2131034167;

  /**
   * Top of the run: 2131034168 − 2131034112 = 56 steps, which matches 57 fields with no gaps.
   */
  public static final int ucrop_loader_circle_scale = 2131034168;
}
