/*
 * Declares a flat table of named int constants whose values climb by exactly one from 2131296256
 * to 2131296841, so every name maps to its own distinct number. There are no methods, no mutable
 * state and no required call order; other code simply reads the fields. Each field is a static
 * final int with a constant initializer, so the Java compiler copies its value into every class
 * that references it. A changed value therefore reaches those classes only after they are
 * recompiled. Because the values are distinct compile-time constants, any of them can be used
 * together as case labels in a single switch.
 */
package com.rennotec;

/**
 * Marked final, so no subclass can be declared. Every member is a static constant, so callers use
 * the class name and field directly; for example, ViewIds.toolbar evaluates to 2131296772 without
 * creating an object.
 */
public final class ViewIds {
    /**
     * Lowest value in the table. Each later field is one higher than the field before it, so a
     * field's value equals 2131296256 plus its zero-based position in the list. For example, CTRL
     * at position 3 is 2131296259 and SYM at position 8 is 2131296264. Adding a field between two
     * neighbours therefore needs a number that is not already taken. If two names ever shared a
     * value, a switch listing both as cases would fail to compile with a duplicate case label.
     */
    public static final int ALT = 2131296256;
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    public static final int CTRL = 2131296259;
    /**
     * ComposeOrReplyFragmentContainer sits between CTRL and FUNCTION in character-code order. 'T'
     * (84) in CTRL is lower than 'o' (111) in Compose, and 'C' (67) is lower than 'F' (70). Its
     * capital first letter places it among the all-capital names at 2131296260, far from
     * composeInput and the lowercase compose fields, which start at 2131296412.
     */
    public static final int ComposeOrReplyFragmentContainer = 2131296260;
    public static final int FUNCTION = 2131296261;
    public static final int META = 2131296262;
    public static final int SHIFT = 2131296263;
    public static final int SYM = 2131296264;
    public static final int TOP_END = 2131296265;
    public static final int TOP_START = 2131296266;
    /**
     * The capitalised names end with TOP_START at 2131296266, and this field takes 2131296267.
     * Every uppercase letter (65 to 90) has a lower code than any lowercase letter (97 to 122), so
     * 'T' comes before 'a' and the lowercase names only begin here.
     */
    public static final int accessibility_action_clickable_span = 2131296267;
    /**
     * The thirty-two custom action fields, with suffixes 0 to 31, occupy 2131296268 to 2131296299.
     * They run in text order of the suffix, not numeric order: "1" is followed by "10" through
     * "19" before "2" appears. The value for suffix n therefore cannot be computed as 2131296268 +
     * n. Suffix 2 is 2131296280, twelve past suffix 0, and suffix 31 is 2131296293.
     */
    public static final int accessibility_custom_action_0 = 2131296268;
    public static final int accessibility_custom_action_1 = 2131296269;
    public static final int accessibility_custom_action_10 = 2131296270;
    public static final int accessibility_custom_action_11 = 2131296271;
    public static final int accessibility_custom_action_12 = 2131296272;
    public static final int accessibility_custom_action_13 = 2131296273;
    public static final int accessibility_custom_action_14 = 2131296274;
    public static final int accessibility_custom_action_15 = 2131296275;
    public static final int accessibility_custom_action_16 = 2131296276;
    public static final int accessibility_custom_action_17 = 2131296277;
    public static final int accessibility_custom_action_18 = 2131296278;
    public static final int accessibility_custom_action_19 = 2131296279;
    /**
     * Follows suffix 19 because the first differing character is '2' (50) against '1' (49). It
     * precedes suffix 20 only because "2" is a prefix of "20". The same rule puts suffix 3 right
     * after suffix 29, at 2131296291.
     */
    public static final int accessibility_custom_action_2 = 2131296280;
    public static final int accessibility_custom_action_20 = 2131296281;
    public static final int accessibility_custom_action_21 = 2131296282;
    public static final int accessibility_custom_action_22 = 2131296283;
    public static final int accessibility_custom_action_23 = 2131296284;
    public static final int accessibility_custom_action_24 = 2131296285;
    public static final int accessibility_custom_action_25 = 2131296286;
    public static final int accessibility_custom_action_26 = 2131296287;
    public static final int accessibility_custom_action_27 = 2131296288;
    public static final int accessibility_custom_action_28 = 2131296289;
    public static final int accessibility_custom_action_29 = 2131296290;
    public static final int accessibility_custom_action_3 = 2131296291;
    public static final int accessibility_custom_action_30 = 2131296292;
    public static final int accessibility_custom_action_31 = 2131296293;
    public static final int accessibility_custom_action_4 = 2131296294;
    public static final int accessibility_custom_action_5 = 2131296295;
    public static final int accessibility_custom_action_6 = 2131296296;
    public static final int accessibility_custom_action_7 = 2131296297;
    public static final int accessibility_custom_action_8 = 2131296298;
    /**
     * Closes the custom action run at 2131296299, even though 31 is the largest suffix, because
     * '9' (57) is the highest leading digit. action0 then takes 2131296300, since "acc" and "act"
     * first differ at their third letters, 'c' (99) and 't' (116).
     */
    public static final int accessibility_custom_action_9 = 2131296299;
    /**
     * Comes before action_bar because the digit '0' (48) has a lower code than '_' (95).
     * action_bar in turn precedes action_bar_activity_content because the shorter name is a prefix
     * of the longer one.
     */
    public static final int action0 = 2131296300;
    public static final int action_bar = 2131296301;
    public static final int action_bar_activity_content = 2131296302;
    public static final int action_bar_container = 2131296303;
    public static final int action_bar_root = 2131296304;
    public static final int action_bar_spinner = 2131296305;
    public static final int action_bar_subtitle = 2131296306;
    public static final int action_bar_title = 2131296307;
    public static final int action_container = 2131296308;
    public static final int action_context_bar = 2131296309;
    public static final int action_divider = 2131296310;
    public static final int action_image = 2131296311;
    public static final int action_menu_divider = 2131296312;
    public static final int action_menu_presenter = 2131296313;
    public static final int action_mode_bar = 2131296314;
    public static final int action_mode_bar_stub = 2131296315;
    public static final int action_mode_close_button = 2131296316;
    public static final int action_save_attachment = 2131296317;
    public static final int action_share_attachment = 2131296318;
    public static final int action_text = 2131296319;
    public static final int actions = 2131296320;
    public static final int activity_chooser_view_content = 2131296321;
    public static final int add = 2131296322;
    public static final int adjust_height = 2131296323;
    public static final int adjust_width = 2131296324;
    public static final int alertTitle = 2131296325;
    public static final int alignBounds = 2131296326;
    public static final int alignMargins = 2131296327;
    public static final int all = 2131296328;
    public static final int always = 2131296329;
    public static final int analyticsAvailabilityWarning = 2131296330;
    public static final int appBar = 2131296331;
    public static final int appBarLayout = 2131296332;
    public static final int async = 2131296333;
    public static final int attachmentButton = 2131296334;
    public static final int attachmentButtonSpace = 2131296335;
    public static final int auto = 2131296336;
    public static final int barrier = 2131296337;
    public static final int baseline = 2131296338;
    public static final int beginning = 2131296339;
    public static final int blocking = 2131296340;
    public static final int blockingStatusField = 2131296341;
    public static final int bold = 2131296342;
    public static final int bottom = 2131296343;
    public static final int bottom_navigation_container = 2131296344;
    public static final int bottom_navigation_item_icon = 2131296345;
    public static final int bottom_navigation_item_title = 2131296346;
    public static final int bottom_navigation_notification = 2131296347;
    public static final int bottom_navigation_small_container = 2131296348;
    public static final int bottom_navigation_small_item_icon = 2131296349;
    public static final int bottom_navigation_small_item_title = 2131296350;
    public static final int btn_main_keypad_action = 2131296351;
    public static final int bubble = 2131296352;
    public static final int buttonPanel = 2131296353;
    /**
     * Single-digit suffixes make text order and numeric order agree here, so button_n equals
     * 2131296354 + n for n from 0 to 9; for example, button_9 is 2131296363. button_asterisk
     * (2131296364) and button_dash (2131296365) come after the digits because 'a' (97) and 'd'
     * (100) are both above '9' (57).
     */
    public static final int button_0 = 2131296354;
    public static final int button_1 = 2131296355;
    public static final int button_2 = 2131296356;
    public static final int button_3 = 2131296357;
    public static final int button_4 = 2131296358;
    public static final int button_5 = 2131296359;
    public static final int button_6 = 2131296360;
    public static final int button_7 = 2131296361;
    public static final int button_8 = 2131296362;
    public static final int button_9 = 2131296363;
    public static final int button_asterisk = 2131296364;
    public static final int button_dash = 2131296365;
    /**
     * Placed before callAnalyticsFragmentContainer because at the fourth character 'H' (72) is
     * lower than 'l' (108). It therefore stands apart from callHistoryInfo and the other
     * callHistory fields, which begin at 2131296377.
     */
    public static final int calHistoryInfoMoreButton = 2131296366;
    public static final int callAnalyticsFragmentContainer = 2131296367;
    public static final int callAnalyticsLayout = 2131296368;
    public static final int callAnalyticsToolbar = 2131296369;
    public static final int callBlockingField = 2131296370;
    public static final int callDate = 2131296371;
    public static final int callDateAndTimeField = 2131296372;
    public static final int callDirection = 2131296373;
    public static final int callDirectionField = 2131296374;
    public static final int callDuration = 2131296375;
    public static final int callDurationField = 2131296376;
    public static final int callHistoryAdditionalCallerInfo = 2131296377;
    public static final int callHistoryAppBarLayout = 2131296378;
    public static final int callHistoryCallDate = 2131296379;
    public static final int callHistoryDirectionImage = 2131296380;
    public static final int callHistoryInfo = 2131296381;
    public static final int callHistoryLayout = 2131296382;
    public static final int callHistoryNumber = 2131296383;
    public static final int callHistoryRecyclerView = 2131296384;
    public static final int callHistorySwipeRefresh = 2131296385;
    public static final int callHistoryToolbar = 2131296386;
    public static final int callResult = 2131296387;
    public static final int callStatusField = 2131296388;
    public static final int callStatusLayout = 2131296389;
    /**
     * Follows callStatusLayout and precedes callerName because '_' (95) lies above 'S' (83) and
     * below 'e' (101). As a result, underscore-joined names interleave with camelCase names
     * instead of forming their own block.
     */
    public static final int call_details_drawer_layout = 2131296390;
    public static final int call_details_nav_view = 2131296391;
    public static final int callerName = 2131296392;
    public static final int callerOrCalledNumberField = 2131296393;
    public static final int callerOrCalledNumberLabel = 2131296394;
    public static final int cancel_action = 2131296395;
    public static final int cancel_button = 2131296396;
    public static final int center = 2131296397;
    public static final int center_horizontal = 2131296398;
    public static final int center_vertical = 2131296399;
    public static final int chains = 2131296400;
    public static final int checkbox = 2131296401;
    public static final int checked = 2131296402;
    public static final int chip = 2131296403;
    public static final int chip_group = 2131296404;
    public static final int chronometer = 2131296405;
    public static final int clear_text = 2131296406;
    public static final int clip_horizontal = 2131296407;
    public static final int clip_vertical = 2131296408;
    public static final int collapseActionView = 2131296409;
    public static final int column = 2131296410;
    public static final int column_reverse = 2131296411;
    public static final int composeInput = 2131296412;
    public static final int composeMessageToLabel = 2131296413;
    public static final int composeMessageToNumber = 2131296414;
    public static final int composeOrReplyLayout = 2131296415;
    public static final int composeOrReplyToolbar = 2131296416;
    public static final int composeToLayout = 2131296417;
    public static final int composingTextWithNumber = 2131296418;
    public static final int confirm_button = 2131296419;
    /**
     * The constraintLayout suffixes jump from 3 to 5, yet the values 2131296420 to 2131296427 have
     * no gap: constraintLayout3 is 2131296422 and constraintLayout5 is 2131296423. A suffix in a
     * name therefore says nothing about the field's value.
     */
    public static final int constraintLayout = 2131296420;
    public static final int constraintLayout2 = 2131296421;
    public static final int constraintLayout3 = 2131296422;
    public static final int constraintLayout5 = 2131296423;
    public static final int constraintLayout6 = 2131296424;
    public static final int constraintLayout7 = 2131296425;
    public static final int constraintLayout8 = 2131296426;
    public static final int constraintLayout9 = 2131296427;
    public static final int contactPhoneNumberField = 2131296428;
    public static final int container = 2131296429;
    public static final int content = 2131296430;
    public static final int contentPanel = 2131296431;
    public static final int conversationLayout = 2131296432;
    /**
     * Precedes conversationOutgoingMessageCharacterCountLayout, one value higher, because the
     * shorter name is a prefix of the longer. Both come after conversationLayout because 'L' (76)
     * is lower than 'O' (79). The same prefix rule puts outgoingMessageCharacterCount and its
     * Layout variant at 2131296636 and 2131296637.
     */
    public static final int conversationOutgoingMessageCharacterCount = 2131296433;
    public static final int conversationOutgoingMessageCharacterCountLayout = 2131296434;
    public static final int conversationSwipeRefresh = 2131296435;
    public static final int coordinator = 2131296436;
    public static final int counterView = 2131296437;
    public static final int custom = 2131296438;
    public static final int customPanel = 2131296439;
    public static final int cut = 2131296440;
    public static final int dark = 2131296441;
    public static final int dataBinding = 2131296442;
    public static final int dateAndTimeField = 2131296443;
    public static final int date_picker_actions = 2131296444;
    public static final int decor_content_parent = 2131296445;
    public static final int default_activity_button = 2131296446;
    public static final int design_bottom_sheet = 2131296447;
    public static final int design_menu_item_action_area = 2131296448;
    public static final int design_menu_item_action_area_stub = 2131296449;
    public static final int design_menu_item_text = 2131296450;
    public static final int design_navigation_view = 2131296451;
    public static final int devicePhoneNumberEditText = 2131296452;
    public static final int dialogAvatar = 2131296453;
    public static final int dialogContainer = 2131296454;
    public static final int dialogDate = 2131296455;
    public static final int dialogDivider = 2131296456;
    public static final int dialogDividerContainer = 2131296457;
    public static final int dialogLastMessage = 2131296458;
    public static final int dialogLastMessageUserAvatar = 2131296459;
    public static final int dialogName = 2131296460;
    public static final int dialogRootLayout = 2131296461;
    public static final int dialogUnreadBubble = 2131296462;
    public static final int dialog_button = 2131296463;
    public static final int dimensions = 2131296464;
    public static final int direct = 2131296465;
    public static final int disableHome = 2131296466;
    public static final int divider = 2131296467;
    public static final int drawer_layout = 2131296468;
    public static final int dropdown_menu = 2131296469;
    public static final int durationField = 2131296470;
    public static final int edit_query = 2131296471;
    public static final int email = 2131296472;
    public static final int email_sign_in_button = 2131296473;
    public static final int emptyCallHistory = 2131296474;
    public static final int emptyThread = 2131296475;
    public static final int emptyVoicemail = 2131296476;
    public static final int end = 2131296477;
    public static final int end_padder = 2131296478;
    public static final int enterAlways = 2131296479;
    public static final int enterAlwaysCollapsed = 2131296480;
    public static final int exitUntilCollapsed = 2131296481;
    public static final int expand_activities_button = 2131296482;
    public static final int expanded_menu = 2131296483;
    public static final int fade = 2131296484;
    public static final int feedbackAndSuggestions = 2131296485;
    public static final int fill = 2131296486;
    public static final int fill_horizontal = 2131296487;
    public static final int fill_vertical = 2131296488;
    public static final int filled = 2131296489;
    public static final int filter_chip = 2131296490;
    public static final int fitToContents = 2131296491;
    public static final int fixed = 2131296492;
    public static final int flex_end = 2131296493;
    public static final int flex_start = 2131296494;
    public static final int forever = 2131296495;
    public static final int forgot_password = 2131296496;
    public static final int fragment = 2131296497;
    public static final int fragmentPager = 2131296498;
    /**
     * Comes after fragmentPager because '_' (95) is above 'P' (80). The underscore variant
     * therefore gets 2131296499 rather than a value between fragment and fragmentPager.
     */
    public static final int fragment_container_view_tag = 2131296499;
    public static final int fromField = 2131296500;
    public static final int ghost_view = 2131296501;
    public static final int ghost_view_holder = 2131296502;
    public static final int gone = 2131296503;
    public static final int group_divider = 2131296504;
    public static final int groups = 2131296505;
    public static final int helpAndSupport = 2131296506;
    public static final int hideable = 2131296507;
    public static final int home = 2131296508;
    public static final int homeAsUp = 2131296509;
    public static final int horizontal = 2131296510;
    public static final int icon = 2131296511;
    public static final int icon_group = 2131296512;
    public static final int icon_only = 2131296513;
    public static final int ifRoom = 2131296514;
    public static final int image = 2131296515;
    public static final int imageOverlay = 2131296516;
    public static final int imageView = 2131296517;
    public static final int imv_threads_multi_delete_button = 2131296518;
    public static final int imv_voicemail_multi_delete_button = 2131296519;
    public static final int info = 2131296520;
    public static final int input = 2131296521;
    public static final int inputLayout = 2131296522;
    public static final int invisible = 2131296523;
    public static final int italic = 2131296524;
    public static final int item_touch_helper_previous_elevation = 2131296525;
    public static final int keyboardLayout = 2131296526;
    public static final int keypadDelete = 2131296527;
    public static final int keypadLayout = 2131296528;
    public static final int keypadToolbar = 2131296529;
    public static final int labeled = 2131296530;
    public static final int largeAttachmentView = 2131296531;
    public static final int largeLabel = 2131296532;
    public static final int lastMessageAuthorField = 2131296533;
    public static final int lastMessageDateField = 2131296534;
    public static final int lastMessageField = 2131296535;
    public static final int left = 2131296536;
    public static final int light = 2131296537;
    public static final int line1 = 2131296538;
    public static final int line3 = 2131296539;
    public static final int listMode = 2131296540;
    public static final int list_item = 2131296541;
    public static final int ll_labels = 2131296542;
    public static final int ll_recent_calls = 2131296543;
    public static final int loginConstraintLayout = 2131296544;
    public static final int login_form = 2131296545;
    public static final int login_progress = 2131296546;
    public static final int map = 2131296547;
    public static final int masked = 2131296548;
    public static final int media_actions = 2131296549;
    public static final int message = 2131296550;
    public static final int messageAuthorEmail = 2131296551;
    public static final int messageCountField = 2131296552;
    public static final int messageInput = 2131296553;
    public static final int messageInputFiller = 2131296554;
    public static final int messageSendButton = 2131296555;
    public static final int messageText = 2131296556;
    public static final int messageTime = 2131296557;
    public static final int messageUserAvatar = 2131296558;
    /**
     * messagesList follows messageUserAvatar because lowercase 's' (115) is above 'U' (85).
     * Earlier, message itself (2131296550) heads the group as the shared prefix of every field
     * from messageAuthorEmail to messageUserAvatar.
     */
    public static final int messagesList = 2131296559;
    public static final int middle = 2131296560;
    public static final int mini = 2131296561;
    public static final int month_grid = 2131296562;
    public static final int month_navigation_bar = 2131296563;
    public static final int month_navigation_fragment_toggle = 2131296564;
    public static final int month_navigation_next = 2131296565;
    public static final int month_navigation_previous = 2131296566;
    public static final int month_title = 2131296567;
    /**
     * The mtrl_calendar_ fields hold 2131296568 to 2131296575. They precede
     * mtrl_card_checked_layer_id because, after the shared "mtrl_ca", 'l' (108) is lower than 'r'
     * (114). mtrl_child_content_container follows at 2131296577, since 'h' (104) is above 'a'
     * (97).
     */
    public static final int mtrl_calendar_day_selector_frame = 2131296568;
    public static final int mtrl_calendar_days_of_week = 2131296569;
    public static final int mtrl_calendar_frame = 2131296570;
    public static final int mtrl_calendar_main_pane = 2131296571;
    public static final int mtrl_calendar_months = 2131296572;
    public static final int mtrl_calendar_selection_frame = 2131296573;
    public static final int mtrl_calendar_text_input_frame = 2131296574;
    public static final int mtrl_calendar_year_selector_frame = 2131296575;
    public static final int mtrl_card_checked_layer_id = 2131296576;
    public static final int mtrl_child_content_container = 2131296577;
    public static final int mtrl_internal_children_alpha_tag = 2131296578;
    public static final int mtrl_picker_fullscreen = 2131296579;
    public static final int mtrl_picker_header = 2131296580;
    public static final int mtrl_picker_header_selection_text = 2131296581;
    public static final int mtrl_picker_header_title_and_selection = 2131296582;
    public static final int mtrl_picker_header_toggle = 2131296583;
    public static final int mtrl_picker_text_input_date = 2131296584;
    public static final int mtrl_picker_text_input_range_end = 2131296585;
    public static final int mtrl_picker_text_input_range_start = 2131296586;
    public static final int mtrl_picker_title_text = 2131296587;
    public static final int multiply = 2131296588;
    public static final int nav_add_number = 2131296589;
    public static final int nav_bar_title = 2131296590;
    public static final int nav_block_caller = 2131296591;
    public static final int nav_call = 2131296592;
    public static final int nav_create_contact = 2131296593;
    public static final int nav_header_username = 2131296594;
    public static final int nav_history = 2131296595;
    public static final int nav_keyboard = 2131296596;
    public static final int nav_mark_as_read = 2131296597;
    public static final int nav_mark_as_unread = 2131296598;
    public static final int nav_messages = 2131296599;
    public static final int nav_settings = 2131296600;
    public static final int nav_text = 2131296601;
    /**
     * The nav_threads_ fields span 2131296602 to 2131296608. They come before nav_unblock_caller
     * (2131296609) because 't' (116) precedes 'u' (117). nav_view (2131296610) then precedes the
     * nav_voicemail_ set, since 'i' (105) precedes 'o' (111).
     */
    public static final int nav_threads_add_number = 2131296602;
    public static final int nav_threads_block_caller = 2131296603;
    public static final int nav_threads_call = 2131296604;
    public static final int nav_threads_create_contact = 2131296605;
    public static final int nav_threads_delete = 2131296606;
    public static final int nav_threads_text = 2131296607;
    public static final int nav_threads_unblock_caller = 2131296608;
    public static final int nav_unblock_caller = 2131296609;
    public static final int nav_view = 2131296610;
    public static final int nav_voicemail = 2131296611;
    public static final int nav_voicemail_add_number = 2131296612;
    public static final int nav_voicemail_block_caller = 2131296613;
    public static final int nav_voicemail_call = 2131296614;
    public static final int nav_voicemail_create_contact = 2131296615;
    public static final int nav_voicemail_delete = 2131296616;
    public static final int nav_voicemail_text = 2131296617;
    public static final int nav_voicemail_unblock_caller = 2131296618;
    /**
     * Lands after every nav_ field, not among them, because the fourth character '_' (95) in nav_
     * is lower than 'i' (105) in navigation. It therefore follows nav_voicemail_unblock_caller
     * (2131296618) with 2131296619.
     */
    public static final int navigation_header_container = 2131296619;
    public static final int never = 2131296620;
    public static final int noScroll = 2131296621;
    public static final int none = 2131296622;
    public static final int normal = 2131296623;
    public static final int notification_background = 2131296624;
    public static final int notification_main_column = 2131296625;
    public static final int notification_main_column_container = 2131296626;
    public static final int nowrap = 2131296627;
    public static final int numberToCall = 2131296628;
    public static final int off = 2131296629;
    public static final int oldCalls = 2131296630;
    public static final int on = 2131296631;
    /**
     * Follows on (2131296631) as a longer name with the same prefix, and precedes onDateChanged
     * because 'A' (65) is lower than 'D' (68). openContactsCompose comes after both because 'n'
     * (110) is lower than 'p' (112).
     */
    public static final int onAttachStateChangeListener = 2131296632;
    public static final int onDateChanged = 2131296633;
    public static final int openContactsCompose = 2131296634;
    public static final int openContactsKeypad = 2131296635;
    public static final int outgoingMessageCharacterCount = 2131296636;
    public static final int outgoingMessageCharacterCountLayout = 2131296637;
    public static final int outgoingMessageLayout = 2131296638;
    public static final int outgoingTextNumberLayout = 2131296639;
    public static final int outgoingTextNumberTextView = 2131296640;
    public static final int outgoingVoiceNumberTextView = 2131296641;
    public static final int outline = 2131296642;
    public static final int packed = 2131296643;
    public static final int parallax = 2131296644;
    public static final int parent = 2131296645;
    public static final int parentPanel = 2131296646;
    public static final int parent_matrix = 2131296647;
    public static final int password = 2131296648;
    public static final int password_toggle = 2131296649;
    public static final int peekHeight = 2131296650;
    public static final int percent = 2131296651;
    public static final int phone = 2131296652;
    public static final int pin = 2131296653;
    public static final int progress_circular = 2131296654;
    public static final int progress_horizontal = 2131296655;
    public static final int radio = 2131296656;
    public static final int recentCallsTitle = 2131296657;
    public static final int relatedCalls = 2131296658;
    public static final int relatedCallsFragment = 2131296659;
    public static final int right = 2131296660;
    public static final int right_icon = 2131296661;
    public static final int right_side = 2131296662;
    public static final int rounded = 2131296663;
    public static final int row = 2131296664;
    public static final int row_reverse = 2131296665;
    public static final int save_non_transition_alpha = 2131296666;
    public static final int save_overlay_view = 2131296667;
    public static final int scale = 2131296668;
    public static final int screen = 2131296669;
    public static final int scroll = 2131296670;
    public static final int scrollIndicatorDown = 2131296671;
    public static final int scrollIndicatorUp = 2131296672;
    public static final int scrollView = 2131296673;
    public static final int scrollable = 2131296674;
    public static final int search_badge = 2131296675;
    public static final int search_bar = 2131296676;
    public static final int search_button = 2131296677;
    public static final int search_close_btn = 2131296678;
    public static final int search_edit_frame = 2131296679;
    public static final int search_go_btn = 2131296680;
    public static final int search_mag_icon = 2131296681;
    public static final int search_plate = 2131296682;
    public static final int search_src_text = 2131296683;
    public static final int search_voice_btn = 2131296684;
    public static final int select_dialog_listview = 2131296685;
    public static final int selected = 2131296686;
    public static final int sendButtonSpace = 2131296687;
    public static final int send_progress_bar = 2131296688;
    public static final int send_progress_bar_compose = 2131296689;
    public static final int separator = 2131296690;
    public static final int settingsLayout = 2131296691;
    public static final int settingsToolbar = 2131296692;
    public static final int shortcut = 2131296693;
    public static final int showCustom = 2131296694;
    public static final int showHome = 2131296695;
    public static final int showTitle = 2131296696;
    public static final int sign_up = 2131296697;
    public static final int skipCollapsed = 2131296698;
    public static final int slide = 2131296699;
    public static final int smallLabel = 2131296700;
    public static final int snackbar_action = 2131296701;
    public static final int snackbar_text = 2131296702;
    public static final int snap = 2131296703;
    public static final int snapMargins = 2131296704;
    public static final int space_around = 2131296705;
    public static final int space_between = 2131296706;
    public static final int space_evenly = 2131296707;
    public static final int spacer = 2131296708;
    public static final int split_action_bar = 2131296709;
    public static final int spread = 2131296710;
    public static final int spread_inside = 2131296711;
    public static final int src_atop = 2131296712;
    public static final int src_in = 2131296713;
    public static final int src_over = 2131296714;
    public static final int standard = 2131296715;
    public static final int start = 2131296716;
    public static final int status_bar_latest_event_content = 2131296717;
    public static final int stretch = 2131296718;
    public static final int submenuarrow = 2131296719;
    public static final int submit_area = 2131296720;
    public static final int tabMode = 2131296721;
    /**
     * The tag_ fields occupy 2131296722 to 2131296729 and are ordered by the text after tag_: 'a'
     * of accessibility first, then 's' of screen, 't' of transition and 'u' of unhandled.
     */
    public static final int tag_accessibility_actions = 2131296722;
    public static final int tag_accessibility_clickable_spans = 2131296723;
    public static final int tag_accessibility_heading = 2131296724;
    public static final int tag_accessibility_pane_title = 2131296725;
    public static final int tag_screen_reader_focusable = 2131296726;
    public static final int tag_transition_group = 2131296727;
    public static final int tag_unhandled_key_event_manager = 2131296728;
    public static final int tag_unhandled_key_listeners = 2131296729;
    /**
     * "rennotecNumberField" sorts before "rennotecPhoneNumberField" because 'N' (78) sorts
     * before 'P' (80).
     */
    public static final int rennotecNumberField = 2131296730;
    /**
     * One above rennotecNumberField. The step of one continues through the two rennotec fields, so
     * the next field, test_checkbox_android_button_tint, is 2131296732.
     */
    public static final int rennotecPhoneNumberField = 2131296731;
    /**
     * Precedes test_checkbox_app_button_tint because, after the shared "test_checkbox_a", 'n'
     * (110) is lower than 'p' (112).
     */
    public static final int test_checkbox_android_button_tint = 2131296732;
    public static final int test_checkbox_app_button_tint = 2131296733;
    /**
     * The text group runs text, text2, textEnd, textSpacer, textStart, textView, textWatcher and
     * then text_input_. The key comparisons are '2' (50) below 'E' (69), 'p' (112) below 't'
     * (116), and 'W' (87) below '_' (95). Lowercase textinput_ comes last because 'i' (105) is
     * above '_'.
     */
    public static final int text = 2131296734;
    public static final int text2 = 2131296735;
    public static final int textEnd = 2131296736;
    public static final int textSpacerNoButtons = 2131296737;
    public static final int textSpacerNoTitle = 2131296738;
    public static final int textStart = 2131296739;
    public static final int textView3 = 2131296740;
    public static final int textView4 = 2131296741;
    public static final int textWatcher = 2131296742;
    public static final int text_input_end_icon = 2131296743;
    public static final int text_input_start_icon = 2131296744;
    public static final int textinput_counter = 2131296745;
    public static final int textinput_error = 2131296746;
    public static final int textinput_helper_text = 2131296747;
    public static final int threadAvatar = 2131296748;
    public static final int threadContactNumber = 2131296749;
    public static final int threadDate = 2131296750;
    public static final int threadInfoFragmentContainer = 2131296751;
    public static final int threadInfoLinearLayout = 2131296752;
    public static final int threadInfoMainDetails = 2131296753;
    public static final int threadInfoMoreButton = 2131296754;
    public static final int threadInfoToolbar = 2131296755;
    public static final int threadLastMessage = 2131296756;
    public static final int threadLastMessageDetailsLayout = 2131296757;
    public static final int threadReadImage = 2131296758;
    public static final int threadRecyclerView = 2131296759;
    /**
     * Comes after threadRecyclerView because '_' (95) is above 'R' (82), and before
     * threadsAppBarLayout because '_' is below 's' (115). That places the thread_ pair at
     * 2131296760 and 2131296761, between the thread fields and the threads fields.
     */
    public static final int thread_details_drawer_layout = 2131296760;
    public static final int thread_details_nav_view = 2131296761;
    public static final int threadsAppBarLayout = 2131296762;
    public static final int threadsInfoButton = 2131296763;
    public static final int threadsLayout = 2131296764;
    public static final int threadsNewButton = 2131296765;
    public static final int threadsSwipeRefresh = 2131296766;
    public static final int threadsToolbar = 2131296767;
    public static final int time = 2131296768;
    public static final int title = 2131296769;
    public static final int titleDividerNoCustom = 2131296770;
    public static final int title_template = 2131296771;
    public static final int toolbar = 2131296772;
    /**
     * The toolbar-prefixed names start right after toolbar (2131296772), because the bare word is
     * a prefix of each of them. They then follow the capital letter after the prefix: C, then the
     * conversation name, then S, T and V.
     */
    public static final int toolbarCallHistoryTextView = 2131296773;
    public static final int toolbarConversationReplyOrTextTextView = 2131296774;
    public static final int toolbarSelectNumber = 2131296775;
    public static final int toolbarThreadsTextView = 2131296776;
    public static final int toolbarVoicemailTextView = 2131296777;
    public static final int top = 2131296778;
    public static final int topPanel = 2131296779;
    public static final int touch_outside = 2131296780;
    public static final int transition_current_scene = 2131296781;
    public static final int transition_layout_save = 2131296782;
    public static final int transition_position = 2131296783;
    public static final int transition_scene_layoutid_cache = 2131296784;
    public static final int transition_transform = 2131296785;
    public static final int txv_info = 2131296786;
    public static final int txv_label = 2131296787;
    public static final int txv_threads_cancel = 2131296788;
    public static final int txv_voicemail_cancel = 2131296789;
    public static final int unchecked = 2131296790;
    public static final int uniform = 2131296791;
    public static final int unlabeled = 2131296792;
    public static final int up = 2131296793;
    public static final int useLogo = 2131296794;
    public static final int vertical = 2131296795;
    public static final int view = 2131296796;
    public static final int view2 = 2131296797;
    public static final int view_delete_thread = 2131296798;
    public static final int view_offset_helper = 2131296799;
    public static final int view_voicemail_multi_delete = 2131296800;
    public static final int virtualPhoneField = 2131296801;
    public static final int visible = 2131296802;
    public static final int visible_removing_fragment_view_tag = 2131296803;
    /**
     * The voicemail fields fill 2131296804 to 2131296835. voicemailDuration (2131296811) comes
     * before voicemailDurationNoCollapse (2131296812) because it is a prefix of that name.
     */
    public static final int voicemailAdditionalCallerInfo = 2131296804;
    public static final int voicemailAppBarLayout = 2131296805;
    public static final int voicemailBlockField = 2131296806;
    public static final int voicemailCallBack = 2131296807;
    public static final int voicemailDate = 2131296808;
    public static final int voicemailDelete = 2131296809;
    public static final int voicemailDownloadProgress = 2131296810;
    public static final int voicemailDuration = 2131296811;
    public static final int voicemailDurationNoCollapse = 2131296812;
    public static final int voicemailInfo = 2131296813;
    public static final int voicemailInfoFragmentContainer = 2131296814;
    public static final int voicemailInfoLayout = 2131296815;
    public static final int voicemailInfoMoreButton = 2131296816;
    public static final int voicemailInfoToolbar = 2131296817;
    public static final int voicemailInitialDuration = 2131296818;
    public static final int voicemailLayout = 2131296819;
    public static final int voicemailMainInfo = 2131296820;
    public static final int voicemailNumber = 2131296821;
    public static final int voicemailOptions = 2131296822;
    public static final int voicemailOptionsFirstLine = 2131296823;
    public static final int voicemailOptionsSecondLine = 2131296824;
    public static final int voicemailPlay = 2131296825;
    public static final int voicemailReadField = 2131296826;
    public static final int voicemailReadImage = 2131296827;
    public static final int voicemailRecyclerView = 2131296828;
    public static final int voicemailSeekBar = 2131296829;
    public static final int voicemailSpeaker = 2131296830;
    public static final int voicemailSwipeRefresh = 2131296831;
    public static final int voicemailToolbar = 2131296832;
    /**
     * Comes after voicemailToolbar because '_' (95) is above 'T' (84).
     * voicemail_details_drawer_layout and voicemail_details_nav_view follow at 2131296834 and
     * 2131296835, as 'c' (99) is lower than 'd' (100).
     */
    public static final int voicemail_cell = 2131296833;
    public static final int voicemail_details_drawer_layout = 2131296834;
    public static final int voicemail_details_nav_view = 2131296835;
    public static final int web = 2131296836;
    public static final int wide = 2131296837;
    public static final int withText = 2131296838;
    public static final int wrap = 2131296839;
    /**
     * Follows wrap (2131296839) because the shorter name is a prefix of the longer. It precedes
     * wrap_reverse because 'c' (99) is lower than 'r' (114).
     */
    public static final int wrap_content = 2131296840;
    /**
     * Highest value in the table. It is the lowest value plus 585, matching the 586 fields
     * declared here, so a range test from ALT to wrap_reverse covers exactly these numbers. The
     * value is 16186806 below Integer.MAX_VALUE (2147483647), so every value fits in an int.
     */
    public static final int wrap_reverse = 2131296841;
}
