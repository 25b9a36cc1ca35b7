package com.project.materialmessaging;

/**
 * Resource IDs for drawables, one public static final int per name. The values are compile-time
 * constants, so Java inlines them into any class that reads them. Code compiled against one copy
 * of this class keeps the old numbers until it is rebuilt against the new one.
 */
public final class R$drawable
{
    /**
     * Android packs three parts into each ID as 0xPPTTEEEE: package, type and entry. 2130837504 is
     * 0x7F020000, so the package is 0x7F (the app), the type is 0x02 (drawable here) and the entry
     * index is 0. The resource tooling can renumber entries whenever drawables are added or
     * removed. Store or send the name, not the number, if a choice must outlive a build.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837504;

    public static final int abc_btn_borderless_material = 2130837505;

    public static final int abc_btn_check_material = 2130837506;

    public static final int abc_btn_check_to_on_mtrl_000 = 2130837507;

    public static final int abc_btn_check_to_on_mtrl_015 = 2130837508;

    public static final int abc_btn_default_mtrl_shape = 2130837509;

    public static final int abc_btn_radio_material = 2130837510;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837511;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837512;

    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837513;

    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837514;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837515;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837516;

    public static final int abc_cab_background_internal_bg = 2130837517;

    public static final int abc_cab_background_top_material = 2130837518;

    public static final int abc_cab_background_top_mtrl_alpha = 2130837519;

    public static final int abc_dialog_material_background_dark = 2130837520;

    public static final int abc_dialog_material_background_light = 2130837521;

    public static final int abc_edit_text_material = 2130837522;

    public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837523;

    public static final int abc_ic_clear_mtrl_alpha = 2130837524;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837525;

    public static final int abc_ic_go_search_api_mtrl_alpha = 2130837526;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837527;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837528;

    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837529;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837530;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837531;

    public static final int abc_ic_menu_share_mtrl_alpha = 2130837532;

    public static final int abc_ic_search_api_mtrl_alpha = 2130837533;

    public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837534;

    public static final int abc_item_background_holo_dark = 2130837535;

    public static final int abc_item_background_holo_light = 2130837536;

    public static final int abc_list_divider_mtrl_alpha = 2130837537;

    public static final int abc_list_focused_holo = 2130837538;

    public static final int abc_list_longpressed_holo = 2130837539;

    public static final int abc_list_pressed_holo_dark = 2130837540;

    public static final int abc_list_pressed_holo_light = 2130837541;

    public static final int abc_list_selector_background_transition_holo_dark = 2130837542;

    public static final int abc_list_selector_background_transition_holo_light = 2130837543;

    public static final int abc_list_selector_disabled_holo_dark = 2130837544;

    public static final int abc_list_selector_disabled_holo_light = 2130837545;

    public static final int abc_list_selector_holo_dark = 2130837546;

    public static final int abc_list_selector_holo_light = 2130837547;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837548;

    public static final int abc_popup_background_mtrl_mult = 2130837549;

    public static final int abc_ratingbar_full_material = 2130837550;

    public static final int abc_spinner_mtrl_am_alpha = 2130837551;

    public static final int abc_spinner_textfield_background_material = 2130837552;

    public static final int abc_switch_thumb_material = 2130837553;

    public static final int abc_switch_track_mtrl_alpha = 2130837554;

    public static final int abc_tab_indicator_material = 2130837555;

    public static final int abc_tab_indicator_mtrl_alpha = 2130837556;

    public static final int abc_text_cursor_mtrl_alpha = 2130837557;

    public static final int abc_textfield_activated_mtrl_alpha = 2130837558;

    public static final int abc_textfield_default_mtrl_alpha = 2130837559;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837560;

    public static final int abc_textfield_search_default_mtrl_alpha = 2130837561;

    public static final int abc_textfield_search_material = 2130837562;

    /**
     * Fields are listed by name, not by value. This group starts at 2130837691 (0x7F0200BB, entry
     * 187), which sits above the abc_ and common_ entries listed before it. Do not assume
     * neighbouring fields hold neighbouring IDs, or that the order here matches the numeric order.
     */
    public static final int accent_black_drawable = 2130837691;

    public static final int accent_blue_drawable = 2130837692;

    public static final int accent_brown_drawable = 2130837693;

    public static final int accent_green_drawable = 2130837694;

    public static final int accent_grey_drawable = 2130837695;

    public static final int accent_indigo_drawable = 2130837696;

    public static final int accent_orange_drawable = 2130837697;

    public static final int accent_pink_drawable = 2130837698;

    public static final int accent_purple_drawable = 2130837699;

    public static final int accent_red_drawable = 2130837700;

    public static final int accent_teal_drawable = 2130837701;

    public static final int accent_yellow_drawable = 2130837702;

    public static final int attach_mms = 2130837563;

    /**
     * This value is in the same upper block as the accent and translucent entries. The accent,
     * translucent_accent and plain colour names share one numbered stretch, separate from the
     * image and selector entries.
     */
    public static final int black = 2130837703;

    public static final int checked = 2130837564;

    public static final int chip_background = 2130837565;

    public static final int chip_background_invalid = 2130837566;

    public static final int chip_background_selected = 2130837567;

    public static final int chip_delete = 2130837568;

    public static final int common_full_open_on_phone = 2130837569;

    public static final int common_ic_googleplayservices = 2130837570;

    public static final int common_signin_btn_icon_dark = 2130837571;

    public static final int common_signin_btn_icon_disabled_dark = 2130837572;

    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837573;

    public static final int common_signin_btn_icon_disabled_focus_light = 2130837574;

    public static final int common_signin_btn_icon_disabled_light = 2130837575;

    public static final int common_signin_btn_icon_focus_dark = 2130837576;

    public static final int common_signin_btn_icon_focus_light = 2130837577;

    public static final int common_signin_btn_icon_light = 2130837578;

    public static final int common_signin_btn_icon_normal_dark = 2130837579;

    public static final int common_signin_btn_icon_normal_light = 2130837580;

    public static final int common_signin_btn_icon_pressed_dark = 2130837581;

    public static final int common_signin_btn_icon_pressed_light = 2130837582;

    public static final int common_signin_btn_text_dark = 2130837583;

    public static final int common_signin_btn_text_disabled_dark = 2130837584;

    public static final int common_signin_btn_text_disabled_focus_dark = 2130837585;

    public static final int common_signin_btn_text_disabled_focus_light = 2130837586;

    public static final int common_signin_btn_text_disabled_light = 2130837587;

    public static final int common_signin_btn_text_focus_dark = 2130837588;

    public static final int common_signin_btn_text_focus_light = 2130837589;

    public static final int common_signin_btn_text_light = 2130837590;

    public static final int common_signin_btn_text_normal_dark = 2130837591;

    public static final int common_signin_btn_text_normal_light = 2130837592;

    public static final int common_signin_btn_text_pressed_dark = 2130837593;

    public static final int common_signin_btn_text_pressed_light = 2130837594;

    public static final int contact = 2130837595;

    public static final int contact_photo_ripple = 2130837596;

    public static final int contact_selector = 2130837597;

    public static final int crop__divider = 2130837598;

    public static final int crop__ic_cancel = 2130837599;

    public static final int crop__ic_done = 2130837600;

    public static final int crop__selectable_background = 2130837601;

    public static final int crop__texture = 2130837602;

    public static final int crop__tile = 2130837603;

    public static final int dark_gray_solid = 2130837704;

    public static final int done_background_color = 2130837604;

    public static final int done_background_color_dark = 2130837605;

    public static final int drawer_shadow = 2130837606;

    public static final int drawer_shadow_dark = 2130837607;

    public static final int drawer_shadow_light = 2130837608;

    public static final int easter = 2130837609;

    public static final int editor_separation = 2130837610;

    public static final int editor_separation_invert = 2130837611;

    public static final int editor_separation_light_gray = 2130837612;

    public static final int failed_gif_decode = 2130837613;

    public static final int gradient_bg_mms_widget_holo = 2130837614;

    public static final int gradient_bg_widget_holo = 2130837615;

    public static final int gray = 2130837705;

    public static final int header_bg_mms_widget_holo = 2130837616;

    public static final int ic_action_action_delete = 2130837617;

    public static final int ic_action_action_highlight_remove = 2130837618;

    public static final int ic_action_action_search = 2130837619;

    public static final int ic_action_cancel = 2130837620;

    public static final int ic_action_communication_chat = 2130837621;

    public static final int ic_action_discard = 2130837622;

    public static final int ic_action_editor_mode_edit = 2130837623;

    public static final int ic_action_notification_phone_in_talk = 2130837624;

    public static final int ic_action_social_group = 2130837625;

    public static final int ic_action_social_notifications_paused = 2130837626;

    public static final int ic_action_star_rate = 2130837627;

    public static final int ic_add = 2130837628;

    public static final int ic_attachment_universal_small = 2130837629;

    public static final int ic_attachment_universal_small_dark = 2130837630;

    public static final int ic_contact_picture = 2130837631;

    public static final int ic_drawer = 2130837632;

    public static final int ic_full_reply = 2130837633;

    public static final int ic_launcher = 2130837634;

    public static final int ic_list_alert_sms_failed = 2130837635;

    public static final int ic_menu_msg_compose_holo_dark = 2130837636;

    public static final int ic_plusone_medium_off_client = 2130837637;

    public static final int ic_plusone_small_off_client = 2130837638;

    public static final int ic_plusone_standard_off_client = 2130837639;

    public static final int ic_plusone_tall_off_client = 2130837640;

    public static final int ic_stat_content_read = 2130837641;

    public static final int ic_themes = 2130837642;

    public static final int light_gray = 2130837706;

    public static final int light_gray_solid = 2130837707;

    public static final int list_div_top_btm_mms_widget_holo = 2130837643;

    public static final int list_focused_holo = 2130837644;

    public static final int list_item_font_primary = 2130837645;

    public static final int list_item_font_secondary = 2130837646;

    public static final int list_pressed_holo = 2130837647;

    public static final int list_read_holo = 2130837648;

    public static final int list_read_holo_dark = 2130837649;

    public static final int list_unread_holo = 2130837650;

    public static final int list_unread_holo_dark = 2130837651;

    public static final int lock = 2130837652;

    public static final int lt_gray = 2130837708;

    public static final int mark_all_read = 2130837653;

    public static final int mask = 2130837654;

    public static final int me = 2130837655;

    public static final int message_background = 2130837656;

    public static final int message_background_dark = 2130837657;

    public static final int message_background_gray = 2130837658;

    public static final int message_background_light_gray = 2130837659;

    public static final int mms_icon = 2130837660;

    public static final int mostly_translucent = 2130837709;

    public static final int notification_icon = 2130837661;

    public static final int notification_template_icon_bg = 2130837710;

    public static final int oval_ripple = 2130837662;

    public static final int read = 2130837663;

    public static final int remove_attachment = 2130837664;

    public static final int remove_attachment_ripple = 2130837665;

    public static final int resend = 2130837666;

    public static final int rotate_attachment = 2130837667;

    public static final int rotate_attachment_ripple = 2130837668;

    public static final int search_selector = 2130837669;

    public static final int send = 2130837670;

    public static final int sent = 2130837671;

    public static final int set_as_default_ripple = 2130837672;

    public static final int setting_color = 2130837711;

    public static final int setting_drawer_selector = 2130837673;

    public static final int setting_selector = 2130837674;

    public static final int show = 2130837675;

    public static final int solid_white = 2130837712;

    public static final int sound = 2130837676;

    public static final int spot_mask = 2130837677;

    public static final int thread_ripple_conversation_selector_dark = 2130837678;

    public static final int thread_ripple_conversation_selector_gray = 2130837679;

    public static final int thread_ripple_conversation_selector_light = 2130837680;

    public static final int toolbar_shadow = 2130837681;

    public static final int translucent = 2130837713;

    public static final int translucent_accent_black_drawable = 2130837714;

    public static final int translucent_accent_blue_drawable = 2130837715;

    public static final int translucent_accent_brown_drawable = 2130837716;

    public static final int translucent_accent_green_drawable = 2130837717;

    public static final int translucent_accent_grey_drawable = 2130837718;

    public static final int translucent_accent_indigo_drawable = 2130837719;

    public static final int translucent_accent_orange_drawable = 2130837720;

    public static final int translucent_accent_pink_drawable = 2130837721;

    public static final int translucent_accent_purple_drawable = 2130837722;

    public static final int translucent_accent_red_drawable = 2130837723;

    public static final int translucent_accent_teal_drawable = 2130837724;

    /**
     * The leading underscore is part of the resource name, and code must refer to it exactly as
     * written. Its value, 2130837690, is one below accent_black_drawable. It is not next to the
     * other translucent_accent entries, which run from 2130837714 to 2130837724.
     */
    public static final int _translucent_accent_yellow_drawable = 2130837690;

    /**
     * This is the highest value in the class, 2130837725 (0x7F0200DD, entry 221). The lowest is
     * 2130837504 (entry 0).
     */
    public static final int transparent = 2130837725;

    public static final int unknown_android_white = 2130837682;

    public static final int unknown_contact = 2130837683;

    public static final int video = 2130837684;

    public static final int widget = 2130837685;

    public static final int widget_selector_read = 2130837686;

    public static final int widget_selector_read_dark = 2130837687;

    public static final int widget_selector_unread = 2130837688;

    /**
     * This is the last field in name order, but not the largest ID. Its value, 2130837689, is
     * below the accent and colour block that starts at 2130837690.
     */
    public static final int widget_selector_unread_dark = 2130837689;
}
