/*
 * Declares a set of public static final int constants and nothing else: no methods, no mutable
 * state and no order in which anything must be called. Because each value is a constant
 * expression, the Java compiler copies the number into every class that reads it, so a changed
 * value only reaches callers once they are recompiled too. Entries are not declared in numeric
 * order, and a block starting at abbey_contact_filter supplies numbers that fall in the gaps of
 * the earlier block, so finding which name owns a number means scanning the whole class.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Being final, the class cannot be subclassed, and since every declared member is static the
 * fields are read through the class name, as in LayoutResources.dialpad_0, without creating an
 * instance. The 365 constants run from 0x7f040000 to 0x7f04016c, a range of exactly 365 numbers,
 * so unless two of them share a value every number in it is already taken and a new entry would
 * have to go above 0x7f04016c.
 */
public final class LayoutResources {
    /**
     * The abc_ entries from here to abc_select_dialog_material are 27 consecutive numbers,
     * 0x7f040019 through 0x7f040033, each one higher than the line before, so their declaration
     * order matches their numeric order.
     */
    public static final int abc_action_bar_title_item          = 0x7f040019;
    public static final int abc_action_bar_up_container        = 0x7f04001a;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f04001b;
    public static final int abc_action_menu_item_layout        = 0x7f04001c;
    public static final int abc_action_menu_layout             = 0x7f04001d;
    public static final int abc_action_mode_bar                = 0x7f04001e;
    public static final int abc_action_mode_close_item_material = 0x7f04001f;
    public static final int abc_activity_chooser_view          = 0x7f040020;
    public static final int abc_activity_chooser_view_list_item = 0x7f040021;
    public static final int abc_alert_dialog_button_bar_material = 0x7f040022;
    public static final int abc_alert_dialog_material          = 0x7f040023;
    public static final int abc_alert_dialog_title_material    = 0x7f040024;
    public static final int abc_dialog_title_material          = 0x7f040025;
    public static final int abc_expanded_menu_layout           = 0x7f040026;
    public static final int abc_list_menu_item_checkbox        = 0x7f040027;
    public static final int abc_list_menu_item_icon            = 0x7f040028;
    public static final int abc_list_menu_item_layout          = 0x7f040029;
    public static final int abc_list_menu_item_radio           = 0x7f04002a;
    public static final int abc_popup_menu_header_item_layout  = 0x7f04002b;
    public static final int abc_popup_menu_item_layout         = 0x7f04002c;
    public static final int abc_screen_content_include         = 0x7f04002d;
    public static final int abc_screen_simple                  = 0x7f04002e;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f04002f;
    public static final int abc_screen_toolbar                 = 0x7f040030;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f040031;
    public static final int abc_search_view                    = 0x7f040032;
    public static final int abc_select_dialog_material         = 0x7f040033;
    /**
     * The abbey_ constants are split between this run and the one starting at
     * abbey_contact_filter, and their numbers interleave: this run holds the low digits 0x01,
     * 0x03, 0x05, 0x07, 0x08, 0x0f, 0x16, 0x17 and 0x18, the later run holds the rest, and
     * together they cover 0x7f040000 to 0x7f040018 once each, ending just below
     * abc_action_bar_title_item at 0x7f040019.
     */
    public static final int abbey_conversation_options         = 0x7f040001;
    public static final int abbey_dialog_add_transfer_user     = 0x7f040003;
    public static final int abbey_dialog_change_password       = 0x7f040005;
    public static final int abbey_dialog_double_entry          = 0x7f040007;
    public static final int abbey_dialog_enable_secure_conversation = 0x7f040008;
    public static final int abbey_dialog_password_entry        = 0x7f04000f;
    public static final int abbey_dialog_secure_conversation   = 0x7f040016;
    public static final int abbey_messaging_options            = 0x7f040017;
    public static final int abbey_user_options                 = 0x7f040018;
    /**
     * activity_for_tests at 0x7f040037 sits between numbers declared far below:
     * active_adverts_fragment and the two activity_create_wallet entries take 0x7f040034 to
     * 0x7f040036, and activity_import_wallet through activity_verifying_wallet_dialog take
     * 0x7f040038 to 0x7f04003a.
     */
    public static final int activity_for_tests                 = 0x7f040037;
    public static final int advert_fullscreen                  = 0x7f04003b;
    public static final int alertdialog                        = 0x7f040042;
    public static final int attachment_message_menu            = 0x7f040043;
    public static final int back                               = 0x7f040044;
    public static final int button_in_call_quickpic            = 0x7f040045;
    public static final int button_onlinestatus                = 0x7f040046;
    public static final int button_registration                = 0x7f040047;
    /**
     * The timed-message group is six consecutive numbers: 0x7f040048 for the plain button, then
     * low digits 0x49, 0x4a, 0x4b and 0x4c for 15s, 30s, 45s and 60s, and 0x4d for off.
     */
    public static final int button_timed_message               = 0x7f040048;
    public static final int button_timed_message_15s           = 0x7f040049;
    public static final int button_timed_message_30s           = 0x7f04004a;
    public static final int button_timed_message_45s           = 0x7f04004b;
    public static final int button_timed_message_60s           = 0x7f04004c;
    public static final int button_timed_message_off           = 0x7f04004d;
    public static final int button_toggle_secure_call          = 0x7f04004e;
    public static final int button_toggle_secure_messaging     = 0x7f04004f;
    public static final int button_toggle_video_call           = 0x7f040050;
    public static final int button_topup_status                = 0x7f040051;
    /**
     * call through call_show_dialpad run from 0x7f040052 to 0x7f040056 and are separate numbers
     * from the in_call_ entries of similar name, for example call_mute is 0x7f040054 while
     * in_call_mute is 0x7f0400b4, so swapping one name for the other changes which number a caller
     * passes.
     */
    public static final int call                               = 0x7f040052;
    public static final int call_loudspeaker                   = 0x7f040053;
    public static final int call_mute                          = 0x7f040054;
    public static final int call_set_quality                   = 0x7f040055;
    public static final int call_show_dialpad                  = 0x7f040056;
    /**
     * caption_media at 0x7f040057 and cashu_topup at 0x7f040058, declared in the later block, sit
     * between call_show_dialpad and this cast_ run, which continues consecutively to 0x7f04005e.
     */
    public static final int cast_expanded_controller_activity  = 0x7f040059;
    public static final int cast_help_text                     = 0x7f04005a;
    public static final int cast_intro_overlay                 = 0x7f04005b;
    public static final int cast_mini_controller               = 0x7f04005c;
    public static final int cast_tracks_chooser_dialog_layout  = 0x7f04005d;
    public static final int cast_tracks_chooser_dialog_row_layout = 0x7f04005e;
    /**
     * conference_add_contact is 0x7f040062 and conference_ringing is 0x7f040064; the 0x7f040063
     * between them belongs to conference_add_user in the later block, so the two similarly named
     * add entries differ by one.
     */
    public static final int conference_add_contact             = 0x7f040062;
    public static final int conference_ringing                 = 0x7f040064;
    public static final int conference_user_list_item          = 0x7f040065;
    public static final int conference_users                   = 0x7f040066;
    public static final int contact_fragment_display           = 0x7f040068;
    public static final int contact_history                    = 0x7f040069;
    public static final int contact_history_listitem           = 0x7f04006a;
    public static final int contact_list_header                = 0x7f04006b;
    public static final int contacts                           = 0x7f04006c;
    public static final int contacts_checkbox_list_item        = 0x7f04006d;
    public static final int contacts_chooser                   = 0x7f04006e;
    public static final int contacts_favourite_item            = 0x7f04006f;
    public static final int contacts_list_item                 = 0x7f040070;
    /**
     * The design_ entries are 14 consecutive numbers, 0x7f040072 to 0x7f04007f, directly after
     * country_code_prompt at 0x7f040071 from the later block.
     */
    public static final int design_bottom_navigation_item      = 0x7f040072;
    public static final int design_bottom_sheet_dialog         = 0x7f040073;
    public static final int design_layout_snackbar             = 0x7f040074;
    public static final int design_layout_snackbar_include     = 0x7f040075;
    public static final int design_layout_tab_icon             = 0x7f040076;
    public static final int design_layout_tab_text             = 0x7f040077;
    public static final int design_menu_item_action_area       = 0x7f040078;
    public static final int design_navigation_item             = 0x7f040079;
    public static final int design_navigation_item_header      = 0x7f04007a;
    public static final int design_navigation_item_separator   = 0x7f04007b;
    public static final int design_navigation_item_subheader   = 0x7f04007c;
    public static final int design_navigation_menu             = 0x7f04007d;
    public static final int design_navigation_menu_item        = 0x7f04007e;
    public static final int design_text_input_password_icon    = 0x7f04007f;
    public static final int dialpad                            = 0x7f040080;
    /**
     * The ten digit constants are consecutive from 0x7f040081 to 0x7f04008a, so dialpad_0 + d
     * equals the constant for digit d when d is 0 to 9; for example dialpad_0 + 7 is 0x7f040088,
     * the value of dialpad_7.
     */
    public static final int dialpad_0                          = 0x7f040081;
    public static final int dialpad_1                          = 0x7f040082;
    public static final int dialpad_2                          = 0x7f040083;
    public static final int dialpad_3                          = 0x7f040084;
    public static final int dialpad_4                          = 0x7f040085;
    public static final int dialpad_5                          = 0x7f040086;
    public static final int dialpad_6                          = 0x7f040087;
    public static final int dialpad_7                          = 0x7f040088;
    public static final int dialpad_8                          = 0x7f040089;
    public static final int dialpad_9                          = 0x7f04008a;
    public static final int dialpad_add_contact                = 0x7f04008b;
    /**
     * Unlike the digits, the symbol keys do not follow on from dialpad_9: dialpad_add_contact
     * takes 0x7f04008b, so dialpad_0 + 10 gives that entry rather than dialpad_asterisk at
     * 0x7f04008c, and dialpad_hash lands at 0x7f04008f after dialpad_call and dialpad_delete.
     */
    public static final int dialpad_asterisk                   = 0x7f04008c;
    public static final int dialpad_call                       = 0x7f04008d;
    public static final int dialpad_delete                     = 0x7f04008e;
    public static final int dialpad_hash                       = 0x7f04008f;
    public static final int dialpad_incall                     = 0x7f040090;
    public static final int dialpad_old                        = 0x7f040091;
    /**
     * Between dialpad_old at 0x7f040091 and edittext_border at 0x7f040095, the low digits 0x92 to
     * 0x94 go to download_popupwin, dummy and ecocash_topup in the later block.
     */
    public static final int edittext_border                    = 0x7f040095;
    public static final int edittext_filter                    = 0x7f040096;
    public static final int edittext_filter_search             = 0x7f040097;
    public static final int edittext_with_delete               = 0x7f040098;
    public static final int favourite_contact                  = 0x7f04009f;
    public static final int favourite_contacts                 = 0x7f0400a0;
    public static final int floating_menu                      = 0x7f0400a1;
    public static final int fragment_pager                     = 0x7f0400a3;
    public static final int fragment_registration_keystore_fregment = 0x7f0400a4;
    public static final int friend_toggle_button               = 0x7f0400a5;
    public static final int gifs_menu                          = 0x7f0400a6;
    public static final int gift_centre_preview                = 0x7f0400a8;
    public static final int group_menu                         = 0x7f0400af;
    /**
     * The in_call_ entries are 11 consecutive numbers, 0x7f0400b2 to 0x7f0400bc, placed right
     * after image_viewer at 0x7f0400b1 from the later block.
     */
    public static final int in_call_loudspeaker                = 0x7f0400b2;
    public static final int in_call_minus                      = 0x7f0400b3;
    public static final int in_call_mute                       = 0x7f0400b4;
    public static final int in_call_participants               = 0x7f0400b5;
    public static final int in_call_plus                       = 0x7f0400b6;
    public static final int in_call_record                     = 0x7f0400b7;
    public static final int in_call_rejoin                     = 0x7f0400b8;
    public static final int in_call_secure                     = 0x7f0400b9;
    public static final int in_call_set_quality                = 0x7f0400ba;
    public static final int in_call_show_dialpad               = 0x7f0400bb;
    public static final int in_call_transfer                   = 0x7f0400bc;
    /**
     * The three menu_button_ entries run from 0x7f0400c2 to 0x7f0400c4, directly after main, which
     * is declared in the later block at 0x7f0400c1.
     */
    public static final int menu_button_appfriend              = 0x7f0400c2;
    public static final int menu_button_keypad                 = 0x7f0400c3;
    public static final int menu_button_search                 = 0x7f0400c4;
    public static final int message_contacts                   = 0x7f0400c5;
    public static final int message_contacts_list_item         = 0x7f0400c6;
    public static final int message_conversations_list_footer  = 0x7f0400c8;
    public static final int message_conversations_two_panes    = 0x7f0400cb;
    public static final int message_popup_dialog               = 0x7f0400d5;
    public static final int message_type_menu                  = 0x7f0400db;
    public static final int messaging_background               = 0x7f0400dd;
    public static final int messaging_options                  = 0x7f0400de;
    public static final int missed_calls_toggle_button         = 0x7f0400df;
    public static final int missed_toggle_button_on            = 0x7f0400e0;
    /**
     * The mr_ entries run from 0x7f0400e2 to 0x7f0400e7 without a gap; more, at 0x7f0400e1 in the
     * later block, comes just before them.
     */
    public static final int mr_chooser_dialog                  = 0x7f0400e2;
    public static final int mr_chooser_list_item               = 0x7f0400e3;
    public static final int mr_controller_material_dialog_b    = 0x7f0400e4;
    public static final int mr_controller_volume_item          = 0x7f0400e5;
    public static final int mr_playback_control                = 0x7f0400e6;
    public static final int mr_volume_control                  = 0x7f0400e7;
    /**
     * The myner_ names here skip two numbers, 0x7f0400e8 and 0x7f0400ed, which belong to
     * myner_activity_cpu and myner_main in the later block, so the full myner_ set spans
     * 0x7f0400e8 to 0x7f0400ef.
     */
    public static final int myner_app_bar_cpu                  = 0x7f0400e9;
    public static final int myner_app_bar_main                 = 0x7f0400ea;
    public static final int myner_content_cpu                  = 0x7f0400eb;
    public static final int myner_content_main                 = 0x7f0400ec;
    public static final int myner_nav_header_cpu               = 0x7f0400ee;
    public static final int myner_nav_header_main              = 0x7f0400ef;
    /**
     * notification_action through notification_template_part_time take 15 consecutive numbers,
     * 0x7f0400f1 to 0x7f0400ff, and place_autocomplete_fragment continues at 0x7f040100, so the
     * changing part of these values already needs more than the last two hex digits.
     */
    public static final int notification_action                = 0x7f0400f1;
    public static final int notification_action_tombstone      = 0x7f0400f2;
    public static final int notification_media_action          = 0x7f0400f3;
    public static final int notification_media_cancel_action   = 0x7f0400f4;
    public static final int notification_template_big_media    = 0x7f0400f5;
    public static final int notification_template_big_media_custom = 0x7f0400f6;
    public static final int notification_template_big_media_narrow = 0x7f0400f7;
    public static final int notification_template_big_media_narrow_custom = 0x7f0400f8;
    public static final int notification_template_custom_big   = 0x7f0400f9;
    public static final int notification_template_icon_group   = 0x7f0400fa;
    public static final int notification_template_lines_media  = 0x7f0400fb;
    public static final int notification_template_media        = 0x7f0400fc;
    public static final int notification_template_media_custom = 0x7f0400fd;
    public static final int notification_template_part_chronometer = 0x7f0400fe;
    public static final int notification_template_part_time    = 0x7f0400ff;
    public static final int place_autocomplete_fragment        = 0x7f040100;
    public static final int place_autocomplete_item_powered_by_google = 0x7f040101;
    public static final int place_autocomplete_item_prediction = 0x7f040102;
    public static final int place_autocomplete_progress        = 0x7f040103;
    public static final int provisioning                       = 0x7f040105;
    public static final int quick_message_floating_menu        = 0x7f040108;
    public static final int recents                            = 0x7f04010b;
    public static final int recents_unused                     = 0x7f04010f;
    public static final int refresh                            = 0x7f040112;
    public static final int register_promotion_flipper         = 0x7f040118;
    public static final int rounded_edge                       = 0x7f04011e;
    public static final int select_dialog_item_material        = 0x7f04011f;
    public static final int select_dialog_multichoice_material = 0x7f040120;
    public static final int select_dialog_singlechoice_material = 0x7f040121;
    public static final int select_stickers                    = 0x7f040122;
    public static final int splash                             = 0x7f04012e;
    public static final int status_delete                      = 0x7f04012f;
    public static final int sticker_gif_toggle_button          = 0x7f040130;
    public static final int stickers_menu                      = 0x7f040135;
    public static final int support_simple_spinner_dropdown_item = 0x7f040137;
    /**
     * Each tab_adverts_ entry is followed by its _selected partner one higher, 0x7f040138 and
     * 0x139, 0x13a and 0x13b, 0x13c and 0x13d, so for these three pairs a selected value equals
     * its base plus one.
     */
    public static final int tab_adverts_available              = 0x7f040138;
    public static final int tab_adverts_available_selected    = 0x7f040139;
    public static final int tab_adverts_completed              = 0x7f04013a;
    public static final int tab_adverts_completed_selected     = 0x7f04013b;
    public static final int tab_adverts_how                    = 0x7f04013c;
    public static final int tab_adverts_how_selected           = 0x7f04013d;
    /**
     * The four colour variants of each tab group come in the same order, blue, orange, purple,
     * red, at consecutive numbers; tab_contacts_blue is tab_browser_blue + 4 and
     * tab_conversations_blue is tab_browser_blue + 8, but tab_recents_blue is 0x7f04014d rather
     * than + 12, because tab_dialpad, tab_dialpad_delete and tab_layout take 0x7f04014a to
     * 0x7f04014c in between.
     */
    public static final int tab_browser_blue                   = 0x7f04013e;
    public static final int tab_browser_orange                 = 0x7f04013f;
    public static final int tab_browser_purple                 = 0x7f040140;
    public static final int tab_browser_red                    = 0x7f040141;
    public static final int tab_contacts_blue                  = 0x7f040142;
    public static final int tab_contacts_orange                = 0x7f040143;
    public static final int tab_contacts_purple                = 0x7f040144;
    public static final int tab_contacts_red                   = 0x7f040145;
    public static final int tab_conversations_blue             = 0x7f040146;
    public static final int tab_conversations_orange           = 0x7f040147;
    public static final int tab_conversations_purple           = 0x7f040148;
    public static final int tab_conversations_red              = 0x7f040149;
    public static final int tab_dialpad_delete                 = 0x7f04014b;
    public static final int tab_recents_blue                   = 0x7f04014d;
    public static final int tab_recents_orange                 = 0x7f04014e;
    public static final int tab_recents_purple                 = 0x7f04014f;
    public static final int tab_recents_red                    = 0x7f040150;
    public static final int textview_border                    = 0x7f040151;
    public static final int textview_error                     = 0x7f040152;
    public static final int timed_message_menu                 = 0x7f040153;
    public static final int title_main                         = 0x7f040154;
    public static final int topup                              = 0x7f040155;
    /**
     * The ucrop_ entries run from 0x7f040158 to 0x7f04015d consecutively, after transfer_user and
     * travel_fragment at 0x7f040156 and 0x7f040157 in the later block.
     */
    public static final int ucrop_activity_photobox            = 0x7f040158;
    public static final int ucrop_aspect_ratio                 = 0x7f040159;
    public static final int ucrop_controls                     = 0x7f04015a;
    public static final int ucrop_layout_rotate_wheel          = 0x7f04015b;
    public static final int ucrop_layout_scale_wheel           = 0x7f04015c;
    public static final int ucrop_view                         = 0x7f04015d;
    public static final int viewcontact_headeritem             = 0x7f040160;
    public static final int viewcontact_listitem_divider       = 0x7f040162;
    public static final int webview_fragment                   = 0x7f040167;
    /**
     * widget_configure holds 0x7f04016c, the highest number in the class, although later lines
     * follow it in the source.
     */
    public static final int widget_configure                   = 0x7f04016c;
    /**
     * tab_dialpad and tab_layout are declared after widget_configure although their numbers,
     * 0x7f04014a and 0x7f04014c, lie on either side of tab_dialpad_delete; position in the source
     * has no effect on the value.
     */
    public static final int tab_dialpad                        = 0x7f04014a;
    public static final int tab_layout                         = 0x7f04014c;
    /**
     * From here the entries carry numbers left open in the block above, starting with 0x7f040000,
     * the lowest value in the class; field order does not change any constant, so the split only
     * matters to someone searching by number.
     */
    public static final int abbey_contact_filter               = 0x7f040000;
    public static final int abbey_dialog_add_conference_user   = 0x7f040002;
    public static final int abbey_dialog_cancel_mp3_record     = 0x7f040004;
    public static final int abbey_dialog_confirm_cancel        = 0x7f040006;
    public static final int abbey_dialog_entry                 = 0x7f040009;
    public static final int abbey_dialog_entry_username        = 0x7f04000a;
    public static final int abbey_dialog_group_invite          = 0x7f04000b;
    public static final int abbey_dialog_menu                  = 0x7f04000c;
    public static final int abbey_dialog_ok                    = 0x7f04000d;
    public static final int abbey_dialog_out_of_credit         = 0x7f04000e;
    public static final int abbey_dialog_play_advert           = 0x7f040010;
    public static final int abbey_dialog_progress              = 0x7f040011;
    public static final int abbey_dialog_progress_circle       = 0x7f040012;
    /**
     * The two conference charges entries are not adjacent: abbey_dialog_record_greeting at
     * 0x7f040014 sits between 0x7f040013 and 0x7f040015.
     */
    public static final int abbey_dialog_prompt_conference_charges = 0x7f040013;
    public static final int abbey_dialog_record_greeting       = 0x7f040014;
    public static final int abbey_dialog_refer_conference_charges = 0x7f040015;
    public static final int active_adverts_fragment            = 0x7f040034;
    public static final int activity_create_wallet             = 0x7f040035;
    public static final int activity_create_wallet_dialog      = 0x7f040036;
    public static final int activity_import_wallet             = 0x7f040038;
    public static final int activity_manage_keystore           = 0x7f040039;
    public static final int activity_verifying_wallet_dialog   = 0x7f04003a;
    public static final int advert_listitem                    = 0x7f04003c;
    public static final int advert_listitem_new                = 0x7f04003d;
    public static final int advert_messaging                   = 0x7f04003e;
    public static final int advert_popup                       = 0x7f04003f;
    public static final int adverts                            = 0x7f040040;
    public static final int adverts_help_fragment              = 0x7f040041;
    public static final int caption_media                      = 0x7f040057;
    public static final int cashu_topup                        = 0x7f040058;
    public static final int coach_marks                        = 0x7f04005f;
    public static final int coach_marks_gift_centre            = 0x7f040060;
    public static final int coach_marks_secure_messaging       = 0x7f040061;
    public static final int conference_add_user                = 0x7f040063;
    public static final int consumed_adverts_fragment          = 0x7f040067;
    public static final int country_code_prompt                = 0x7f040071;
    public static final int download_popupwin                  = 0x7f040092;
    public static final int dummy                              = 0x7f040093;
    public static final int ecocash_topup                      = 0x7f040094;
    /**
     * The encrypted_ and ettie_ entries fill 0x7f040099 to 0x7f04009e, between
     * edittext_with_delete at 0x7f040098 and favourite_contact at 0x7f04009f in the block above.
     */
    public static final int encrypted_giphy_from_listitem      = 0x7f040099;
    public static final int encrypted_giphy_to_listitem        = 0x7f04009a;
    public static final int encrypted_voicemail_from_listitem   = 0x7f04009b;
    public static final int encrypted_voicemail_to_listitem     = 0x7f04009c;
    public static final int ettie_contract_created             = 0x7f04009d;
    public static final int ettie_request_an_agent             = 0x7f04009e;
    public static final int floating_menu_popup                = 0x7f0400a2;
    public static final int gift_centre                        = 0x7f0400a7;
    public static final int giphy_from_listitem                = 0x7f0400a9;
    public static final int giphy_to_listitem                  = 0x7f0400aa;
    public static final int google_in_app_purchases            = 0x7f0400ab;
    public static final int google_product_listitem            = 0x7f0400ac;
    public static final int group_member_listitem              = 0x7f0400ad;
    public static final int group_member_options_listitem      = 0x7f0400ae;
    public static final int horizon_appwidget                  = 0x7f0400b0;
    public static final int image_viewer                       = 0x7f0400b1;
    public static final int lean_browser_view                  = 0x7f0400bd;
    public static final int link_sim                           = 0x7f0400be;
    public static final int list_footer                        = 0x7f0400bf;
    public static final int loading_group_members              = 0x7f0400c0;
    public static final int main                               = 0x7f0400c1;
    /**
     * message_conversations at 0x7f0400c7 fits between message_contacts_list_item at 0x7f0400c6
     * and message_conversations_list_footer at 0x7f0400c8 above, and
     * message_conversations_list_item at 0x7f0400c9 follows the footer.
     */
    public static final int message_conversations              = 0x7f0400c7;
    public static final int message_conversations_list_item    = 0x7f0400c9;
    public static final int message_conversations_options_listitem = 0x7f0400ca;
    /**
     * In every from/to pair except message_from_listitem and message_to_listitem, the to value is
     * the from value plus one: message_email_from_listitem is 0x7f0400cc and
     * message_email_to_listitem 0x7f0400cd, and likewise the encrypted, picture, sms, sticker,
     * giphy, encrypted_giphy, encrypted_voicemail and voicemail pairs.
     */
    public static final int message_email_from_listitem        = 0x7f0400cc;
    public static final int message_email_to_listitem          = 0x7f0400cd;
    public static final int message_encrypted_from_listitem    = 0x7f0400ce;
    public static final int message_encrypted_to_listitem      = 0x7f0400cf;
    public static final int message_group_admin_listitem       = 0x7f0400d1;
    public static final int message_invite_listitem            = 0x7f0400d2;
    public static final int message_picture_from_listitem      = 0x7f0400d3;
    public static final int message_picture_to_listitem        = 0x7f0400d4;
    public static final int message_sms_from_listitem          = 0x7f0400d6;
    public static final int message_sms_to_listitem            = 0x7f0400d7;
    public static final int message_sticker_from_listitem      = 0x7f0400d8;
    public static final int message_sticker_to_listitem        = 0x7f0400d9;
    public static final int messaging                          = 0x7f0400dc;
    public static final int more                               = 0x7f0400e1;
    public static final int myner_activity_cpu                 = 0x7f0400e8;
    /**
     * myner_main is also a field of MenuResources with a different value, 0x7f120006 there against
     * 0x7f0400ed here, so code must qualify it with the class name; importing both statically by
     * simple name would not compile.
     */
    public static final int myner_main                         = 0x7f0400ed;
    public static final int new_register                       = 0x7f0400f0;
    public static final int popup_invite                       = 0x7f040104;
    public static final int quick_all_contacts_chooser         = 0x7f040106;
    public static final int quick_contact_chooser              = 0x7f040107;
    public static final int quick_messages                     = 0x7f040109;
    public static final int quick_voicemails                   = 0x7f04010a;
    public static final int recents_list_footer                = 0x7f04010c;
    public static final int recents_listitem                   = 0x7f04010d;
    public static final int recents_options_listitem           = 0x7f04010e;
    public static final int recording_listitem                 = 0x7f040110;
    public static final int recyclerview_row                   = 0x7f040111;
    /**
     * The register entries step by one from register at 0x7f040113 through register_1 to
     * register_3 at 0x7f040116 and register_country_chooser at 0x7f040117;
     * register_promotion_flipper in the block above takes 0x7f040118, between that and
     * register_start at 0x7f040119.
     */
    public static final int register                           = 0x7f040113;
    public static final int register_1                         = 0x7f040114;
    public static final int register_2                         = 0x7f040115;
    public static final int register_3                         = 0x7f040116;
    public static final int register_country_chooser           = 0x7f040117;
    public static final int register_start                     = 0x7f040119;
    public static final int register_wallet                    = 0x7f04011a;
    public static final int request_contact_upload_permission  = 0x7f04011b;
    public static final int reregister                         = 0x7f04011c;
    public static final int ringing                            = 0x7f04011d;
    public static final int select_topup                       = 0x7f040123;
    public static final int settings                           = 0x7f040124;
    public static final int settings_call                      = 0x7f040125;
    public static final int settings_main                      = 0x7f040126;
    public static final int settings_privacy                   = 0x7f040127;
    public static final int settings_recordings                = 0x7f040128;
    /**
     * show_advert_fullscreen is 0x7f040129, a different number from advert_fullscreen at
     * 0x7f04003b.
     */
    public static final int show_advert_fullscreen             = 0x7f040129;
    public static final int side_index_item                    = 0x7f04012a;
    public static final int spinner_caller_ids                 = 0x7f04012b;
    public static final int spinner_caller_ids_textview        = 0x7f04012c;
    public static final int spinner_country_code               = 0x7f04012d;
    /**
     * sticker_set_tab through sticker_store_listitem take 0x7f040131 to 0x7f040134, between
     * sticker_gif_toggle_button at 0x7f040130 and stickers_menu at 0x7f040135 in the block above.
     */
    public static final int sticker_set_tab                    = 0x7f040131;
    public static final int sticker_store                      = 0x7f040132;
    public static final int sticker_store_banner               = 0x7f040133;
    public static final int sticker_store_listitem             = 0x7f040134;
    public static final int suggested_contacts_list_item       = 0x7f040136;
    public static final int transfer_user                      = 0x7f040156;
    public static final int travel_fragment                    = 0x7f040157;
    public static final int view_email                         = 0x7f04015e;
    public static final int viewcontact                        = 0x7f04015f;
    public static final int viewcontact_listitem               = 0x7f040161;
    public static final int voicemail_from_listitem            = 0x7f040163;
    public static final int voicemail_to_listitem              = 0x7f040164;
    public static final int voucher_topup                      = 0x7f040165;
    public static final int webview                            = 0x7f040166;
    /**
     * welcome is 0x7f040168 and welcome_1 to welcome_3 follow at low digits 0x169 to 0x16b, so
     * welcome + n gives welcome_n for n from 1 to 3.
     */
    public static final int welcome                            = 0x7f040168;
    public static final int welcome_1                          = 0x7f040169;
    public static final int welcome_2                          = 0x7f04016a;
    public static final int welcome_3                          = 0x7f04016b;
    /**
     * These two are declared last but are numbered inside the message run: message_to_listitem at
     * 0x7f0400da lies between message_sticker_to_listitem and message_type_menu, and
     * message_from_listitem at 0x7f0400d0 lies between message_encrypted_to_listitem and
     * message_group_admin_listitem, ten apart rather than one.
     */
    public static final int message_to_listitem                = 0x7f0400da;
    public static final int message_from_listitem              = 0x7f0400d0;
}
