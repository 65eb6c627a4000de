/*
 * Holds fixed integer identifiers, grouped by kind into four static nested holder classes: text
 * strings, layouts, individual views and styles. Nothing here computes anything, so a field's
 * number is its whole contract. Most fields get their value in the declaration, which makes them
 * compile-time constants that the compiler copies into every class that reads them. The rest are
 * blank finals assigned once in their holder's static initializer, so reading them is an ordinary
 * runtime read. That read first runs the holder's initialization if it has not yet happened. The
 * four holders never read one another or the outer class, and each is initialized on its own first
 * use.
 */
package app.resources;

/**
 * Declares no fields or methods of its own and serves only as a namespace for the four holders.
 * Using a holder does not initialize this outer class, and using one holder does not initialize
 * any of the others.
 */
public final class AppResources {
  /**
   * Identifiers for text entries, running from 2131623949 at the top to 2131624418 at the bottom.
   * Going down the list, each value is larger than the one above it, and this includes the values
   * assigned in the static block. The steps are uneven, though, so one identifier cannot be
   * computed from a neighbour by adding an offset.
   */
  public static final class StringIds {
    /**
     * Declared with an initializer, so this is a constant variable: other classes get 2131623949
     * copied in at compile time and never touch StringIds at runtime to read it. If this number
     * changes, every class that reads it must be recompiled, or it keeps the old value.
     */
    public static final int VideoView_error_button = 2131623949;
    public static final int VideoView_error_text_invalid_progressive_playback = 2131623950;
    public static final int VideoView_error_text_unknown = 2131623951;
    public static final int VideoView_error_title = 2131623952;
    /**
     * The step from VideoView_error_title at 2131623952 to this field at 2131623961 is 9, not 1.
     * From here down to abc_toolbar_collapse_description at 2131623991, each field is exactly 1
     * above the previous one. Neighbouring fields in this list are therefore not guaranteed to
     * hold consecutive numbers.
     */
    public static final int abc_action_bar_home_description = 2131623961;
    public static final int abc_action_bar_home_description_format = 2131623962;
    public static final int abc_action_bar_home_subtitle_description_format = 2131623963;
    public static final int abc_action_bar_up_description = 2131623964;
    public static final int abc_action_menu_overflow_description = 2131623965;
    public static final int abc_action_mode_done = 2131623966;
    public static final int abc_activity_chooser_view_see_all = 2131623967;
    public static final int abc_activitychooserview_choose_application = 2131623968;
    public static final int abc_capital_off = 2131623969;
    public static final int abc_capital_on = 2131623970;
    public static final int abc_font_family_body_1_material = 2131623971;
    public static final int abc_font_family_body_2_material = 2131623972;
    public static final int abc_font_family_button_material = 2131623973;
    public static final int abc_font_family_caption_material = 2131623974;
    public static final int abc_font_family_display_1_material = 2131623975;
    public static final int abc_font_family_display_2_material = 2131623976;
    public static final int abc_font_family_display_3_material = 2131623977;
    public static final int abc_font_family_display_4_material = 2131623978;
    public static final int abc_font_family_headline_material = 2131623979;
    public static final int abc_font_family_menu_material = 2131623980;
    public static final int abc_font_family_subhead_material = 2131623981;
    public static final int abc_font_family_title_material = 2131623982;
    public static final int abc_search_hint = 2131623983;
    public static final int abc_searchview_description_clear = 2131623984;
    public static final int abc_searchview_description_query = 2131623985;
    public static final int abc_searchview_description_search = 2131623986;
    public static final int abc_searchview_description_submit = 2131623987;
    public static final int abc_searchview_description_voice = 2131623988;
    public static final int abc_shareactionprovider_share_with = 2131623989;
    public static final int abc_shareactionprovider_share_with_application = 2131623990;
    public static final int abc_toolbar_collapse_description = 2131623991;
    /**
     * Blank final that gets 2131624001 in the static block below. Java requires a blank static
     * final to be assigned exactly once in a static initializer. Removing that assignment is a
     * compile error, and so is adding an initializer on this line while keeping it. Because it is
     * not a constant variable, it cannot be a switch case label and is not inlined into callers.
     */
    public static final int app_suffix;
    /**
     * This inline 2131624004 sits just above app_suffix's 2131624001 from the block, so the
     * ascending order runs across both ways of assigning a value. Moving a field between an
     * initializer and the block keeps its number and therefore its place in that order; only
     * whether it counts as a compile-time constant changes.
     */
    public static final int attention = 2131624004;
    /**
     * Blank final set to 2131624007 in the static block. A class elsewhere that reads it fetches
     * it at runtime, which first runs StringIds' static initializer if that has not yet happened.
     */
    public static final int back;
    public static final int cancel;
    public static final int done;
    /**
     * This field is 2131624123 inline, and illegal_device_err_code on the next line is 2131624124
     * from the block. Although the two are adjacent in value, only this one may appear where Java
     * demands a constant expression, such as a case label or an annotation element.
     */
    public static final int illegal_device = 2131624123;
    public static final int illegal_device_err_code;
    public static final int lost_connection;
    /**
     * Shares its name with ViewIds.mediacontroller_play_pause but holds a different number:
     * 2131624149 here against 2131296467 there. The holder class, not the field name, decides
     * which identifier is meant. Static imports of both would make the simple name ambiguous
     * wherever it is used, so refer to it through its holder.
     */
    public static final int mediacontroller_play_pause = 2131624149;
    /**
     * Starts a run of six adjacent values, 2131624174 through 2131624179. The camera, location,
     * storage and telephone entries are blank finals, while need_permission and
     * need_some_permission between them are inline. A switch over this run can therefore name only
     * those two inline fields as case labels; the other four need if comparisons.
     */
    public static final int need_camera_permission;
    public static final int need_location_permission;
    public static final int need_permission = 2131624176;
    /**
     * For example, this inline field holds 2131624177 and need_storage_permission below holds
     * 2131624178 from the block. At runtime the two read the same way, but case
     * StringIds.need_some_permission compiles and case StringIds.need_storage_permission does not.
     */
    public static final int need_some_permission = 2131624177;
    public static final int need_storage_permission;
    public static final int need_telephone_permission;
    /**
     * Set to 2131624196 in the static block. Nothing in this class reads it, so its value matters
     * only to the code that uses it.
     */
    public static final int ok;
    public static final int permission_don_allow;
    public static final int permission_group_tools_description = 2131624209;
    public static final int permission_group_tools_label = 2131624210;
    public static final int permission_receive_messages_description = 2131624211;
    public static final int permission_receive_messages_label = 2131624212;
    /**
     * Blank final with 2131624213, placed between the inline pair at 2131624211 and 2131624212 and
     * the inline pair at 2131624214 and 2131624215. Its block assignment fills the one slot in
     * that consecutive run of five that is not given on its declaration line.
     */
    public static final int permission_setting;
    public static final int permission_write_providers_description = 2131624214;
    public static final int permission_write_providers_label = 2131624215;
    /**
     * The step from permission_write_providers_label at 2131624215 to this field at 2131624280 is
     * 65. Like the other gaps, it means the numbers cannot be enumerated by counting up from a
     * known field.
     */
    public static final int reminder = 2131624280;
    public static final int request_permission = 2131624283;
    public static final int restart_device;
    public static final int search_menu_title = 2131624306;
    public static final int status_bar_notification_info_overflow = 2131624331;
    /**
     * The last two string identifiers, 2131624417 and 2131624418, are the largest in StringIds.
     * Every value in this holder is above every LayoutIds and ViewIds value and below every
     * StyleIds value, so the four groups occupy separate numeric ranges.
     */
    public static final int vitamio_init_decoders = 2131624417;
    public static final int vitamio_library_app_name = 2131624418;

    static {
      // The values assigned here rise in the same order as the declarations, from 2131624001 for
      // app_suffix up to 2131624285 for restart_device. Each one therefore lands between its
      // declared neighbours' values.
      app_suffix = 2131624001;
      back = 2131624007;
      cancel = 2131624013;
      done = 2131624072;
      illegal_device_err_code = 2131624124;
      lost_connection = 2131624143;
      need_camera_permission = 2131624174;
      need_location_permission = 2131624175;
      need_storage_permission = 2131624178;
      need_telephone_permission = 2131624179;
      ok = 2131624196;
      permission_don_allow = 2131624208;
      permission_setting = 2131624213;
      restart_device = 2131624285;
    }
  }

  /**
   * Identifiers for layouts, from 2131427328 at the top to 2131427455 at the bottom, listed in
   * ascending numeric order. The abc_ entries rise by exactly 1 from 2131427328 to 2131427354. The
   * next field then jumps to 2131427419.
   */
  public static final class LayoutIds {
    public static final int abc_action_bar_title_item = 2131427328;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_bar_view_list_nav_layout = 2131427330;
    public static final int abc_action_menu_item_layout = 2131427331;
    public static final int abc_action_menu_layout = 2131427332;
    public static final int abc_action_mode_bar = 2131427333;
    public static final int abc_action_mode_close_item_material = 2131427334;
    public static final int abc_activity_chooser_view = 2131427335;
    public static final int abc_activity_chooser_view_list_item = 2131427336;
    public static final int abc_alert_dialog_button_bar_material = 2131427337;
    public static final int abc_alert_dialog_material = 2131427338;
    public static final int abc_alert_dialog_title_material = 2131427339;
    public static final int abc_dialog_title_material = 2131427340;
    public static final int abc_expanded_menu_layout = 2131427341;
    public static final int abc_list_menu_item_checkbox = 2131427342;
    public static final int abc_list_menu_item_icon = 2131427343;
    public static final int abc_list_menu_item_layout = 2131427344;
    public static final int abc_list_menu_item_radio = 2131427345;
    public static final int abc_popup_menu_header_item_layout = 2131427346;
    public static final int abc_popup_menu_item_layout = 2131427347;
    public static final int abc_screen_content_include = 2131427348;
    public static final int abc_screen_simple = 2131427349;
    public static final int abc_screen_simple_overlay_action_mode = 2131427350;
    public static final int abc_screen_toolbar = 2131427351;
    public static final int abc_search_dropdown_item_icons_2line = 2131427352;
    public static final int abc_search_view = 2131427353;
    public static final int abc_select_dialog_material = 2131427354;
    /**
     * Values run consecutively from this field's 2131427419 through
     * support_simple_spinner_dropdown_item at 2131427438. They then skip to view_dialog at
     * 2131427446, so the seven numbers between them belong to no field here.
     */
    public static final int mediacontroller = 2131427419;
    public static final int notification_action = 2131427420;
    public static final int notification_action_tombstone = 2131427421;
    public static final int notification_media_action = 2131427422;
    public static final int notification_media_cancel_action = 2131427423;
    public static final int notification_template_big_media = 2131427424;
    public static final int notification_template_big_media_custom = 2131427425;
    public static final int notification_template_big_media_narrow = 2131427426;
    public static final int notification_template_big_media_narrow_custom = 2131427427;
    public static final int notification_template_custom_big = 2131427428;
    public static final int notification_template_icon_group = 2131427429;
    public static final int notification_template_lines_media = 2131427430;
    public static final int notification_template_media = 2131427431;
    public static final int notification_template_media_custom = 2131427432;
    public static final int notification_template_part_chronometer = 2131427433;
    public static final int notification_template_part_time = 2131427434;
    public static final int select_dialog_item_material = 2131427435;
    public static final int select_dialog_multichoice_material = 2131427436;
    public static final int select_dialog_singlechoice_material = 2131427437;
    public static final int support_simple_spinner_dropdown_item = 2131427438;
    /**
     * From here to the end of LayoutIds the values are consecutive, 2131427446 to 2131427455. They
     * are split between three inline constants (view_dialog_bold, view_dialog_ios and view_player)
     * and seven blank finals set in the block below. A switch on a layout identifier can name only
     * the three inline ones as case labels.
     */
    public static final int view_dialog;
    public static final int view_dialog_bold = 2131427447;
    public static final int view_dialog_ios = 2131427448;
    /**
     * Blank final whose value, 2131427449, comes from the static block. That is one above
     * view_dialog_ios at 2131427448 and one below view_dialog_singlebtn_ios at 2131427450.
     */
    public static final int view_dialog_singlebtn;
    public static final int view_dialog_singlebtn_ios;
    public static final int view_player = 2131427451;
    /**
     * The three progress dialog layouts on this line and the next two receive 2131427452,
     * 2131427453 and 2131427454 in the block, in the same order as declared.
     * view_progressbar_dialog then takes 2131427455, the highest layout value.
     */
    public static final int view_progress_dialog;
    public static final int view_progress_dialog_horizontal;
    public static final int view_progress_dialog_vertical;
    public static final int view_progressbar_dialog;

    static {
      view_dialog = 2131427446;
      view_dialog_singlebtn = 2131427449;
      view_dialog_singlebtn_ios = 2131427450;
      view_progress_dialog = 2131427452;
      view_progress_dialog_horizontal = 2131427453;
      view_progress_dialog_vertical = 2131427454;
      view_progressbar_dialog = 2131427455;
    }
  }

  /**
   * Identifiers for individual views, the smallest-valued group, from 2131296257 to 2131296678.
   * Values rise down the list, including the values assigned in the static block, but with gaps
   * between many neighbours.
   */
  public static final class ViewIds {
    /**
     * Values from this field at 2131296257 to activity_chooser_view_content at 2131296276 rise by
     * exactly 1. After that the step is sometimes larger, as from add at 2131296277 to alertTitle
     * at 2131296279.
     */
    public static final int action0 = 2131296257;
    public static final int action_bar = 2131296258;
    public static final int action_bar_activity_content = 2131296259;
    public static final int action_bar_container = 2131296260;
    public static final int action_bar_root = 2131296261;
    public static final int action_bar_spinner = 2131296262;
    public static final int action_bar_subtitle = 2131296263;
    public static final int action_bar_title = 2131296264;
    public static final int action_container = 2131296265;
    public static final int action_context_bar = 2131296266;
    public static final int action_divider = 2131296267;
    public static final int action_image = 2131296268;
    public static final int action_menu_divider = 2131296269;
    public static final int action_menu_presenter = 2131296270;
    public static final int action_mode_bar = 2131296271;
    public static final int action_mode_bar_stub = 2131296272;
    public static final int action_mode_close_button = 2131296273;
    public static final int action_text = 2131296274;
    public static final int actions = 2131296275;
    public static final int activity_chooser_view_content = 2131296276;
    public static final int add = 2131296277;
    public static final int alertTitle = 2131296279;
    public static final int always = 2131296282;
    public static final int beginning = 2131296292;
    public static final int bottom = 2131296293;
    /**
     * btn_left, btn_right and btn_single are blank finals that receive 2131296307, 2131296318 and
     * 2131296321 from the block. Since they are not constant expressions, code that branches on a
     * view identifier cannot list them as switch case labels. It would need if comparisons
     * instead.
     */
    public static final int btn_left;
    public static final int btn_right;
    public static final int btn_single;
    public static final int buttonPanel = 2131296325;
    public static final int cancel_action = 2131296328;
    public static final int checkbox = 2131296335;
    public static final int chronometer = 2131296336;
    public static final int collapseActionView = 2131296340;
    public static final int contentPanel = 2131296343;
    public static final int custom = 2131296356;
    public static final int customPanel = 2131296357;
    public static final int decor_content_parent = 2131296360;
    public static final int default_activity_button = 2131296361;
    public static final int disableHome = 2131296370;
    public static final int edit_query = 2131296375;
    public static final int end = 2131296377;
    public static final int end_padder = 2131296378;
    public static final int expand_activities_button = 2131296382;
    public static final int expanded_menu = 2131296383;
    public static final int home = 2131296397;
    public static final int homeAsUp = 2131296398;
    public static final int icon = 2131296399;
    public static final int icon_group = 2131296400;
    public static final int ifRoom = 2131296404;
    public static final int image = 2131296406;
    public static final int info = 2131296414;
    public static final int line1 = 2131296450;
    public static final int line3 = 2131296452;
    public static final int listMode = 2131296456;
    public static final int list_item = 2131296457;
    public static final int media_actions = 2131296464;
    /**
     * The five mediacontroller_ view identifiers from here down are consecutive, 2131296466
     * through 2131296470. The next field, middle, is at 2131296472.
     */
    public static final int mediacontroller_file_name = 2131296466;
    /**
     * Holds 2131296467, unlike StringIds.mediacontroller_play_pause, which holds 2131624149.
     * Passing one where the other is expected would still compile, since both are plain ints.
     */
    public static final int mediacontroller_play_pause = 2131296467;
    public static final int mediacontroller_seekbar = 2131296468;
    public static final int mediacontroller_time_current = 2131296469;
    public static final int mediacontroller_time_total = 2131296470;
    public static final int middle = 2131296472;
    public static final int multiply = 2131296476;
    public static final int never = 2131296480;
    public static final int none = 2131296482;
    public static final int normal = 2131296483;
    public static final int notification_background = 2131296484;
    public static final int notification_main_column = 2131296485;
    public static final int notification_main_column_container = 2131296486;
    public static final int parentPanel = 2131296492;
    public static final int player_surface = 2131296503;
    public static final int player_surface_frame = 2131296504;
    /**
     * Blank final set to 2131296506 in the block. That value falls between player_surface_frame at
     * 2131296504 and progress_circular at 2131296507, so the ascending order still holds at this
     * point.
     */
    public static final int progressBar;
    public static final int progress_circular = 2131296507;
    public static final int progress_horizontal = 2131296508;
    public static final int radio = 2131296509;
    public static final int right_icon = 2131296521;
    public static final int right_side = 2131296523;
    public static final int screen = 2131296526;
    public static final int scrollIndicatorDown = 2131296528;
    public static final int scrollIndicatorUp = 2131296529;
    public static final int scrollView = 2131296530;
    public static final int search_badge = 2131296532;
    public static final int search_bar = 2131296533;
    public static final int search_button = 2131296535;
    public static final int search_close_btn = 2131296536;
    public static final int search_edit_frame = 2131296537;
    public static final int search_go_btn = 2131296538;
    public static final int search_mag_icon = 2131296540;
    public static final int search_plate = 2131296541;
    public static final int search_src_text = 2131296542;
    public static final int search_voice_btn = 2131296543;
    public static final int select_dialog_listview = 2131296548;
    public static final int shortcut = 2131296552;
    public static final int showCustom = 2131296554;
    public static final int showHome = 2131296555;
    public static final int showTitle = 2131296556;
    public static final int spacer = 2131296568;
    public static final int split_action_bar = 2131296569;
    public static final int src_atop = 2131296572;
    public static final int src_in = 2131296573;
    public static final int src_over = 2131296574;
    public static final int status_bar_latest_event_content = 2131296577;
    public static final int submenuarrow = 2131296578;
    public static final int submit_area = 2131296579;
    public static final int tabMode = 2131296584;
    public static final int text = 2131296586;
    public static final int text2 = 2131296587;
    public static final int textSpacerNoButtons = 2131296588;
    public static final int textSpacerNoTitle = 2131296589;
    public static final int time = 2131296599;
    public static final int title = 2131296600;
    public static final int titleDividerNoCustom = 2131296601;
    public static final int title_template = 2131296603;
    public static final int top = 2131296607;
    public static final int topPanel = 2131296608;
    /**
     * From tv_msg down to txt_title, every field except txt_content_bold and txt_reminder is a
     * blank final. Their block values, from 2131296620 to 2131296658, still keep the ascending
     * order; for example, txt_content is 2131296640 and txt_content_bold is inline 2131296641.
     */
    public static final int tv_msg;
    public static final int txt_content;
    public static final int txt_content_bold = 2131296641;
    public static final int txt_index;
    public static final int txt_progress;
    public static final int txt_reminder = 2131296653;
    public static final int txt_title;
    public static final int up = 2131296663;
    public static final int useLogo = 2131296664;
    public static final int withText = 2131296676;
    public static final int wrap_content = 2131296678;

    static {
      btn_left = 2131296307;
      btn_right = 2131296318;
      btn_single = 2131296321;
      progressBar = 2131296506;
      tv_msg = 2131296620;
      txt_content = 2131296640;
      txt_index = 2131296647;
      txt_progress = 2131296651;
      txt_title = 2131296658;
    }
  }

  /**
   * Identifiers for styles, the largest-valued group, from 2131689472 at the top to 2131689853 at
   * the bottom. Unlike the other three holders, declaration order here differs from value order in
   * several places, shown at the pairs commented below. Do not treat the list as sorted by value.
   */
  public static final class StyleIds {
    public static final int AlertDialog_AppCompat = 2131689472;
    public static final int AlertDialog_AppCompat_Light = 2131689473;
    public static final int Animation_AppCompat_Dialog = 2131689474;
    public static final int Animation_AppCompat_DropDownUp = 2131689475;
    /**
     * The step from Animation_AppCompat_DropDownUp at 2131689475 to this field at 2131689479 is 4.
     * The numbers in between are held by no field in this class.
     */
    public static final int Base_AlertDialog_AppCompat = 2131689479;
    public static final int Base_AlertDialog_AppCompat_Light = 2131689480;
    public static final int Base_Animation_AppCompat_Dialog = 2131689481;
    public static final int Base_Animation_AppCompat_DropDownUp = 2131689482;
    /**
     * Declared above Base_DialogWindowTitle_AppCompat but holds the larger value: 2131689485
     * against 2131689484. Any logic that assumes these fields ascend in declaration order, such as
     * a binary search over them in that order, would give wrong answers starting here.
     */
    public static final int Base_DialogWindowTitleBackground_AppCompat = 2131689485;
    public static final int Base_DialogWindowTitle_AppCompat = 2131689484;
    public static final int Base_TextAppearance_AppCompat = 2131689486;
    public static final int Base_TextAppearance_AppCompat_Body1 = 2131689487;
    public static final int Base_TextAppearance_AppCompat_Body2 = 2131689488;
    public static final int Base_TextAppearance_AppCompat_Button = 2131689489;
    public static final int Base_TextAppearance_AppCompat_Caption = 2131689490;
    public static final int Base_TextAppearance_AppCompat_Display1 = 2131689491;
    public static final int Base_TextAppearance_AppCompat_Display2 = 2131689492;
    public static final int Base_TextAppearance_AppCompat_Display3 = 2131689493;
    public static final int Base_TextAppearance_AppCompat_Display4 = 2131689494;
    public static final int Base_TextAppearance_AppCompat_Headline = 2131689495;
    public static final int Base_TextAppearance_AppCompat_Inverse = 2131689496;
    public static final int Base_TextAppearance_AppCompat_Large = 2131689497;
    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131689498;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131689499;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131689500;
    public static final int Base_TextAppearance_AppCompat_Medium = 2131689501;
    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131689502;
    public static final int Base_TextAppearance_AppCompat_Menu = 2131689503;
    public static final int Base_TextAppearance_AppCompat_SearchResult = 2131689504;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131689505;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131689506;
    public static final int Base_TextAppearance_AppCompat_Small = 2131689507;
    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131689508;
    public static final int Base_TextAppearance_AppCompat_Subhead = 2131689509;
    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131689510;
    public static final int Base_TextAppearance_AppCompat_Title = 2131689511;
    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131689512;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131689513;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131689514;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131689515;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131689516;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131689517;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131689518;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131689519;
    public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131689520;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131689521;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131689522;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131689523;
    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131689524;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131689525;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131689526;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131689527;
    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131689528;
    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131689529;
    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131689530;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131689531;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131689532;
    public static final int Base_Theme_AppCompat = 2131689533;
    public static final int Base_Theme_AppCompat_CompactMenu = 2131689534;
    public static final int Base_Theme_AppCompat_Dialog = 2131689535;
    /**
     * Holds 2131689539 although it is listed before Base_Theme_AppCompat_Dialog_Alert
     * (2131689536), _FixedSize (2131689537) and _MinWidth (2131689538). By value it comes after
     * all three.
     */
    public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131689539;
    public static final int Base_Theme_AppCompat_Dialog_Alert = 2131689536;
    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131689537;
    public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131689538;
    public static final int Base_Theme_AppCompat_Light = 2131689540;
    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131689541;
    public static final int Base_Theme_AppCompat_Light_Dialog = 2131689542;
    /**
     * Likewise holds 2131689546 while declared ahead of the Light dialog entries at 2131689543,
     * 2131689544 and 2131689545, which follow it in the source.
     */
    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131689546;
    public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131689543;
    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131689544;
    public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131689545;
    public static final int Base_ThemeOverlay_AppCompat = 2131689547;
    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131689548;
    public static final int Base_ThemeOverlay_AppCompat_Dark = 2131689549;
    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131689550;
    public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131689551;
    public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131689552;
    public static final int Base_ThemeOverlay_AppCompat_Light = 2131689553;
    public static final int Base_V11_Theme_AppCompat_Dialog = 2131689554;
    public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131689555;
    public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = 2131689556;
    public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 2131689557;
    public static final int Base_V12_Widget_AppCompat_EditText = 2131689558;
    public static final int Base_V21_Theme_AppCompat = 2131689559;
    public static final int Base_V21_Theme_AppCompat_Dialog = 2131689560;
    public static final int Base_V21_Theme_AppCompat_Light = 2131689561;
    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131689562;
    public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131689563;
    public static final int Base_V22_Theme_AppCompat = 2131689564;
    public static final int Base_V22_Theme_AppCompat_Light = 2131689565;
    public static final int Base_V23_Theme_AppCompat = 2131689566;
    public static final int Base_V23_Theme_AppCompat_Light = 2131689567;
    public static final int Base_V7_Theme_AppCompat = 2131689568;
    public static final int Base_V7_Theme_AppCompat_Dialog = 2131689569;
    public static final int Base_V7_Theme_AppCompat_Light = 2131689570;
    public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131689571;
    public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131689572;
    public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131689573;
    public static final int Base_V7_Widget_AppCompat_EditText = 2131689574;
    public static final int Base_Widget_AppCompat_ActionBar = 2131689575;
    public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131689576;
    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131689577;
    public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131689578;
    public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131689579;
    public static final int Base_Widget_AppCompat_ActionButton = 2131689580;
    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131689581;
    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131689582;
    public static final int Base_Widget_AppCompat_ActionMode = 2131689583;
    public static final int Base_Widget_AppCompat_ActivityChooserView = 2131689584;
    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131689585;
    public static final int Base_Widget_AppCompat_Button = 2131689586;
    /**
     * Declared before the Base_Widget_AppCompat_Button_ entries but holds 2131689592, above all
     * five of them (2131689587 to 2131689591). Base_Widget_AppCompat_ButtonBar_AlertDialog on the
     * next line continues at 2131689593.
     */
    public static final int Base_Widget_AppCompat_ButtonBar = 2131689592;
    public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131689593;
    public static final int Base_Widget_AppCompat_Button_Borderless = 2131689587;
    public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131689588;
    public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131689589;
    public static final int Base_Widget_AppCompat_Button_Colored = 2131689590;
    public static final int Base_Widget_AppCompat_Button_Small = 2131689591;
    public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131689594;
    public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131689595;
    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131689596;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131689597;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131689598;
    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131689599;
    public static final int Base_Widget_AppCompat_EditText = 2131689600;
    public static final int Base_Widget_AppCompat_ImageButton = 2131689601;
    public static final int Base_Widget_AppCompat_Light_ActionBar = 2131689602;
    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131689603;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131689604;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131689605;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131689606;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131689607;
    public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131689608;
    public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131689609;
    public static final int Base_Widget_AppCompat_ListMenuView = 2131689610;
    public static final int Base_Widget_AppCompat_ListPopupWindow = 2131689611;
    public static final int Base_Widget_AppCompat_ListView = 2131689612;
    public static final int Base_Widget_AppCompat_ListView_DropDown = 2131689613;
    public static final int Base_Widget_AppCompat_ListView_Menu = 2131689614;
    public static final int Base_Widget_AppCompat_PopupMenu = 2131689615;
    public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131689616;
    public static final int Base_Widget_AppCompat_PopupWindow = 2131689617;
    public static final int Base_Widget_AppCompat_ProgressBar = 2131689618;
    public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131689619;
    public static final int Base_Widget_AppCompat_RatingBar = 2131689620;
    public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131689621;
    public static final int Base_Widget_AppCompat_RatingBar_Small = 2131689622;
    public static final int Base_Widget_AppCompat_SearchView = 2131689623;
    public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131689624;
    public static final int Base_Widget_AppCompat_SeekBar = 2131689625;
    public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131689626;
    public static final int Base_Widget_AppCompat_Spinner = 2131689627;
    public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131689628;
    public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131689629;
    public static final int Base_Widget_AppCompat_Toolbar = 2131689630;
    public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131689631;
    /**
     * The only blank final in StyleIds, set to 2131689637 by the static block. CustomDialog_Dim on
     * the next line is inline 2131689638, so only CustomDialog_Dim can serve as a compile-time
     * constant such as a case label. The step from the field above, at 2131689631, is 6.
     */
    public static final int CustomDialog;
    public static final int CustomDialog_Dim = 2131689638;
    public static final int MediaController_SeekBar = 2131689639;
    public static final int MediaController_Text = 2131689640;
    public static final int Platform_AppCompat = 2131689641;
    public static final int Platform_AppCompat_Light = 2131689642;
    public static final int Platform_ThemeOverlay_AppCompat = 2131689643;
    public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131689644;
    public static final int Platform_ThemeOverlay_AppCompat_Light = 2131689645;
    public static final int Platform_V11_AppCompat = 2131689646;
    public static final int Platform_V11_AppCompat_Light = 2131689647;
    public static final int Platform_V14_AppCompat = 2131689648;
    public static final int Platform_V14_AppCompat_Light = 2131689649;
    public static final int Platform_V21_AppCompat = 2131689650;
    public static final int Platform_V21_AppCompat_Light = 2131689651;
    public static final int Platform_V25_AppCompat = 2131689652;
    public static final int Platform_V25_AppCompat_Light = 2131689653;
    public static final int Platform_Widget_AppCompat_Spinner = 2131689654;
    public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131689655;
    public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131689656;
    public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131689657;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131689658;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131689659;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131689660;
    /**
     * Holds 2131689666 yet is declared before the five RtlOverlay Search_DropDown entries, which
     * hold 2131689661 to 2131689665. It is another place where source order and value order
     * disagree.
     */
    public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131689666;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131689661;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131689662;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131689663;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131689664;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131689665;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131689667;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131689668;
    /**
     * Starts the TextAppearance_ entries, which rise by exactly 1 from 2131689669 to 2131689725.
     * The StatusBar entries after them then start at 2131689733, a step of 8.
     */
    public static final int TextAppearance_AppCompat = 2131689669;
    public static final int TextAppearance_AppCompat_Body1 = 2131689670;
    public static final int TextAppearance_AppCompat_Body2 = 2131689671;
    public static final int TextAppearance_AppCompat_Button = 2131689672;
    public static final int TextAppearance_AppCompat_Caption = 2131689673;
    public static final int TextAppearance_AppCompat_Display1 = 2131689674;
    public static final int TextAppearance_AppCompat_Display2 = 2131689675;
    public static final int TextAppearance_AppCompat_Display3 = 2131689676;
    public static final int TextAppearance_AppCompat_Display4 = 2131689677;
    public static final int TextAppearance_AppCompat_Headline = 2131689678;
    public static final int TextAppearance_AppCompat_Inverse = 2131689679;
    public static final int TextAppearance_AppCompat_Large = 2131689680;
    public static final int TextAppearance_AppCompat_Large_Inverse = 2131689681;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131689682;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131689683;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131689684;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131689685;
    public static final int TextAppearance_AppCompat_Medium = 2131689686;
    public static final int TextAppearance_AppCompat_Medium_Inverse = 2131689687;
    public static final int TextAppearance_AppCompat_Menu = 2131689688;
    public static final int TextAppearance_AppCompat_Notification = 2131689689;
    public static final int TextAppearance_AppCompat_Notification_Info = 2131689690;
    public static final int TextAppearance_AppCompat_Notification_Info_Media = 2131689691;
    public static final int TextAppearance_AppCompat_Notification_Line2 = 2131689692;
    public static final int TextAppearance_AppCompat_Notification_Line2_Media = 2131689693;
    public static final int TextAppearance_AppCompat_Notification_Media = 2131689694;
    public static final int TextAppearance_AppCompat_Notification_Time = 2131689695;
    public static final int TextAppearance_AppCompat_Notification_Time_Media = 2131689696;
    public static final int TextAppearance_AppCompat_Notification_Title = 2131689697;
    public static final int TextAppearance_AppCompat_Notification_Title_Media = 2131689698;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131689699;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131689700;
    public static final int TextAppearance_AppCompat_Small = 2131689701;
    public static final int TextAppearance_AppCompat_Small_Inverse = 2131689702;
    public static final int TextAppearance_AppCompat_Subhead = 2131689703;
    public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131689704;
    public static final int TextAppearance_AppCompat_Title = 2131689705;
    public static final int TextAppearance_AppCompat_Title_Inverse = 2131689706;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131689707;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131689708;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131689709;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131689710;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131689711;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131689712;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131689713;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131689714;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131689715;
    public static final int TextAppearance_AppCompat_Widget_Button = 2131689716;
    public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131689717;
    public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131689718;
    public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131689719;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131689720;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131689721;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131689722;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131689723;
    public static final int TextAppearance_AppCompat_Widget_Switch = 2131689724;
    public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131689725;
    public static final int TextAppearance_StatusBar_EventContent = 2131689733;
    public static final int TextAppearance_StatusBar_EventContent_Info = 2131689734;
    public static final int TextAppearance_StatusBar_EventContent_Line2 = 2131689735;
    public static final int TextAppearance_StatusBar_EventContent_Time = 2131689736;
    public static final int TextAppearance_StatusBar_EventContent_Title = 2131689737;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131689738;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131689739;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131689740;
    /**
     * Holds 2131689741, a separate value from Base_Theme_AppCompat at 2131689533. Nothing in this
     * code relates two fields just because their names share a suffix.
     */
    public static final int Theme_AppCompat = 2131689741;
    public static final int Theme_AppCompat_CompactMenu = 2131689742;
    public static final int Theme_AppCompat_DayNight = 2131689743;
    public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131689744;
    public static final int Theme_AppCompat_DayNight_Dialog = 2131689745;
    /**
     * Holds 2131689748 while declared before the DayNight dialog entries at 2131689746 and
     * 2131689747. Theme_AppCompat_DayNight_NoActionBar then resumes at 2131689749.
     */
    public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131689748;
    public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131689746;
    public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131689747;
    public static final int Theme_AppCompat_DayNight_NoActionBar = 2131689749;
    public static final int Theme_AppCompat_Dialog = 2131689750;
    /**
     * Holds 2131689753, above the two Theme_AppCompat_Dialog_ entries declared after it
     * (2131689751 and 2131689752).
     */
    public static final int Theme_AppCompat_DialogWhenLarge = 2131689753;
    public static final int Theme_AppCompat_Dialog_Alert = 2131689751;
    public static final int Theme_AppCompat_Dialog_MinWidth = 2131689752;
    public static final int Theme_AppCompat_Light = 2131689754;
    public static final int Theme_AppCompat_Light_DarkActionBar = 2131689755;
    public static final int Theme_AppCompat_Light_Dialog = 2131689756;
    /**
     * Holds 2131689759, above the Light dialog entries declared after it at 2131689757 and
     * 2131689758. Theme_AppCompat_Light_NoActionBar continues at 2131689760.
     */
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131689759;
    public static final int Theme_AppCompat_Light_Dialog_Alert = 2131689757;
    public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131689758;
    public static final int Theme_AppCompat_Light_NoActionBar = 2131689760;
    public static final int Theme_AppCompat_NoActionBar = 2131689761;
    /**
     * The step from Theme_AppCompat_NoActionBar at 2131689761 to this field at 2131689770 is 9.
     * The ThemeOverlay_ entries then rise by 1 up to 2131689776.
     */
    public static final int ThemeOverlay_AppCompat = 2131689770;
    public static final int ThemeOverlay_AppCompat_ActionBar = 2131689771;
    public static final int ThemeOverlay_AppCompat_Dark = 2131689772;
    public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131689773;
    public static final int ThemeOverlay_AppCompat_Dialog = 2131689774;
    public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131689775;
    public static final int ThemeOverlay_AppCompat_Light = 2131689776;
    public static final int Widget_AppCompat_ActionBar = 2131689780;
    public static final int Widget_AppCompat_ActionBar_Solid = 2131689781;
    public static final int Widget_AppCompat_ActionBar_TabBar = 2131689782;
    public static final int Widget_AppCompat_ActionBar_TabText = 2131689783;
    public static final int Widget_AppCompat_ActionBar_TabView = 2131689784;
    public static final int Widget_AppCompat_ActionButton = 2131689785;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131689786;
    public static final int Widget_AppCompat_ActionButton_Overflow = 2131689787;
    public static final int Widget_AppCompat_ActionMode = 2131689788;
    public static final int Widget_AppCompat_ActivityChooserView = 2131689789;
    public static final int Widget_AppCompat_AutoCompleteTextView = 2131689790;
    public static final int Widget_AppCompat_Button = 2131689791;
    /**
     * Holds 2131689797, above the five Widget_AppCompat_Button_ entries declared after it
     * (2131689792 to 2131689796). This repeats the ordering seen at the
     * Base_Widget_AppCompat_ButtonBar pair.
     */
    public static final int Widget_AppCompat_ButtonBar = 2131689797;
    public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131689798;
    public static final int Widget_AppCompat_Button_Borderless = 2131689792;
    public static final int Widget_AppCompat_Button_Borderless_Colored = 2131689793;
    public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131689794;
    public static final int Widget_AppCompat_Button_Colored = 2131689795;
    public static final int Widget_AppCompat_Button_Small = 2131689796;
    public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131689799;
    public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131689800;
    public static final int Widget_AppCompat_CompoundButton_Switch = 2131689801;
    public static final int Widget_AppCompat_DrawerArrowToggle = 2131689802;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131689803;
    public static final int Widget_AppCompat_EditText = 2131689804;
    public static final int Widget_AppCompat_ImageButton = 2131689805;
    public static final int Widget_AppCompat_Light_ActionBar = 2131689806;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131689807;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131689808;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131689809;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131689810;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131689811;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131689812;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131689813;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131689814;
    public static final int Widget_AppCompat_Light_ActionButton = 2131689815;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131689816;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131689817;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131689818;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131689819;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131689820;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131689821;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131689822;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131689823;
    public static final int Widget_AppCompat_Light_PopupMenu = 2131689824;
    public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131689825;
    public static final int Widget_AppCompat_Light_SearchView = 2131689826;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131689827;
    public static final int Widget_AppCompat_ListMenuView = 2131689828;
    public static final int Widget_AppCompat_ListPopupWindow = 2131689829;
    public static final int Widget_AppCompat_ListView = 2131689830;
    public static final int Widget_AppCompat_ListView_DropDown = 2131689831;
    public static final int Widget_AppCompat_ListView_Menu = 2131689832;
    public static final int Widget_AppCompat_NotificationActionContainer = 2131689833;
    public static final int Widget_AppCompat_NotificationActionText = 2131689834;
    public static final int Widget_AppCompat_PopupMenu = 2131689835;
    public static final int Widget_AppCompat_PopupMenu_Overflow = 2131689836;
    public static final int Widget_AppCompat_PopupWindow = 2131689837;
    public static final int Widget_AppCompat_ProgressBar = 2131689838;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131689839;
    public static final int Widget_AppCompat_RatingBar = 2131689840;
    public static final int Widget_AppCompat_RatingBar_Indicator = 2131689841;
    public static final int Widget_AppCompat_RatingBar_Small = 2131689842;
    public static final int Widget_AppCompat_SearchView = 2131689843;
    public static final int Widget_AppCompat_SearchView_ActionBar = 2131689844;
    public static final int Widget_AppCompat_SeekBar = 2131689845;
    public static final int Widget_AppCompat_SeekBar_Discrete = 2131689846;
    public static final int Widget_AppCompat_Spinner = 2131689847;
    public static final int Widget_AppCompat_Spinner_DropDown = 2131689848;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131689849;
    public static final int Widget_AppCompat_Spinner_Underlined = 2131689850;
    public static final int Widget_AppCompat_TextView_SpinnerItem = 2131689851;
    public static final int Widget_AppCompat_Toolbar = 2131689852;
    /**
     * The highest style value, 2131689853, and so the highest value in all four holders.
     */
    public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131689853;

    static {
      CustomDialog = 2131689637;
    }
  }
}
