/*
 * Holds 263 named int constants, each a public static final field set by a literal; there are no
 * methods or state, so nothing runs beyond class initialization and no call order applies. The
 * values are distinct and fill every integer from 2131427328 through 2131427590, but fields are
 * declared by name group (CamelCase entries first, then snake_case ones), not in numeric order.
 * The names describe sizes, but the values do not match them: OnePixel is 2131427389, not 1, so
 * each field acts as an identifier rather than as the measurement its name suggests.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Every field is a constant variable of primitive type set by a literal, so the Java compiler
 * copies each value into the classes that read it. A changed number here reaches code compiled
 * earlier only after that code is recompiled. The class is final but declares no constructor, so
 * the default public one still exists, and an instance would carry no state.
 */
public final class DimenResources {
  /**
   * The four dialpad entries are interleaved by name, not by value: DialpadButtonPortrait
   * (2131427349) is the lowest and DialpadButtonPortraitWidth (2131427352) the highest, even
   * though each is declared after a landscape entry.
   */
  public static final int DialpadButtonLandscape = 2131427350;
  public static final int DialpadButtonLandscapeWidth = 2131427351;
  public static final int DialpadButtonPortrait = 2131427349;
  public static final int DialpadButtonPortraitWidth = 2131427352;
  /**
   * The six Menu entries run from 2131427378 to 2131427383 in declaration order, so here order and
   * value agree.
   */
  public static final int MenuButtonHeight = 2131427378;
  public static final int MenuButtonSmall = 2131427379;
  public static final int MenuButtonWidth = 2131427380;
  public static final int MenuIconSize = 2131427381;
  public static final int MenuIconSizeBig = 2131427382;
  public static final int MenuIconSizeSmall = 2131427383;
  /**
   * ListHeight and ListItemRowHeight (2131427376, 2131427377) sit just below the Menu block in
   * value, although they are declared after it.
   */
  public static final int ListHeight = 2131427376;
  public static final int ListItemRowHeight = 2131427377;
  /**
   * TopBarHeight holds 2131427409, so by value it falls between TabWidth and the Tutorial entries,
   * not among the fields it is declared with.
   */
  public static final int TopBarHeight = 2131427409;
  /**
   * The messaging entries cover 2131427384 to 2131427388, but MessagingProfilePicSize (388) is
   * declared before MessagingOptionsIconSize (387).
   */
  public static final int MessagingMenuIconPadding = 2131427384;
  public static final int MessagingMenuIconSize = 2131427385;
  public static final int MessagingMenuIconSizeLarge = 2131427386;
  public static final int MessagingProfilePicSize = 2131427388;
  public static final int MessagingOptionsIconSize = 2131427387;
  /**
   * TabHeight and TabWidth are consecutive, 2131427407 then 2131427408, directly below
   * TopBarHeight's 2131427409.
   */
  public static final int TabHeight = 2131427407;
  public static final int TabWidth = 2131427408;
  /**
   * Reading this int as a length would give 2131427389 units, not one pixel; the field is a key,
   * not a measurement.
   */
  public static final int OnePixel = 2131427389;
  /**
   * CallButtonTextSize (2131427372) and OptionsTextSize (2131427390) are declared together but lie
   * eighteen apart. The floating-menu, list, menu and messaging entries and OnePixel fall between
   * them.
   */
  public static final int CallButtonTextSize = 2131427372;
  public static final int OptionsTextSize = 2131427390;
  /**
   * The three floating-menu entries take 2131427373 to 2131427375, directly after
   * CallButtonTextSize.
   */
  public static final int FloatingMenuIconPadding = 2131427373;
  public static final int FloatingMenuIconSize = 2131427374;
  public static final int FloatingMenuPopupIconSize = 2131427375;
  /**
   * The Tutorial entries cover 2131427410 to 2131427413 in the order 411, 412, 410, 413, so
   * TutorialButtonTextSize, declared third, has the lowest value.
   */
  public static final int TutorialTextSize = 2131427411;
  public static final int TutorialTextSizeBig = 2131427412;
  public static final int TutorialButtonTextSize = 2131427410;
  public static final int TutorialTitleTextSize = 2131427413;
  /**
   * The sixteen Settings entries declared here and after the UserOptions block fill 2131427391 to
   * 2131427406. The four SettingsSmall fields (2131427395 to 2131427398) lie inside that run,
   * between SettingsRowHeight and SettingsTextBoxHeight.
   */
  public static final int SettingsHeadingSize = 2131427391;
  public static final int SettingsTextIndent = 2131427402;
  public static final int SettingsTextIndentRight = 2131427403;
  public static final int SettingsRowHeight = 2131427394;
  public static final int SettingsMenuIconSize = 2131427393;
  public static final int SettingsMarginTop = 2131427392;
  public static final int SettingsTextBoxHeight = 2131427399;
  public static final int SettingsTextBoxWidth = 2131427401;
  public static final int SettingsTextBoxTextSize = 2131427400;
  public static final int SettingsToggleButtonHeight = 2131427405;
  public static final int SettingsToggleButtonWidth = 2131427406;
  public static final int SettingsToggleBoxHeight = 2131427404;
  /**
   * The UserOptions entries take 2131427414 to 2131427418. UserOptionsMenuHeight is declared first
   * but holds 415, while UserOptionsIconSize holds 414.
   */
  public static final int UserOptionsMenuHeight = 2131427415;
  public static final int UserOptionsIconSize = 2131427414;
  public static final int UserOptionsPaddingIcon = 2131427416;
  public static final int UserOptionsPaddingText = 2131427417;
  public static final int UserOptionsTextSize = 2131427418;
  /**
   * These four are declared in falling value order, 398 down to 395, the reverse of the Menu
   * block.
   */
  public static final int SettingsSmallTextBoxTextSize = 2131427398;
  public static final int SettingsSmallTextBoxTextHintSize = 2131427397;
  public static final int SettingsSmallTextBoxHeight = 2131427396;
  public static final int SettingsSmallLabelTextSize = 2131427395;
  /**
   * From here on the names use snake_case. The abc_ block mostly counts up from 2131427419
   * (reached at abc_action_bar_elevation_material), but some entries, such as
   * abc_action_bar_content_inset_material at 2131427353, take values from the low end of the
   * range.
   */
  public static final int abc_action_bar_content_inset_material = 2131427353;
  public static final int abc_action_bar_content_inset_with_nav = 2131427354;
  public static final int abc_action_bar_default_height_material = 2131427329;
  public static final int abc_action_bar_default_padding_end_material = 2131427355;
  public static final int abc_action_bar_default_padding_start_material = 2131427356;
  public static final int abc_action_bar_elevation_material = 2131427419;
  public static final int abc_action_bar_icon_vertical_padding_material = 2131427420;
  public static final int abc_action_bar_overflow_padding_end_material = 2131427421;
  public static final int abc_action_bar_overflow_padding_start_material = 2131427422;
  public static final int abc_action_bar_progress_bar_size = 2131427330;
  public static final int abc_action_bar_stacked_max_height = 2131427423;
  public static final int abc_action_bar_stacked_tab_max_width = 2131427424;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131427425;
  public static final int abc_action_bar_subtitle_top_margin_material = 2131427426;
  public static final int abc_action_button_min_height_material = 2131427427;
  public static final int abc_action_button_min_width_material = 2131427428;
  public static final int abc_action_button_min_width_overflow_material = 2131427429;
  /**
   * abc_alert_dialog_button_bar_height holds 2131427328, the smallest value in the class, although
   * it is declared midway through the abc_ block.
   */
  public static final int abc_alert_dialog_button_bar_height = 2131427328;
  public static final int abc_button_inset_horizontal_material = 2131427430;
  public static final int abc_button_inset_vertical_material = 2131427431;
  public static final int abc_button_padding_horizontal_material = 2131427432;
  public static final int abc_button_padding_vertical_material = 2131427433;
  public static final int abc_cascading_menus_min_smallest_width = 2131427434;
  /**
   * abc_config_prefDialogWidth and the abc_dialog fixed and minimum size entries form the run
   * 2131427342 to 2131427348, which ends one below DialpadButtonPortrait.
   */
  public static final int abc_config_prefDialogWidth = 2131427342;
  public static final int abc_control_corner_material = 2131427435;
  public static final int abc_control_inset_material = 2131427436;
  public static final int abc_control_padding_material = 2131427437;
  public static final int abc_dialog_fixed_height_major = 2131427343;
  public static final int abc_dialog_fixed_height_minor = 2131427344;
  public static final int abc_dialog_fixed_width_major = 2131427345;
  public static final int abc_dialog_fixed_width_minor = 2131427346;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131427438;
  public static final int abc_dialog_list_padding_top_no_title = 2131427439;
  public static final int abc_dialog_min_width_major = 2131427347;
  public static final int abc_dialog_min_width_minor = 2131427348;
  public static final int abc_dialog_padding_material = 2131427440;
  public static final int abc_dialog_padding_top_material = 2131427441;
  public static final int abc_dialog_title_divider_material = 2131427442;
  public static final int abc_disabled_alpha_material_dark = 2131427443;
  public static final int abc_disabled_alpha_material_light = 2131427444;
  public static final int abc_dropdownitem_icon_width = 2131427445;
  public static final int abc_dropdownitem_text_padding_left = 2131427446;
  public static final int abc_dropdownitem_text_padding_right = 2131427447;
  public static final int abc_edit_text_inset_bottom_material = 2131427448;
  public static final int abc_edit_text_inset_horizontal_material = 2131427449;
  public static final int abc_edit_text_inset_top_material = 2131427450;
  public static final int abc_floating_window_z = 2131427451;
  public static final int abc_list_item_padding_horizontal_material = 2131427452;
  public static final int abc_panel_menu_list_width = 2131427453;
  public static final int abc_progress_bar_height_material = 2131427454;
  public static final int abc_search_view_preferred_height = 2131427455;
  public static final int abc_search_view_preferred_width = 2131427456;
  public static final int abc_seekbar_track_background_height_material = 2131427457;
  public static final int abc_seekbar_track_progress_height_material = 2131427458;
  public static final int abc_select_dialog_padding_start_material = 2131427459;
  /**
   * abc_switch_padding (2131427368) sits in the low run between
   * notification_right_side_padding_top (2131427367) and notification_content_margin_start
   * (2131427369), far from its abc_ neighbours.
   */
  public static final int abc_switch_padding = 2131427368;
  /**
   * The abc_text_size entries count up by one from 2131427460 to 2131427475. The two toolbar
   * variants are the exceptions and hold 2131427331 and 2131427332.
   */
  public static final int abc_text_size_body_1_material = 2131427460;
  public static final int abc_text_size_body_2_material = 2131427461;
  public static final int abc_text_size_button_material = 2131427462;
  public static final int abc_text_size_caption_material = 2131427463;
  public static final int abc_text_size_display_1_material = 2131427464;
  public static final int abc_text_size_display_2_material = 2131427465;
  public static final int abc_text_size_display_3_material = 2131427466;
  public static final int abc_text_size_display_4_material = 2131427467;
  public static final int abc_text_size_headline_material = 2131427468;
  public static final int abc_text_size_large_material = 2131427469;
  public static final int abc_text_size_medium_material = 2131427470;
  public static final int abc_text_size_menu_header_material = 2131427471;
  public static final int abc_text_size_menu_material = 2131427472;
  public static final int abc_text_size_small_material = 2131427473;
  public static final int abc_text_size_subhead_material = 2131427474;
  public static final int abc_text_size_subtitle_material_toolbar = 2131427331;
  public static final int abc_text_size_title_material = 2131427475;
  public static final int abc_text_size_title_material_toolbar = 2131427332;
  /**
   * The values resume the upward count at 2131427476, directly after abc_text_size_title_material.
   */
  public static final int activity_horizontal_margin = 2131427476;
  public static final int activity_vertical_margin = 2131427477;
  public static final int activity_vertical_margin_small = 2131427478;
  public static final int app_bar_height = 2131427479;
  /**
   * The four ad layout entries hold 2131427333 to 2131427336 and the two margin_between entries
   * hold 2131427337 and 2131427338. The remaining cast_ fields continue the high count from
   * 2131427480 to 2131427502.
   */
  public static final int cast_expanded_controller_ad_background_layout_height = 2131427333;
  public static final int cast_expanded_controller_ad_background_layout_width = 2131427334;
  public static final int cast_expanded_controller_ad_layout_height = 2131427335;
  public static final int cast_expanded_controller_ad_layout_width = 2131427336;
  public static final int cast_expanded_controller_control_button_margin = 2131427480;
  public static final int cast_expanded_controller_control_toolbar_min_height = 2131427481;
  public static final int cast_expanded_controller_margin_between_seek_bar_and_control_buttons = 2131427337;
  public static final int cast_expanded_controller_margin_between_status_text_and_seek_bar = 2131427338;
  public static final int cast_expanded_controller_seekbar_disabled_alpha = 2131427482;
  public static final int cast_intro_overlay_button_margin_bottom = 2131427483;
  public static final int cast_intro_overlay_focus_radius = 2131427484;
  public static final int cast_intro_overlay_title_margin_top = 2131427485;
  public static final int cast_libraries_material_featurehighlight_center_horizontal_offset = 2131427486;
  public static final int cast_libraries_material_featurehighlight_center_threshold = 2131427487;
  public static final int cast_libraries_material_featurehighlight_inner_margin = 2131427488;
  public static final int cast_libraries_material_featurehighlight_inner_radius = 2131427489;
  public static final int cast_libraries_material_featurehighlight_outer_padding = 2131427490;
  public static final int cast_libraries_material_featurehighlight_text_body_size = 2131427491;
  public static final int cast_libraries_material_featurehighlight_text_header_size = 2131427492;
  public static final int cast_libraries_material_featurehighlight_text_horizontal_margin = 2131427493;
  public static final int cast_libraries_material_featurehighlight_text_horizontal_offset = 2131427494;
  public static final int cast_libraries_material_featurehighlight_text_max_width = 2131427495;
  public static final int cast_libraries_material_featurehighlight_text_vertical_space = 2131427496;
  public static final int cast_mini_controller_control_button_margin = 2131427497;
  public static final int cast_mini_controller_icon_height = 2131427498;
  public static final int cast_mini_controller_icon_width = 2131427499;
  public static final int cast_notification_image_size = 2131427500;
  public static final int cast_tracks_chooser_dialog_no_message_text_size = 2131427501;
  public static final int cast_tracks_chooser_dialog_row_text_size = 2131427502;
  /**
   * The design_ entries mostly continue the high count from 2131427503 to 2131427532. Eight are
   * exceptions drawn from 2131427357 to 2131427364: the navigation max width, six of the snackbar
   * sizes and the scrollable tab minimum width.
   */
  public static final int design_appbar_elevation = 2131427503;
  public static final int design_bottom_navigation_active_item_max_width = 2131427504;
  public static final int design_bottom_navigation_active_text_size = 2131427505;
  public static final int design_bottom_navigation_elevation = 2131427506;
  public static final int design_bottom_navigation_height = 2131427507;
  public static final int design_bottom_navigation_item_max_width = 2131427508;
  public static final int design_bottom_navigation_item_min_width = 2131427509;
  public static final int design_bottom_navigation_margin = 2131427510;
  public static final int design_bottom_navigation_shadow_height = 2131427511;
  public static final int design_bottom_navigation_text_size = 2131427512;
  public static final int design_bottom_sheet_modal_elevation = 2131427513;
  public static final int design_bottom_sheet_peek_height_min = 2131427514;
  public static final int design_fab_border_width = 2131427515;
  public static final int design_fab_elevation = 2131427516;
  public static final int design_fab_image_size = 2131427517;
  public static final int design_fab_size_mini = 2131427518;
  public static final int design_fab_size_normal = 2131427519;
  public static final int design_fab_translation_z_pressed = 2131427520;
  public static final int design_navigation_elevation = 2131427521;
  public static final int design_navigation_icon_padding = 2131427522;
  public static final int design_navigation_icon_size = 2131427523;
  public static final int design_navigation_max_width = 2131427357;
  public static final int design_navigation_padding_bottom = 2131427524;
  public static final int design_navigation_separator_vertical_padding = 2131427525;
  public static final int design_snackbar_action_inline_max_width = 2131427358;
  public static final int design_snackbar_background_corner_radius = 2131427359;
  public static final int design_snackbar_elevation = 2131427526;
  public static final int design_snackbar_extra_spacing_horizontal = 2131427360;
  public static final int design_snackbar_max_width = 2131427361;
  public static final int design_snackbar_min_width = 2131427362;
  public static final int design_snackbar_padding_horizontal = 2131427527;
  public static final int design_snackbar_padding_vertical = 2131427528;
  public static final int design_snackbar_padding_vertical_2lines = 2131427363;
  public static final int design_snackbar_text_size = 2131427529;
  public static final int design_tab_max_width = 2131427530;
  public static final int design_tab_scrollable_min_width = 2131427364;
  public static final int design_tab_text_size = 2131427531;
  public static final int design_tab_text_size_2line = 2131427532;
  /**
   * This pair (2131427533, 2131427534) is distinct from the abc_disabled_alpha pair at 2131427443
   * and 2131427444, so one pair cannot stand in for the other.
   */
  public static final int disabled_alpha_material_dark = 2131427533;
  public static final int disabled_alpha_material_light = 2131427534;
  public static final int fab_margin = 2131427535;
  public static final int highlight_alpha_material_colored = 2131427536;
  public static final int highlight_alpha_material_dark = 2131427537;
  public static final int highlight_alpha_material_light = 2131427538;
  public static final int hint_alpha_material_dark = 2131427539;
  public static final int hint_alpha_material_light = 2131427540;
  public static final int hint_pressed_alpha_material_dark = 2131427541;
  public static final int hint_pressed_alpha_material_light = 2131427542;
  /**
   * The three item_touch_helper entries are consecutive, from 2131427543 to 2131427545.
   */
  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427543;
  public static final int item_touch_helper_swipe_escape_max_velocity = 2131427544;
  public static final int item_touch_helper_swipe_escape_velocity = 2131427545;
  public static final int list_top_bottom_padding = 2131427546;
  /**
   * Three mr_controller entries take the low values 2131427339 to 2131427341, right after the cast
   * run, while the padding_top entry jumps to 2131427547.
   */
  public static final int mr_controller_volume_group_list_item_height = 2131427339;
  public static final int mr_controller_volume_group_list_item_icon_size = 2131427340;
  public static final int mr_controller_volume_group_list_max_height = 2131427341;
  public static final int mr_controller_volume_group_list_padding_top = 2131427547;
  /**
   * These two hold 2131427365 and 2131427366, directly after design_tab_scrollable_min_width.
   */
  public static final int mr_dialog_fixed_width_major = 2131427365;
  public static final int mr_dialog_fixed_width_minor = 2131427366;
  public static final int nav_header_height = 2131427548;
  public static final int nav_header_vertical_spacing = 2131427549;
  /**
   * The notification entries mix two runs. Content margin start, main column padding top, media
   * narrow margin and right side padding top use 2131427367 to 2131427371; the rest use 2131427550
   * to 2131427560.
   */
  public static final int notification_action_icon_size = 2131427550;
  public static final int notification_action_text_size = 2131427551;
  public static final int notification_big_circle_margin = 2131427552;
  public static final int notification_content_margin_start = 2131427369;
  public static final int notification_large_icon_height = 2131427553;
  public static final int notification_large_icon_width = 2131427554;
  public static final int notification_main_column_padding_top = 2131427370;
  public static final int notification_media_narrow_margin = 2131427371;
  public static final int notification_right_icon_size = 2131427555;
  public static final int notification_right_side_padding_top = 2131427367;
  public static final int notification_small_icon_background_padding = 2131427556;
  public static final int notification_small_icon_size_as_large = 2131427557;
  public static final int notification_subtext_size = 2131427558;
  public static final int notification_top_pad = 2131427559;
  public static final int notification_top_pad_large_text = 2131427560;
  /**
   * The ten place_autocomplete entries run from 2131427561 to 2131427570 in declaration order.
   */
  public static final int place_autocomplete_button_padding = 2131427561;
  public static final int place_autocomplete_powered_by_google_height = 2131427562;
  public static final int place_autocomplete_powered_by_google_start = 2131427563;
  public static final int place_autocomplete_prediction_height = 2131427564;
  public static final int place_autocomplete_prediction_horizontal_margin = 2131427565;
  public static final int place_autocomplete_prediction_primary_text = 2131427566;
  public static final int place_autocomplete_prediction_secondary_text = 2131427567;
  public static final int place_autocomplete_progress_horizontal_margin = 2131427568;
  public static final int place_autocomplete_progress_size = 2131427569;
  public static final int place_autocomplete_separator_start = 2131427570;
  /**
   * text_margin (2131427571) and title_bar_height (2131427572) bridge the place_autocomplete and
   * ucrop runs.
   */
  public static final int text_margin = 2131427571;
  public static final int title_bar_height = 2131427572;
  /**
   * The eighteen ucrop entries take 2131427573 through 2131427590 in declaration order.
   */
  public static final int ucrop_default_crop_frame_stoke_width = 2131427573;
  public static final int ucrop_default_crop_grid_stoke_width = 2131427574;
  public static final int ucrop_default_crop_rect_corner_touch_area_line_length = 2131427575;
  public static final int ucrop_default_crop_rect_corner_touch_threshold = 2131427576;
  public static final int ucrop_default_crop_rect_min_size = 2131427577;
  public static final int ucrop_height_crop_aspect_ratio_text = 2131427578;
  public static final int ucrop_height_divider_shadow = 2131427579;
  public static final int ucrop_height_horizontal_wheel_progress_line = 2131427580;
  public static final int ucrop_height_wrapper_controls = 2131427581;
  public static final int ucrop_height_wrapper_states = 2131427582;
  public static final int ucrop_margin_horizontal_wheel_progress_line = 2131427583;
  public static final int ucrop_margit_top_widget_text = 2131427584;
  public static final int ucrop_padding_crop_frame = 2131427585;
  public static final int ucrop_progress_size = 2131427586;
  public static final int ucrop_size_dot_scale_text_view = 2131427587;
  public static final int ucrop_size_wrapper_rotate_button = 2131427588;
  public static final int ucrop_text_size_widget_text = 2131427589;
  /**
   * 2131427590 is the largest value here. Every number from 2131427328 up to it is already taken,
   * so a new field needs a value outside that span. The largest value is only 16056057 below
   * Integer.MAX_VALUE, so adding any two of these constants overflows int and wraps to a negative
   * number.
   */
  public static final int ucrop_width_horizontal_wheel_progress_line = 2131427590;
}
