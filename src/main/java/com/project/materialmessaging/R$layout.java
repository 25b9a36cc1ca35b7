package com.project.materialmessaging;

/**
 * Layout resource IDs, passed to inflate or setContentView. As with the ID table, these constants
 * get copied into callers, so a change needs a full rebuild.
 */
public final class R$layout {
    public static final int abc_action_bar_title_item = 2130968576;
    public static final int abc_action_bar_up_container = 2130968577;
    public static final int abc_action_bar_view_list_nav_layout = 2130968578;
    public static final int abc_action_menu_item_layout = 2130968579;
    public static final int abc_action_menu_layout = 2130968580;
    public static final int abc_action_mode_bar = 2130968581;
    public static final int abc_action_mode_close_item_material = 2130968582;
    public static final int abc_activity_chooser_view = 2130968583;
    public static final int abc_activity_chooser_view_list_item = 2130968584;
    public static final int abc_alert_dialog_material = 2130968585;
    public static final int abc_dialog_title_material = 2130968586;
    public static final int abc_expanded_menu_layout = 2130968587;
    public static final int abc_list_menu_item_checkbox = 2130968588;
    public static final int abc_list_menu_item_icon = 2130968589;
    public static final int abc_list_menu_item_layout = 2130968590;
    public static final int abc_list_menu_item_radio = 2130968591;
    public static final int abc_popup_menu_item_layout = 2130968592;
    public static final int abc_screen_content_include = 2130968593;
    public static final int abc_screen_simple = 2130968594;
    public static final int abc_screen_simple_overlay_action_mode = 2130968595;
    public static final int abc_screen_toolbar = 2130968596;
    public static final int abc_search_dropdown_item_icons_2line = 2130968597;
    public static final int abc_search_view = 2130968598;
    public static final int abc_select_dialog_material = 2130968599;
    public static final int abc_simple_dropdown_hint = 2130968600;
    /**
     * The names are taken from the layout file names. Renaming a layout file changes or removes
     * its constant and breaks every caller that uses it.
     */
    public static final int activity_messager = 2130968601;
    public static final int blacklist_item = 2130968602;
    public static final int chips_alternate_item = 2130968603;
    public static final int chips_recipient_dropdown_item = 2130968604;
    public static final int collage_maker_incoming = 2130968605;
    public static final int collage_maker_outgoing = 2130968606;
    public static final int contact = 2130968607;
    public static final int contact_image_generator = 2130968608;
    public static final int context_dialog_item = 2130968609;
    public static final int conversations_fragment = 2130968610;
    public static final int copy_chip_dialog_layout = 2130968611;
    public static final int crop__activity_crop = 2130968612;
    public static final int crop__layout_done_cancel = 2130968613;
    public static final int date_picker_dialog = 2130968614;
    public static final int date_picker_done_button = 2130968615;
    public static final int date_picker_header_view = 2130968616;
    public static final int date_picker_selected_date = 2130968617;
    public static final int date_picker_view_animator = 2130968618;
    public static final int favorite_dialog_item = 2130968619;
    public static final int fragment_navigation_drawer = 2130968620;
    public static final int gallery = 2130968621;
    public static final int gallery_item = 2130968622;
    /**
     * Incoming and outgoing message layouts come in pairs. An adapter that picks a layout by
     * message direction needs both names of a pair to exist.
     */
    public static final int mms_message_incoming = 2130968623;
    public static final int mms_message_outgoing = 2130968624;
    public static final int more_item = 2130968625;
    public static final int notification_media_action = 2130968626;
    public static final int notification_media_cancel_action = 2130968627;
    public static final int notification_template_big_media = 2130968628;
    public static final int notification_template_big_media_narrow = 2130968629;
    public static final int notification_template_lines = 2130968630;
    public static final int notification_template_media = 2130968631;
    public static final int notification_template_part_chronometer = 2130968632;
    public static final int notification_template_part_time = 2130968633;
    public static final int overflow_text_view = 2130968634;
    public static final int quick_reply = 2130968635;
    public static final int scheduled_item = 2130968636;
    public static final int search_item = 2130968637;
    public static final int select_dialog_item_material = 2130968638;
    public static final int select_dialog_multichoice_material = 2130968639;
    public static final int select_dialog_singlechoice_material = 2130968640;
    public static final int settings_item = 2130968641;
    public static final int sms_message_incoming = 2130968642;
    public static final int sms_message_outgoing = 2130968643;
    public static final int support_simple_spinner_dropdown_item = 2130968644;
    /**
     * The layout named thread and the view ID named thread are separate constants in different
     * classes, even though the name is the same.
     */
    public static final int thread = 2130968645;
    public static final int thread_fragment = 2130968646;
    public static final int time_header_label = 2130968647;
    public static final int time_picker_dialog = 2130968648;
    public static final int toolbar = 2130968649;
    public static final int widget = 2130968650;
    /**
     * Each widget layout has a _dark counterpart. Code that chooses between a light and dark
     * layout depends on both names being present.
     */
    public static final int widget_conversation = 2130968651;
    public static final int widget_conversation_dark = 2130968652;
    public static final int widget_loading = 2130968653;
    public static final int widget_loading_dark = 2130968654;
    public static final int year_label_text_view = 2130968655;

    public R$layout() {
    }
}
