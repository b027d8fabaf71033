/*
 * Maps names to fixed int identifiers for colours and keeps no state: the class has only public
 * static final int fields set from literals, and no methods. Each field is a compile-time
 * constant, so javac copies its value into every class that reads it. A changed number here
 * therefore reaches already compiled callers only after they are rebuilt, and the constants can
 * serve as switch case labels. Names run in ASCII order, upper-case names first. Values fall into
 * two ascending runs: a lower run that rises with the name order apart from one entry, and a
 * higher run from 2131689704 to 2131689734 given to some of the lower-case names.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Marking the class final keeps it from being subclassed. No constructor is declared, so Java
 * supplies the default public one, but every member is static and is reached through the class
 * name.
 */
public final class ColorResources {
    /**
     * The upper-case names take the consecutive values 2131689473 through 2131689575, one per
     * line, so each name's value is AboutText's value plus its position in this run. For example,
     * Black is third in the run, so its value is 2131689473 + 2 = 2131689475.
     */
    public static final int AboutText = 2131689473;
    public static final int AdvertBanner = 2131689474;
    public static final int Black = 2131689475;
    public static final int BlueHighlight = 2131689476;
    public static final int CallOverlay = 2131689477;
    public static final int CallScreenGrey = 2131689478;
    public static final int CallScreenGreyDark = 2131689479;
    public static final int CallScreenText = 2131689480;
    public static final int CoachMarksTransparency = 2131689481;
    /**
     * Ordering compares characters by code, not by whole words. "Color_N" sorts before "ContactO"
     * because at the third character 'l' (108) is lower than 'n' (110); the underscore never gets
     * compared here.
     */
    public static final int Color_Notification_Orange = 2131689482;
    public static final int ContactOverlayColor = 2131689483;
    public static final int ContactSearchDisplayName = 2131689484;
    public static final int ContactViewHighlight = 2131689485;
    public static final int ContactViewHorizonUser = 2131689486;
    public static final int CountdownCircle = 2131689487;
    public static final int DarkGrey = 2131689488;
    public static final int Dialpad_Background = 2131689489;
    public static final int Dialpad_Divider = 2131689490;
    public static final int EmptyListBackground = 2131689491;
    public static final int EmptyListText = 2131689492;
    public static final int Grey = 2131689493;
    public static final int GroupMenu = 2131689494;
    public static final int Hyperlink = 2131689495;
    public static final int IndexerHighlight = 2131689496;
    public static final int LightBlue = 2131689497;
    public static final int LightGrey = 2131689498;
    public static final int LightGreySelected = 2131689499;
    public static final int LightGreyText = 2131689500;
    public static final int ListBackground = 2131689501;
    public static final int ListDivider = 2131689502;
    public static final int ListItemBackground = 2131689503;
    public static final int ListViewRowBackground = 2131689504;
    public static final int MainMenuGrey = 2131689505;
    public static final int MessageFromBackground = 2131689506;
    public static final int MessageToBackground = 2131689507;
    public static final int MessagingFrom = 2131689508;
    public static final int MessagingTo = 2131689509;
    public static final int NewGiftHighlight = 2131689510;
    public static final int RecentChildBackground = 2131689511;
    public static final int Red = 2131689512;
    public static final int RedHighlight = 2131689513;
    public static final int RegisteredGreen = 2131689514;
    public static final int RegisteredOrange = 2131689515;
    public static final int RegisteredRed = 2131689516;
    public static final int RegistrationTextBox = 2131689517;
    /**
     * Here the underscore does decide the order. '_' is 95 and 'T' is 84, so
     * Registration_Button_Text comes after RegistrationTextBox and takes the next value,
     * 2131689518.
     */
    public static final int Registration_Button_Text = 2131689518;
    public static final int Registration_Text = 2131689519;
    public static final int RowHighlight = 2131689520;
    /**
     * Upper-case letters sort before lower-case ones, so "SM" precedes "Se". The SMS_ group
     * therefore holds 2131689521 to 2131689524, ahead of SecureCall at 2131689525.
     */
    public static final int SMS_Color = 2131689521;
    public static final int SMS_Color_Pressed = 2131689522;
    public static final int SMS_Color_Trans = 2131689523;
    public static final int SMS_Grey = 2131689524;
    public static final int SecureCall = 2131689525;
    public static final int SecureCallPressed = 2131689526;
    public static final int SecureCallTrans = 2131689527;
    public static final int SettingDivider = 2131689528;
    public static final int SettingHeader = 2131689529;
    public static final int SettingsBackground = 2131689530;
    public static final int SettingsHeaderDivider = 2131689531;
    public static final int SettingsHintText = 2131689532;
    public static final int SettingsRow = 2131689533;
    public static final int SettingsTextColour = 2131689534;
    public static final int StatusBar = 2131689535;
    public static final int StatusGreen = 2131689536;
    public static final int StatusGreenDark = 2131689537;
    public static final int StatusGrey = 2131689538;
    public static final int StatusGreyDark = 2131689539;
    public static final int StatusPurple = 2131689540;
    public static final int StatusPurpleDark = 2131689541;
    public static final int StickerMenu = 2131689542;
    public static final int StickerTabHighlight = 2131689543;
    public static final int Success = 2131689544;
    public static final int TabBackground = 2131689545;
    public static final int TabBarBackground = 2131689546;
    public static final int TabContacts = 2131689547;
    public static final int TabConversations = 2131689548;
    public static final int TabConversationsPressed = 2131689549;
    public static final int TabConversationsTrans = 2131689550;
    public static final int TabRecents = 2131689551;
    public static final int TabSecondary = 2131689552;
    public static final int TabSelectedBrowser = 2131689553;
    public static final int TabSelectedContacts = 2131689554;
    public static final int TabSelectedConversations = 2131689555;
    public static final int TabSelectedRecents = 2131689556;
    public static final int TabSelectedSettings = 2131689557;
    public static final int TabUnselected = 2131689558;
    public static final int TextHint = 2131689559;
    public static final int TextWebLinksFrom = 2131689560;
    public static final int TextWebLinksTo = 2131689561;
    public static final int Timed_Color = 2131689562;
    public static final int Timed_Color_Pressed = 2131689563;
    public static final int Timed_Color_Trans = 2131689564;
    public static final int TitleBar = 2131689565;
    public static final int TopNavColor = 2131689566;
    public static final int TopNavText = 2131689567;
    public static final int TransparentBlack = 2131689568;
    public static final int TransparentHeavyWhite = 2131689569;
    public static final int TransparentLightBlack = 2131689570;
    public static final int TransparentWhite = 2131689571;
    public static final int UnitCount = 2131689572;
    public static final int WebViewBackground = 2131689573;
    public static final int WebViewTitleBar = 2131689574;
    /**
     * White closes the upper-case run at 2131689575. The lower run resumes one higher, at
     * 2131689576, but that value belongs to abc_input_method_navigation_guard further down, not to
     * the name on the next line.
     */
    public static final int White = 2131689575;
    /**
     * Lower-case names start here, after every upper-case one, since 'a' (97) is above any capital
     * letter. This name and the six after it take the higher run, 2131689704 to 2131689710, rather
     * than the next lower value.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131689704;
    public static final int abc_background_cache_hint_selector_material_light = 2131689705;
    public static final int abc_btn_colored_borderless_text_material = 2131689706;
    public static final int abc_btn_colored_text_material = 2131689707;
    public static final int abc_color_highlight_material = 2131689708;
    public static final int abc_hint_foreground_material_dark = 2131689709;
    public static final int abc_hint_foreground_material_light = 2131689710;
    /**
     * This entry is back in the lower run at 2131689576, one past White. Its neighbour above holds
     * 2131689710, so adjacent names can differ by more than a hundred.
     */
    public static final int abc_input_method_navigation_guard = 2131689576;
    public static final int abc_primary_text_disable_only_material_dark = 2131689711;
    public static final int abc_primary_text_disable_only_material_light = 2131689712;
    public static final int abc_primary_text_material_dark = 2131689713;
    public static final int abc_primary_text_material_light = 2131689714;
    /**
     * abc_search_url_text sits in the higher run at 2131689715, while the three names that extend
     * it take 2131689577 to 2131689579 in the lower run. A base name and its suffixed variants
     * therefore need not share a run.
     */
    public static final int abc_search_url_text = 2131689715;
    public static final int abc_search_url_text_normal = 2131689577;
    public static final int abc_search_url_text_pressed = 2131689578;
    public static final int abc_search_url_text_selected = 2131689579;
    public static final int abc_secondary_text_material_dark = 2131689716;
    public static final int abc_secondary_text_material_light = 2131689717;
    public static final int abc_tint_btn_checkable = 2131689718;
    public static final int abc_tint_default = 2131689719;
    public static final int abc_tint_edittext = 2131689720;
    public static final int abc_tint_seek_thumb = 2131689721;
    public static final int abc_tint_spinner = 2131689722;
    public static final int abc_tint_switch_thumb = 2131689723;
    public static final int abc_tint_switch_track = 2131689724;
    /**
     * From accent_material_dark through colorSecondary, the lower run continues without a break,
     * from 2131689580 to 2131689608.
     */
    public static final int accent_material_dark = 2131689580;
    public static final int accent_material_light = 2131689581;
    public static final int background_floating_material_dark = 2131689582;
    public static final int background_floating_material_light = 2131689583;
    public static final int background_material_dark = 2131689584;
    public static final int background_material_light = 2131689585;
    public static final int bright_foreground_disabled_material_dark = 2131689586;
    public static final int bright_foreground_disabled_material_light = 2131689587;
    public static final int bright_foreground_inverse_material_dark = 2131689588;
    public static final int bright_foreground_inverse_material_light = 2131689589;
    public static final int bright_foreground_material_dark = 2131689590;
    public static final int bright_foreground_material_light = 2131689591;
    public static final int button_material_dark = 2131689592;
    public static final int button_material_light = 2131689593;
    /**
     * The eleven cast_ names take 2131689594 through 2131689604 in a row, so each name's value is
     * 2131689594 plus its index within the group.
     */
    public static final int cast_expanded_controller_ad_container_white_stripe_color = 2131689594;
    public static final int cast_expanded_controller_ad_label_background_color = 2131689595;
    public static final int cast_expanded_controller_background_color = 2131689596;
    public static final int cast_expanded_controller_progress_text_color = 2131689597;
    public static final int cast_expanded_controller_seek_bar_progress_background_tint_color = 2131689598;
    public static final int cast_expanded_controller_text_color = 2131689599;
    public static final int cast_intro_overlay_background_color = 2131689600;
    public static final int cast_intro_overlay_button_background_color = 2131689601;
    public static final int cast_libraries_material_featurehighlight_outer_highlight_default_color = 2131689602;
    public static final int cast_libraries_material_featurehighlight_text_body_color = 2131689603;
    public static final int cast_libraries_material_featurehighlight_text_header_color = 2131689604;
    /**
     * These four names are consecutive at 2131689605 to 2131689608. 'A' sorts before 'P' before
     * 'S', and colorPrimary comes before colorPrimaryDark because a prefix sorts first.
     */
    public static final int colorAccent = 2131689605;
    public static final int colorPrimary = 2131689606;
    public static final int colorPrimaryDark = 2131689607;
    public static final int colorSecondary = 2131689608;
    /**
     * The sign-in names split the same way as the search text names. The two bare text names and
     * the tint name hold 2131689725, 2131689726 and 2131689727 in the higher run. Each _default,
     * _disabled, _focused and _pressed variant counts up the lower run from 2131689609 to
     * 2131689616.
     */
    public static final int common_google_signin_btn_text_dark = 2131689725;
    public static final int common_google_signin_btn_text_dark_default = 2131689609;
    public static final int common_google_signin_btn_text_dark_disabled = 2131689610;
    public static final int common_google_signin_btn_text_dark_focused = 2131689611;
    public static final int common_google_signin_btn_text_dark_pressed = 2131689612;
    public static final int common_google_signin_btn_text_light = 2131689726;
    public static final int common_google_signin_btn_text_light_default = 2131689613;
    public static final int common_google_signin_btn_text_light_disabled = 2131689614;
    public static final int common_google_signin_btn_text_light_focused = 2131689615;
    public static final int common_google_signin_btn_text_light_pressed = 2131689616;
    public static final int common_google_signin_btn_tint = 2131689727;
    public static final int design_bottom_navigation_shadow_color = 2131689617;
    /**
     * design_error and design_tint_password_toggle jump to 2131689728 and 2131689729 in the higher
     * run. The design_ names around them stay in the lower run, between 2131689617 and 2131689627.
     */
    public static final int design_error = 2131689728;
    public static final int design_fab_shadow_end_color = 2131689618;
    public static final int design_fab_shadow_mid_color = 2131689619;
    public static final int design_fab_shadow_start_color = 2131689620;
    public static final int design_fab_stroke_end_inner_color = 2131689621;
    public static final int design_fab_stroke_end_outer_color = 2131689622;
    public static final int design_fab_stroke_top_inner_color = 2131689623;
    public static final int design_fab_stroke_top_outer_color = 2131689624;
    public static final int design_snackbar_background_color = 2131689625;
    public static final int design_textinput_error_color_dark = 2131689626;
    public static final int design_textinput_error_color_light = 2131689627;
    public static final int design_tint_password_toggle = 2131689729;
    public static final int dim_foreground_disabled_material_dark = 2131689628;
    public static final int dim_foreground_disabled_material_light = 2131689629;
    public static final int dim_foreground_material_dark = 2131689630;
    public static final int dim_foreground_material_light = 2131689631;
    /**
     * The value steps from 2131689631 on the line above to 2131689635 here. Even inside the lower
     * run, a value is not always its predecessor's value plus one.
     */
    public static final int foreground_material_dark = 2131689635;
    public static final int foreground_material_light = 2131689636;
    public static final int highlighted_text_material_dark = 2131689637;
    public static final int highlighted_text_material_light = 2131689638;
    public static final int material_blue_grey_800 = 2131689639;
    public static final int material_blue_grey_900 = 2131689640;
    public static final int material_blue_grey_950 = 2131689641;
    public static final int material_deep_teal_200 = 2131689642;
    public static final int material_deep_teal_500 = 2131689643;
    public static final int material_grey_100 = 2131689644;
    public static final int material_grey_300 = 2131689645;
    public static final int material_grey_50 = 2131689646;
    public static final int material_grey_600 = 2131689647;
    public static final int material_grey_800 = 2131689648;
    public static final int material_grey_850 = 2131689649;
    public static final int material_grey_900 = 2131689650;
    /**
     * This entry holds 2131689472, the smallest value in the class and one below AboutText, even
     * though its name sorts far down the list. It is the one entry whose value does not rise with
     * the lower run's name order.
     */
    public static final int notification_action_color_filter = 2131689472;
    public static final int notification_icon_bg_color = 2131689651;
    public static final int notification_material_background_media_default_color = 2131689652;
    public static final int place_autocomplete_prediction_primary_text = 2131689653;
    public static final int place_autocomplete_prediction_primary_text_highlight = 2131689654;
    public static final int place_autocomplete_prediction_secondary_text = 2131689655;
    public static final int place_autocomplete_search_hint = 2131689656;
    public static final int place_autocomplete_search_text = 2131689657;
    public static final int place_autocomplete_separator = 2131689658;
    public static final int primary_dark_material_dark = 2131689659;
    public static final int primary_dark_material_light = 2131689660;
    public static final int primary_material_dark = 2131689661;
    public static final int primary_material_light = 2131689662;
    public static final int primary_text_default_material_dark = 2131689663;
    public static final int primary_text_default_material_light = 2131689664;
    public static final int primary_text_disabled_material_dark = 2131689665;
    public static final int primary_text_disabled_material_light = 2131689666;
    public static final int ripple_material_dark = 2131689667;
    public static final int ripple_material_light = 2131689668;
    public static final int secondary_text_default_material_dark = 2131689669;
    public static final int secondary_text_default_material_light = 2131689670;
    public static final int secondary_text_disabled_material_dark = 2131689671;
    public static final int secondary_text_disabled_material_light = 2131689672;
    public static final int switch_thumb_disabled_material_dark = 2131689673;
    public static final int switch_thumb_disabled_material_light = 2131689674;
    /**
     * The two switch_thumb_material names take 2131689730 and 2131689731 from the higher run.
     * Their lower-run neighbours hold 2131689674 and 2131689675.
     */
    public static final int switch_thumb_material_dark = 2131689730;
    public static final int switch_thumb_material_light = 2131689731;
    public static final int switch_thumb_normal_material_dark = 2131689675;
    public static final int switch_thumb_normal_material_light = 2131689676;
    /**
     * The thirteen ucrop_color_ names take 2131689677 through 2131689689 in a row.
     * ucrop_scale_text_view_selector sorts later by name and takes 2131689732 from the higher run.
     */
    public static final int ucrop_color_crop_background = 2131689677;
    public static final int ucrop_color_default_crop_frame = 2131689678;
    public static final int ucrop_color_default_crop_grid = 2131689679;
    public static final int ucrop_color_default_dimmed = 2131689680;
    public static final int ucrop_color_default_logo = 2131689681;
    public static final int ucrop_color_progress_wheel_line = 2131689682;
    public static final int ucrop_color_statusbar = 2131689683;
    public static final int ucrop_color_toolbar = 2131689684;
    public static final int ucrop_color_toolbar_widget = 2131689685;
    public static final int ucrop_color_widget = 2131689686;
    public static final int ucrop_color_widget_active = 2131689687;
    public static final int ucrop_color_widget_background = 2131689688;
    public static final int ucrop_color_widget_text = 2131689689;
    public static final int ucrop_scale_text_view_selector = 2131689732;
    /**
     * The viewfinder_ and wallet_ names continue the lower run from 2131689690 to 2131689703,
     * where that run ends.
     */
    public static final int viewfinder_border = 2131689690;
    public static final int viewfinder_laser = 2131689691;
    public static final int viewfinder_mask = 2131689692;
    public static final int wallet_bright_foreground_disabled_holo_light = 2131689693;
    public static final int wallet_bright_foreground_holo_dark = 2131689694;
    public static final int wallet_bright_foreground_holo_light = 2131689695;
    public static final int wallet_dim_foreground_disabled_holo_dark = 2131689696;
    public static final int wallet_dim_foreground_holo_dark = 2131689697;
    public static final int wallet_highlighted_text_holo_dark = 2131689698;
    public static final int wallet_highlighted_text_holo_light = 2131689699;
    public static final int wallet_hint_foreground_holo_dark = 2131689700;
    public static final int wallet_hint_foreground_holo_light = 2131689701;
    public static final int wallet_holo_blue_light = 2131689702;
    public static final int wallet_link_text_light = 2131689703;
    /**
     * The last two names end the higher run at 2131689733 and 2131689734, the largest value here.
     * Every value in the class stays well under Integer.MAX_VALUE (2147483647), so all of them are
     * positive ints.
     */
    public static final int wallet_primary_text_holo_light = 2131689733;
    public static final int wallet_secondary_text_holo_dark = 2131689734;
}
