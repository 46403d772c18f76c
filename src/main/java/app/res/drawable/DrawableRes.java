/*
 * Holds a flat table of named int constants, one per drawable name, all public static final on a
 * final class with no instance state. Most fields get their value in their declaration and are
 * compile-time constants that the Java compiler copies into every class that reads them. Eight are
 * blank finals that receive their values only in the static initializer at the end, so reads of
 * those go through the field and can trigger class initialization. No method takes part: callers
 * just read the fields, and nothing here checks a value or looks one up by name.
 */
package app.res.drawable;

/**
 * Final, so it cannot be subclassed; it declares no constructor, so Java supplies an implicit
 * public no-argument one, yet an instance carries nothing because every member is static.
 */
public final class DrawableRes {
    /**
     * Because this initializer is a constant expression, code in other classes that reads the
     * field gets the number inlined at compile time, so after a value changes here those classes
     * must be recompiled or they keep the old number. As written, the values rise strictly in
     * declaration order, counting the static-block ones in their declared slots, and no two are
     * equal.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230745;
    public static final int abc_action_bar_item_background_material = 2131230746;
    public static final int abc_btn_borderless_material = 2131230747;
    public static final int abc_btn_check_material = 2131230748;
    public static final int abc_btn_check_material_anim = 2131230749;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230750;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230751;
    public static final int abc_btn_colored_material = 2131230752;
    public static final int abc_btn_default_mtrl_shape = 2131230753;
    public static final int abc_btn_radio_material = 2131230754;
    public static final int abc_btn_radio_material_anim = 2131230755;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230756;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230757;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230758;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230759;
    public static final int abc_cab_background_internal_bg = 2131230760;
    public static final int abc_cab_background_top_material = 2131230761;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230762;
    public static final int abc_control_background_material = 2131230763;
    public static final int abc_dialog_material_background = 2131230764;
    public static final int abc_edit_text_material = 2131230765;
    public static final int abc_ic_ab_back_material = 2131230766;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230767;
    public static final int abc_ic_clear_material = 2131230768;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230769;
    public static final int abc_ic_go_search_api_material = 2131230770;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230771;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230772;
    public static final int abc_ic_menu_overflow_material = 2131230773;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230774;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230775;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230776;
    public static final int abc_ic_search_api_material = 2131230777;
    public static final int abc_ic_star_black_16dp = 2131230778;
    public static final int abc_ic_star_black_36dp = 2131230779;
    public static final int abc_ic_star_black_48dp = 2131230780;
    public static final int abc_ic_star_half_black_16dp = 2131230781;
    public static final int abc_ic_star_half_black_36dp = 2131230782;
    public static final int abc_ic_star_half_black_48dp = 2131230783;
    public static final int abc_ic_voice_search_api_material = 2131230784;
    public static final int abc_item_background_holo_dark = 2131230785;
    public static final int abc_item_background_holo_light = 2131230786;
    public static final int abc_list_divider_material = 2131230787;
    public static final int abc_list_divider_mtrl_alpha = 2131230788;
    public static final int abc_list_focused_holo = 2131230789;
    public static final int abc_list_longpressed_holo = 2131230790;
    public static final int abc_list_pressed_holo_dark = 2131230791;
    public static final int abc_list_pressed_holo_light = 2131230792;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230793;
    public static final int abc_list_selector_background_transition_holo_light = 2131230794;
    public static final int abc_list_selector_disabled_holo_dark = 2131230795;
    public static final int abc_list_selector_disabled_holo_light = 2131230796;
    public static final int abc_list_selector_holo_dark = 2131230797;
    public static final int abc_list_selector_holo_light = 2131230798;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230799;
    public static final int abc_popup_background_mtrl_mult = 2131230800;
    public static final int abc_ratingbar_indicator_material = 2131230801;
    public static final int abc_ratingbar_material = 2131230802;
    public static final int abc_ratingbar_small_material = 2131230803;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230804;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230805;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230806;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230807;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230808;
    public static final int abc_seekbar_thumb_material = 2131230809;
    public static final int abc_seekbar_tick_mark_material = 2131230810;
    public static final int abc_seekbar_track_material = 2131230811;
    public static final int abc_spinner_mtrl_am_alpha = 2131230812;
    public static final int abc_spinner_textfield_background_material = 2131230813;
    public static final int abc_switch_thumb_material = 2131230814;
    public static final int abc_switch_track_mtrl_alpha = 2131230815;
    public static final int abc_tab_indicator_material = 2131230816;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230817;
    public static final int abc_text_cursor_material = 2131230818;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230819;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230820;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230821;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230822;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230823;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230824;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230825;
    public static final int abc_textfield_default_mtrl_alpha = 2131230826;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230827;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230828;
    public static final int abc_textfield_search_material = 2131230829;
    /**
     * Gap example: abc_vector_test is 2131230830 and the next field holds 2131230865, so numbering
     * is not contiguous and a new entry cannot be assumed to take the previous value plus one.
     */
    public static final int abc_vector_test = 2131230830;
    public static final int avd_hide_password = 2131230865;
    public static final int avd_show_password = 2131230866;
    public static final int btn_checkbox_checked_mtrl = 2131230886;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230887;
    public static final int btn_checkbox_unchecked_mtrl = 2131230888;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230889;
    public static final int btn_radio_off_mtrl = 2131230905;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230906;
    public static final int btn_radio_on_mtrl = 2131230907;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230908;
    /**
     * Blank final with no initializer: the compiler requires exactly one assignment in the static
     * block below, so deleting that assignment or adding a second one is a compile error. Its
     * value there, 2131230966, sits between btn_radio_on_to_off_mtrl_animation and
     * design_fab_background, which keeps the ascending order.
     */
    public static final int design_bottom_navigation_item_background;
    public static final int design_fab_background = 2131230967;
    public static final int design_ic_visibility = 2131230968;
    public static final int design_ic_visibility_off = 2131230969;
    /**
     * Another blank final, so unlike its neighbours it is not a constant variable and cannot serve
     * as a switch case label or an annotation element value.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 2131230971;
    public static final int ic_clock_black_24dp = 2131231129;
    public static final int ic_keyboard_black_24dp = 2131231229;
    public static final int ic_mtrl_checked_circle = 2131231251;
    public static final int ic_mtrl_chip_checked_black = 2131231252;
    public static final int ic_mtrl_chip_checked_circle = 2131231253;
    public static final int ic_mtrl_chip_close_circle = 2131231254;
    public static final int material_cursor_drawable = 2131231429;
    /**
     * Example of the ordering across both styles: material_cursor_drawable is 2131231429, this
     * field gets 2131231430 in the static block, and material_ic_clear_black_24dp is 2131231431.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 2131231431;
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231433;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231434;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231435;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231436;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231437;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231438;
    public static final int mtrl_dialog_background = 2131231456;
    /**
     * Two adjacent blank finals; mtrl_ic_arrow_drop_up after them holds 2131231459, right after
     * the 2131231457 and 2131231458 these two receive.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 2131231459;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_error = 2131231461;
    public static final int mtrl_popupmenu_background = 2131231462;
    public static final int mtrl_popupmenu_background_dark = 2131231463;
    public static final int mtrl_tabs_default_indicator = 2131231464;
    /**
     * Assigned 2131231475 in the static block, which leaves a wide gap before
     * notification_action_background at 2131231490.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 2131231490;
    public static final int notification_bg = 2131231491;
    public static final int notification_bg_low = 2131231492;
    public static final int notification_bg_low_normal = 2131231493;
    public static final int notification_bg_low_pressed = 2131231494;
    public static final int notification_bg_normal = 2131231495;
    public static final int notification_bg_normal_pressed = 2131231496;
    /**
     * The previous field holds 2131231496 and this one 2131231498, so the number in between is not
     * used by any field in this class.
     */
    public static final int notification_icon_background = 2131231498;
    public static final int notification_template_icon_bg = 2131231502;
    public static final int notification_template_icon_low_bg = 2131231503;
    public static final int notification_tile_bg = 2131231504;
    public static final int notify_panel_notification_icon_bg = 2131231505;
    public static final int test_custom_background = 2131231655;
    public static final int tooltip_frame_dark = 2131231662;
    public static final int tooltip_frame_light = 2131231663;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Runs once, when the class is first initialized, for example on the first read of any of
        // these eight fields; reading a constant-initialized field from another class never
        // triggers it, because that value is inlined. The assignments follow the order in which
        // the blank finals are declared above.
        design_bottom_navigation_item_background = 2131230966;
        design_password_eye = 2131230970;
        material_ic_calendar_black_24dp = 2131231430;
        material_ic_edit_black_24dp = 2131231432;
        mtrl_dropdown_arrow = 2131231457;
        mtrl_ic_arrow_drop_down = 2131231458;
        mtrl_ic_cancel = 2131231460;
        // Last of the eight blank-final assignments; any new blank final declared above must also
        // be assigned in this block, or the class fails to compile.
        navigation_empty_icon = 2131231475;
    }
}
