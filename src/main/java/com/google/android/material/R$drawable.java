/*
 * Holds one int identifier per named drawable, as public static final fields of a class that
 * cannot be instantiated. Most fields get their value from a constant initializer, while eight
 * blank finals are set in the static block when the class is initialized. Callers only read these
 * fields; nothing here changes after initialization.
 */
package com.google.android.material;

/**
 * Being final with only a private constructor, the class can neither be subclassed nor
 * instantiated from outside, so it serves purely as a namespace for the static fields below.
 */
public final class R$drawable {

  /**
   * Every value in this class shares the upper half 0x7f08 and differs only in its low 16 bits;
   * the values rise in the same order as the field names sorted alphabetically, from 0x7f08000d
   * here to 0x7f0801c2 at the end. A field with a constant initializer like this one is a
   * compile-time constant, so javac copies its value into any class that uses it, and changing it
   * here has no effect on such callers until they are recompiled.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08000d;
  public static final int abc_action_bar_item_background_material = 0x7f08000e;
  public static final int abc_btn_borderless_material = 0x7f08000f;
  public static final int abc_btn_check_material = 0x7f080010;
  public static final int abc_btn_check_material_anim = 0x7f080011;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080012;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080013;
  public static final int abc_btn_colored_material = 0x7f080014;
  public static final int abc_btn_default_mtrl_shape = 0x7f080015;
  public static final int abc_btn_radio_material = 0x7f080016;
  public static final int abc_btn_radio_material_anim = 0x7f080017;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080018;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080019;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001a;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001b;
  public static final int abc_cab_background_internal_bg = 0x7f08001c;
  public static final int abc_cab_background_top_material = 0x7f08001d;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08001e;
  public static final int abc_control_background_material = 0x7f08001f;
  public static final int abc_dialog_material_background = 0x7f080020;
  public static final int abc_edit_text_material = 0x7f080021;
  public static final int abc_ic_ab_back_material = 0x7f080022;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080023;
  public static final int abc_ic_clear_material = 0x7f080024;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080025;
  public static final int abc_ic_go_search_api_material = 0x7f080026;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080027;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080028;
  public static final int abc_ic_menu_overflow_material = 0x7f080029;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002a;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08002b;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08002c;
  public static final int abc_ic_search_api_material = 0x7f08002d;
  public static final int abc_ic_voice_search_api_material = 0x7f08002e;
  public static final int abc_item_background_holo_dark = 0x7f08002f;
  public static final int abc_item_background_holo_light = 0x7f080030;
  public static final int abc_list_divider_material = 0x7f080031;
  public static final int abc_list_divider_mtrl_alpha = 0x7f080032;
  public static final int abc_list_focused_holo = 0x7f080033;
  public static final int abc_list_longpressed_holo = 0x7f080034;
  public static final int abc_list_pressed_holo_dark = 0x7f080035;
  public static final int abc_list_pressed_holo_light = 0x7f080036;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;
  public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;
  public static final int abc_list_selector_holo_dark = 0x7f08003b;
  public static final int abc_list_selector_holo_light = 0x7f08003c;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
  public static final int abc_popup_background_mtrl_mult = 0x7f08003e;
  public static final int abc_ratingbar_indicator_material = 0x7f08003f;
  public static final int abc_ratingbar_material = 0x7f080040;
  public static final int abc_ratingbar_small_material = 0x7f080041;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;
  public static final int abc_seekbar_thumb_material = 0x7f080047;
  public static final int abc_seekbar_tick_mark_material = 0x7f080048;
  public static final int abc_seekbar_track_material = 0x7f080049;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;
  public static final int abc_spinner_textfield_background_material = 0x7f08004b;
  /**
   * The value jumps from 0x7f08004b on the previous line to 0x7f08004e here, so the ids are not
   * dense: adding 1 to one field's value need not give the value of the next field, and no code
   * should step through them arithmetically.
   */
  public static final int abc_switch_thumb_material = 0x7f08004e;
  public static final int abc_switch_track_mtrl_alpha = 0x7f08004f;
  public static final int abc_tab_indicator_material = 0x7f080050;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080051;
  public static final int abc_text_cursor_material = 0x7f080052;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080056;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080057;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080058;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080059;
  public static final int abc_textfield_search_material = 0x7f08005a;
  public static final int abc_vector_test = 0x7f08005b;
  /**
   * Between the last abc_ field's 0x7f08005b and this 0x7f080084 there is a gap of 41, and the
   * next group after the two avd_ fields starts at 0x7f080094.
   */
  public static final int avd_hide_password = 0x7f080084;
  public static final int avd_show_password = 0x7f080085;
  public static final int btn_checkbox_checked_mtrl = 0x7f080094;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080095;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080096;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080097;
  public static final int btn_radio_off_mtrl = 0x7f080098;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080099;
  public static final int btn_radio_on_mtrl = 0x7f08009a;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08009b;
  public static final int design_fab_background = 0x7f0800bf;
  public static final int design_ic_visibility = 0x7f0800c0;
  public static final int design_ic_visibility_off = 0x7f0800c1;
  /**
   * Declared without an initializer, so this is a blank final that the static block must assign
   * exactly once; its value there, 0x7f0800c2, keeps the ascending order between 0x7f0800c1 above
   * and 0x7f0800c3 below.
   */
  public static final int design_password_eye;
  public static final int design_snackbar_background = 0x7f0800c3;
  public static final int ic_clock_black_24dp = 0x7f0800ee;
  public static final int ic_keyboard_black_24dp = 0x7f0800f6;
  public static final int ic_m3_chip_check = 0x7f0800fe;
  public static final int ic_m3_chip_checked_circle = 0x7f0800ff;
  public static final int ic_m3_chip_close = 0x7f080100;
  public static final int ic_mtrl_checked_circle = 0x7f080101;
  public static final int ic_mtrl_chip_checked_black = 0x7f080102;
  public static final int ic_mtrl_chip_checked_circle = 0x7f080103;
  public static final int ic_mtrl_chip_close_circle = 0x7f080104;
  public static final int m3_appbar_background = 0x7f08011e;
  public static final int m3_popupmenu_background_overlay = 0x7f08011f;
  public static final int m3_radiobutton_ripple = 0x7f080120;
  public static final int m3_selection_control_ripple = 0x7f080121;
  public static final int m3_tabs_background = 0x7f080122;
  public static final int m3_tabs_line_indicator = 0x7f080123;
  public static final int m3_tabs_rounded_line_indicator = 0x7f080124;
  public static final int m3_tabs_transparent_background = 0x7f080125;
  public static final int material_cursor_drawable = 0x7f08012b;
  /**
   * Also a blank final set in the static block; 0x7f08012c there fits between 0x7f08012b and
   * 0x7f08012d on the neighbouring lines, just as 0x7f08012e for the edit icon two lines down fits
   * between 0x7f08012d and 0x7f08012f.
   */
  public static final int material_ic_calendar_black_24dp;
  public static final int material_ic_clear_black_24dp = 0x7f08012d;
  public static final int material_ic_edit_black_24dp;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08012f;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080130;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080131;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080132;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080133;
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080134;
  public static final int mtrl_dialog_background = 0x7f080148;
  /**
   * This field, the next one, mtrl_ic_cancel and mtrl_navigation_bar_item_background alternate
   * with constant-initialized fields; the static block gives them 0x7f080149, 0x7f08014a,
   * 0x7f08014c and 0x7f08014e, filling the slots left between the inline values 0x7f080148,
   * 0x7f08014b, 0x7f08014d and 0x7f08014f.
   */
  public static final int mtrl_dropdown_arrow;
  public static final int mtrl_ic_arrow_drop_down;
  public static final int mtrl_ic_arrow_drop_up = 0x7f08014b;
  public static final int mtrl_ic_cancel;
  public static final int mtrl_ic_error = 0x7f08014d;
  public static final int mtrl_navigation_bar_item_background;
  public static final int mtrl_popupmenu_background = 0x7f08014f;
  public static final int mtrl_popupmenu_background_overlay = 0x7f080150;
  public static final int mtrl_tabs_default_indicator = 0x7f080151;
  /**
   * Blank final assigned 0x7f080152 in the static block, one below
   * notification_action_background's 0x7f080153 on the next line.
   */
  public static final int navigation_empty_icon;
  public static final int notification_action_background = 0x7f080153;
  public static final int notification_bg = 0x7f080154;
  public static final int notification_bg_low = 0x7f080155;
  public static final int notification_bg_low_normal = 0x7f080156;
  public static final int notification_bg_low_pressed = 0x7f080157;
  public static final int notification_bg_normal = 0x7f080158;
  public static final int notification_bg_normal_pressed = 0x7f080159;
  public static final int notification_icon_background = 0x7f08015a;
  public static final int notification_template_icon_bg = 0x7f08015b;
  public static final int notification_template_icon_low_bg = 0x7f08015c;
  public static final int notification_tile_bg = 0x7f08015d;
  public static final int notify_panel_notification_icon_bg = 0x7f08015e;
  /**
   * After notify_panel_notification_icon_bg's 0x7f08015e the values jump to 0x7f080196 here and
   * then to 0x7f0801c1 on the next line, another place where neighbouring fields are far apart.
   */
  public static final int test_custom_background = 0x7f080196;
  public static final int tooltip_frame_dark = 0x7f0801c1;
  public static final int tooltip_frame_light = 0x7f0801c2;

  // Assigned at class initialization, so these are not compile-time constants.
  static {
    // Reading any of these eight fields triggers class initialization first, so these assignments
    // have completed before a caller outside the class can observe them. Because the fields are
    // not constant expressions, they cannot appear as case labels in a switch or as annotation
    // element values; callers read the field at run time instead of a copied literal. Each blank
    // final must be assigned exactly once here, so dropping or duplicating an assignment fails
    // compilation.
    design_password_eye = 0x7f0800c2;
    material_ic_calendar_black_24dp = 0x7f08012c;
    material_ic_edit_black_24dp = 0x7f08012e;
    mtrl_dropdown_arrow = 0x7f080149;
    mtrl_ic_arrow_drop_down = 0x7f08014a;
    mtrl_ic_cancel = 0x7f08014c;
    mtrl_navigation_bar_item_background = 0x7f08014e;
    navigation_empty_icon = 0x7f080152;
  }

  /**
   * Private and empty, so no code outside the class can create an instance; all access goes
   * through the static fields.
   */
  private R$drawable() {
  }
}
