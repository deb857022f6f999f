package com.pelrolin.spreosdk;

public final class R {
    private R() {}

    public static final class anim {
        public static final int fade_in = 2130771984;
        public static final int fade_out = 2130771985;

        private anim() {
        }
    }

    public static final class attr {
        public static final int ambientEnabled = 2130968617;
        public static final int buttonSize = 2130968663;
        public static final int cameraBearing = 2130968672;
        public static final int cameraMaxZoomPreference = 2130968673;
        public static final int cameraMinZoomPreference = 2130968674;
        public static final int cameraTargetLat = 2130968675;
        public static final int cameraTargetLng = 2130968676;
        public static final int cameraTilt = 2130968677;
        public static final int cameraZoom = 2130968678;
        public static final int circleCrop = 2130968710;
        public static final int colorScheme = 2130968739;
        public static final int font = 2130968843;
        public static final int fontProviderAuthority = 2130968846;
        public static final int fontProviderCerts = 2130968847;
        public static final int fontProviderFetchStrategy = 2130968848;
        public static final int fontProviderFetchTimeout = 2130968849;
        public static final int fontProviderPackage = 2130968850;
        public static final int fontProviderQuery = 2130968851;
        public static final int fontStyle = 2130968852;
        public static final int fontWeight = 2130968854;
        public static final int imageAspectRatio = 2130968883;
        public static final int imageAspectRatioAdjust = 2130968884;
        public static final int internalLayout = 2130968889;
        public static final int internalMaxHeight = 2130968890;
        public static final int internalMaxWidth = 2130968891;
        public static final int internalMinHeight = 2130968892;
        public static final int internalMinWidth = 2130968893;
        public static final int latLngBoundsNorthEastLatitude = 2130968910;
        public static final int latLngBoundsNorthEastLongitude = 2130968911;
        public static final int latLngBoundsSouthWestLatitude = 2130968912;
        public static final int latLngBoundsSouthWestLongitude = 2130968913;
        public static final int liteMode = 2130968940;
        public static final int mapType = 2130968943;
        public static final int numberPickerStyle = 2130968965;
        public static final int scopeUris = 2130968995;
        public static final int selectionDivider = 2130969005;
        public static final int selectionDividerHeight = 2130969006;
        public static final int selectionDividersDistance = 2130969007;
        public static final int solidColor = 2130969018;
        public static final int uiCompass = 2130969132;
        public static final int uiMapToolbar = 2130969133;
        public static final int uiRotateGestures = 2130969134;
        public static final int uiScrollGestures = 2130969135;
        public static final int uiTiltGestures = 2130969136;
        public static final int uiZoomControls = 2130969137;
        public static final int uiZoomGestures = 2130969138;
        public static final int useViewLifecycle = 2130969140;
        public static final int virtualButtonPressedDrawable = 2130969142;
        public static final int zOrderOnTop = 2130969155;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099695;
        public static final int common_google_signin_btn_text_dark_default = 2131099696;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099697;
        public static final int common_google_signin_btn_text_dark_focused = 2131099698;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099699;
        public static final int common_google_signin_btn_text_light = 2131099700;
        public static final int common_google_signin_btn_text_light_default = 2131099701;
        public static final int common_google_signin_btn_text_light_disabled = 2131099702;
        public static final int common_google_signin_btn_text_light_focused = 2131099703;
        public static final int common_google_signin_btn_text_light_pressed = 2131099704;
        public static final int common_google_signin_btn_tint = 2131099705;
        public static final int notification_action_color_filter = 2131099775;
        public static final int notification_icon_bg_color = 2131099776;
        public static final int notification_material_background_media_default_color = 2131099777;
        public static final int primary_text_default_material_dark = 2131099782;
        public static final int ripple_material_light = 2131099787;
        public static final int secondary_text_default_material_dark = 2131099788;
        public static final int secondary_text_default_material_light = 2131099789;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
        public static final int compat_button_inset_horizontal_material = 2131165265;
        public static final int compat_button_inset_vertical_material = 2131165266;
        public static final int compat_button_padding_horizontal_material = 2131165267;
        public static final int compat_button_padding_vertical_material = 2131165268;
        public static final int compat_control_corner_material = 2131165269;
        public static final int notification_action_icon_size = 2131165394;
        public static final int notification_action_text_size = 2131165395;
        public static final int notification_big_circle_margin = 2131165396;
        public static final int notification_content_margin_start = 2131165397;
        public static final int notification_large_icon_height = 2131165398;
        public static final int notification_large_icon_width = 2131165399;
        public static final int notification_main_column_padding_top = 2131165400;
        public static final int notification_media_narrow_margin = 2131165401;
        public static final int notification_right_icon_size = 2131165402;
        public static final int notification_right_side_padding_top = 2131165403;
        public static final int notification_small_icon_background_padding = 2131165404;
        public static final int notification_small_icon_size_as_large = 2131165405;
        public static final int notification_subtext_size = 2131165406;
        public static final int notification_top_pad = 2131165407;
        public static final int notification_top_pad_large_text = 2131165408;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int arrow = 2131230820;
        public static final int bk_2_poi_bubble_white = 2131230826;
        public static final int button_selector = 2131230838;
        public static final int common_full_open_on_phone = 2131230856;
        public static final int common_google_signin_btn_icon_dark = 2131230857;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230858;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230859;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230860;
        public static final int common_google_signin_btn_icon_disabled = 2131230861;
        public static final int common_google_signin_btn_icon_light = 2131230862;
        public static final int common_google_signin_btn_icon_light_focused = 2131230863;
        public static final int common_google_signin_btn_icon_light_normal = 2131230864;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230865;
        public static final int common_google_signin_btn_text_dark = 2131230866;
        public static final int common_google_signin_btn_text_dark_focused = 2131230867;
        public static final int common_google_signin_btn_text_dark_normal = 2131230868;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230869;
        public static final int common_google_signin_btn_text_disabled = 2131230870;
        public static final int common_google_signin_btn_text_light = 2131230871;
        public static final int common_google_signin_btn_text_light_focused = 2131230872;
        public static final int common_google_signin_btn_text_light_normal = 2131230873;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230874;
        public static final int compass_arrow = 2131230875;
        public static final int compass_base = 2131230876;
        public static final int continue_straight = 2131230884;
        public static final int defualtpoiicon = 2131230891;
        public static final int destination = 2131230899;
        public static final int dialogbubblerectangle = 2131230902;
        public static final int elevator = 2131230908;
        public static final int end_point = 2131230912;
        public static final int entance_exit_bubble = 2131230916;
        public static final int exit_building = 2131230918;
        public static final int fb_icon_off = 2131230935;
        public static final int fb_icon_on = 2131230936;
        public static final int foot = 2131230945;
        public static final int foot1 = 2131230946;
        public static final int footsteps = 2131230947;
        public static final int genericbtn = 2131230966;
        public static final int genericbtnslctd = 2131230967;
        public static final int go_down = 2131230969;
        public static final int go_up = 2131230970;
        public static final int googleg_disabled_color_18 = 2131230971;
        public static final int googleg_standard_color_18 = 2131230972;
        public static final int info = 2131231021;
        public static final int itembgdefaultshape = 2131231027;
        public static final int itembgselectedshape = 2131231028;
        public static final int itmbckgrnd4 = 2131231029;
        public static final int left_hall = 2131231035;
        public static final int level_change_bubble = 2131231037;
        public static final int list_selector = 2131231038;
        public static final int listicon = 2131231039;
        public static final int mp_elevator = 2131231081;
        public static final int mp_exit = 2131231082;
        public static final int mylocaion = 2131231101;
        public static final int navigate2 = 2131231103;
        public static final int navigationarrow = 2131231112;
        public static final int navinsimagebackground = 2131231113;
        public static final int navinsimagebackgroundslected = 2131231114;
        public static final int notification_action_background = 2131231123;
        public static final int notification_bg = 2131231124;
        public static final int notification_bg_low = 2131231125;
        public static final int notification_bg_low_normal = 2131231126;
        public static final int notification_bg_low_pressed = 2131231127;
        public static final int notification_bg_normal = 2131231128;
        public static final int notification_bg_normal_pressed = 2131231129;
        public static final int notification_icon_background = 2131231130;
        public static final int notification_template_icon_bg = 2131231131;
        public static final int notification_template_icon_low_bg = 2131231132;
        public static final int notification_tile_bg = 2131231133;
        public static final int notify_panel_notification_icon_bg = 2131231134;
        public static final int olddestination = 2131231136;
        public static final int outdoor_instruction_sign = 2131231138;
        public static final int parking = 2131231139;
        public static final int patharrow = 2131231144;
        public static final int poi_bubble_white = 2131231156;
        public static final int poibubble = 2131231165;
        public static final int right_hall = 2131231176;
        public static final int routelocation = 2131231177;
        public static final int search1 = 2131231180;
        public static final int searchmagnify = 2131231193;
        public static final int shape = 2131231204;
        public static final int spacerline = 2131231209;
        public static final int start_point = 2131231218;
        public static final int step = 2131231219;
        public static final int stopnavigation = 2131231220;
        public static final int target = 2131231231;
        public static final int turn_back = 2131231238;
        public static final int turn_left = 2131231239;
        public static final int turn_right = 2131231240;

        private drawable() {}
    }

    public static final class id {
        public static final int NegativeButton = 2131296269;
        public static final int PosetiveButton = 2131296270;
        public static final int RelativeLayout1 = 2131296271;
        public static final int action0 = 2131296286;
        public static final int action_container = 2131296295;
        public static final int action_divider = 2131296297;
        public static final int action_image = 2131296299;
        public static final int action_settings = 2131296307;
        public static final int action_text = 2131296308;
        public static final int actions = 2131296309;
        public static final int adjust_height = 2131296321;
        public static final int adjust_width = 2131296322;
        public static final int async = 2131296333;
        public static final int auto = 2131296334;
        public static final int blocking = 2131296343;
        public static final int cameraView = 2131296359;
        public static final int cancel_action = 2131296371;
        public static final int chronometer = 2131296392;
        public static final int dark = 2131296451;
        public static final int dummyLayoutFollowMeModeDisable = 2131296488;
        public static final int end_padder = 2131296493;
        public static final int facilityMap = 2131296508;
        public static final int floorsControlbuttons = 2131296530;
        public static final int forever = 2131296539;
        public static final int googleMap = 2131296553;
        public static final int headertext = 2131296560;
        public static final int hybrid = 2131296587;
        public static final int icon = 2131296588;
        public static final int icon_group = 2131296589;
        public static final int icon_only = 2131296590;
        public static final int image = 2131296593;
        public static final int indoorMap = 2131296607;
        public static final int info = 2131296609;
        public static final int info_lists_image = 2131296610;
        public static final int informationtext = 2131296611;
        public static final int instruction_icon = 2131296616;
        public static final int instruction_layout = 2131296617;
        public static final int instruction_text = 2131296618;
        public static final int instructioniSign = 2131296619;
        public static final int instructiontText = 2131296620;
        public static final int italic = 2131296621;
        public static final int light = 2131296640;
        public static final int line1 = 2131296641;
        public static final int line3 = 2131296642;
        public static final int main_relative_indoor = 2131296689;
        public static final int main_relative_splashscreen = 2131296690;
        public static final int media_actions = 2131296704;
        public static final int na_nav_ins_row = 2131296737;
        public static final int navigation_ins_RL = 2131296752;
        public static final int navigation_ins_background = 2131296753;
        public static final int navigation_ins_image = 2131296754;
        public static final int navigation_ins_poi_textview = 2131296755;
        public static final int navigation_ins_texts_linearlayout = 2131296756;
        public static final int navigation_ins_textview = 2131296757;
        public static final int none = 2131296759;
        public static final int normal = 2131296760;
        public static final int notification_background = 2131296761;
        public static final int notification_main_column = 2131296762;
        public static final int notification_main_column_container = 2131296763;
        public static final int np__decrement = 2131296767;
        public static final int np__increment = 2131296768;
        public static final int np__numberpicker_input = 2131296769;
        public static final int numberPicker = 2131296770;
        public static final int outdoorMap = 2131296779;
        public static final int right_icon = 2131296841;
        public static final int right_side = 2131296842;
        public static final int satellite = 2131296844;
        public static final int spacerline = 2131296923;
        public static final int standard = 2131296928;
        public static final int status_bar_latest_event_content = 2131296930;
        public static final int stopNavBtn = 2131296932;
        public static final int target = 2131296946;
        public static final int terrain = 2131296947;
        public static final int text = 2131296949;
        public static final int text2 = 2131296950;
        public static final int time = 2131296973;
        public static final int title = 2131296974;
        public static final int userinput = 2131297002;
        public static final int wide = 2131297020;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {}
    }

    public static final class layout {
        public static final int activity_test_ndk = 2131492896;
        public static final int dual_map_view = 2131492918;
        public static final int image_and_text_row = 2131492957;
        public static final int indoor_map_view = 2131492958;
        public static final int location_map_view = 2131492965;
        public static final int nav_ins_viewer = 2131492980;
        public static final int notification_action = 2131492982;
        public static final int notification_action_tombstone = 2131492983;
        public static final int notification_media_action = 2131492985;
        public static final int notification_media_cancel_action = 2131492986;
        public static final int notification_template_big_media = 2131492987;
        public static final int notification_template_big_media_custom = 2131492988;
        public static final int notification_template_big_media_narrow = 2131492989;
        public static final int notification_template_big_media_narrow_custom = 2131492990;
        public static final int notification_template_custom_big = 2131492991;
        public static final int notification_template_icon_group = 2131492992;
        public static final int notification_template_lines_media = 2131492993;
        public static final int notification_template_media = 2131492994;
        public static final int notification_template_media_custom = 2131492995;
        public static final int notification_template_part_chronometer = 2131492996;
        public static final int notification_template_part_time = 2131492997;
        public static final int number_picker_with_selector_wheel = 2131492998;
        public static final int outdoor_map_view = 2131493000;
        public static final int popup_uiutils = 2131493003;
        public static final int popup_uiutils_textinput = 2131493004;

        private layout() {}
    }

    public static final class menu {
        public static final int test_ndk = 2131558406;

        private menu() {}
    }

    public static final class raw {
        public static final int and_then = 2131689472;
        public static final int and_then_es = 2131689473;
        public static final int and_then_he = 2131689474;
        public static final int continue_to_path = 2131689484;
        public static final int continue_to_path_es = 2131689485;
        public static final int continue_to_path_he = 2131689486;
        public static final int destination3 = 2131689487;
        public static final int destination3_es = 2131689488;
        public static final int destination3_he = 2131689489;
        public static final int elevator_down = 2131689490;
        public static final int elevator_down_es = 2131689491;
        public static final int elevator_down_he = 2131689492;
        public static final int elevator_up = 2131689493;
        public static final int elevator_up_es = 2131689494;
        public static final int elevator_up_he = 2131689495;
        public static final int floor = 2131689496;
        public static final int floor0 = 2131689497;
        public static final int floor0_es = 2131689498;
        public static final int floor0_he = 2131689499;
        public static final int floor1 = 2131689500;
        public static final int floor1_es = 2131689501;
        public static final int floor1_he = 2131689502;
        public static final int floor2 = 2131689503;
        public static final int floor2_es = 2131689504;
        public static final int floor2_he = 2131689505;
        public static final int floor3 = 2131689506;
        public static final int floor3_es = 2131689507;
        public static final int floor3_he = 2131689508;
        public static final int floor4 = 2131689509;
        public static final int floor4_es = 2131689510;
        public static final int floor4_he = 2131689511;
        public static final int floor5 = 2131689512;
        public static final int floor5_es = 2131689513;
        public static final int floor5_he = 2131689514;
        public static final int floor6 = 2131689515;
        public static final int floor6_es = 2131689516;
        public static final int floor6_he = 2131689517;
        public static final int floor7 = 2131689518;
        public static final int floor7_es = 2131689519;
        public static final int floor7_he = 2131689520;
        public static final int floor_es = 2131689521;
        public static final int floor_he = 2131689522;
        public static final int left_hall = 2131689523;
        public static final int left_hall_es = 2131689524;
        public static final int left_hall_he = 2131689525;
        public static final int next_turn = 2131689526;
        public static final int next_turn_es = 2131689527;
        public static final int next_turn_he = 2131689528;
        public static final int recalculate = 2131689529;
        public static final int recalculate_es = 2131689530;
        public static final int recalculate_he = 2131689531;
        public static final int right_hall = 2131689532;
        public static final int right_hall_es = 2131689533;
        public static final int right_hall_he = 2131689534;
        public static final int soon_he = 2131689535;
        public static final int straight = 2131689536;
        public static final int straight_es = 2131689537;
        public static final int straight_he = 2131689538;
        public static final int style_json = 2131689539;
        public static final int turn_back = 2131689540;
        public static final int turn_back_es = 2131689541;
        public static final int turn_back_he = 2131689542;
        public static final int turn_left = 2131689543;
        public static final int turn_left_es = 2131689544;
        public static final int turn_left_he = 2131689545;
        public static final int turn_right = 2131689546;
        public static final int turn_right_es = 2131689547;
        public static final int turn_right_he = 2131689548;

        private raw() {}
    }

    public static final class string {
        public static final int action_settings = 2131755054;
        public static final int api_key_error = 2131755071;
        public static final int app_name = 2131755072;
        public static final int by_the_for_instruction = 2131755076;
        public static final int by_the_for_instruction_es = 2131755077;
        public static final int by_the_for_instruction_he = 2131755078;
        public static final int cancel = 2131755081;
        public static final int common_google_play_services_enable_button = 2131755095;
        public static final int common_google_play_services_enable_text = 2131755096;
        public static final int common_google_play_services_enable_title = 2131755097;
        public static final int common_google_play_services_install_button = 2131755098;
        public static final int common_google_play_services_install_text = 2131755099;
        public static final int common_google_play_services_install_title = 2131755100;
        public static final int common_google_play_services_notification_channel_name = 2131755101;
        public static final int common_google_play_services_notification_ticker = 2131755102;
        public static final int common_google_play_services_unknown_issue = 2131755103;
        public static final int common_google_play_services_unsupported_text = 2131755104;
        public static final int common_google_play_services_update_button = 2131755105;
        public static final int common_google_play_services_update_text = 2131755106;
        public static final int common_google_play_services_update_title = 2131755107;
        public static final int common_google_play_services_updating_text = 2131755108;
        public static final int common_google_play_services_wear_update_text = 2131755109;
        public static final int common_open_on_phone = 2131755110;
        public static final int common_signin_button_text = 2131755111;
        public static final int common_signin_button_text_long = 2131755112;
        public static final int connection_failed = 2131755117;
        public static final int continue_straight = 2131755119;
        public static final int continue_straight_es = 2131755120;
        public static final int continue_straight_he = 2131755121;
        public static final int destination = 2131755137;
        public static final int destination_es = 2131755138;
        public static final int destination_he = 2131755139;
        public static final int downloadmessage = 2131755148;
        public static final int elvator_down = 2131755154;
        public static final int elvator_down_es = 2131755155;
        public static final int elvator_down_he = 2131755156;
        public static final int elvator_up = 2131755157;
        public static final int elvator_up_es = 2131755158;
        public static final int elvator_up_he = 2131755159;
        public static final int enter_building = 2131755162;
        public static final int enter_building_es = 2131755163;
        public static final int enter_building_he = 2131755164;
        public static final int exit_building = 2131755166;
        public static final int exit_building_es = 2131755167;
        public static final int exit_building_he = 2131755168;
        public static final int hello_world = 2131755188;
        public static final int instruction_distance = 2131755192;
        public static final int instruction_distance_es = 2131755193;
        public static final int instruction_distance_he = 2131755194;
        public static final int left_hall = 2131755201;
        public static final int left_hall_es = 2131755202;
        public static final int left_hall_he = 2131755203;
        public static final int my_parking_info_text = 2131755232;
        public static final int my_parking_info_text_es = 2131755233;
        public static final int my_parking_info_text_he = 2131755234;
        public static final int no = 2131755248;
        public static final int ok = 2131755252;
        public static final int outdoorInstruction = 2131755255;
        public static final int outdoorInstruction_es = 2131755256;
        public static final int outdoorInstruction_he = 2131755257;
        public static final int right_hall = 2131755282;
        public static final int right_hall_es = 2131755283;
        public static final int right_hall_he = 2131755284;
        public static final int simplified = 2131755304;
        public static final int simplified_switch = 2131755306;
        public static final int status_bar_notification_info_overflow = 2131755316;
        public static final int turn_back = 2131755323;
        public static final int turn_back_es = 2131755324;
        public static final int turn_back_he = 2131755325;
        public static final int turn_left = 2131755326;
        public static final int turn_left_es = 2131755327;
        public static final int turn_left_he = 2131755328;
        public static final int turn_right = 2131755329;
        public static final int turn_right_es = 2131755330;
        public static final int turn_right_he = 2131755331;
        public static final int yes = 2131755346;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131820550;
        public static final int AppTheme = 2131820551;
        public static final int NPWidget = 2131820749;
        public static final int NPWidget_Holo_Light_NumberPicker = 2131820750;
        public static final int NPWidget_Holo_NumberPicker = 2131820751;
        public static final int NPWidget_NumberPicker = 2131820752;
        public static final int TextAppearance_Compat_Notification = 2131820833;
        public static final int TextAppearance_Compat_Notification_Info = 2131820834;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820835;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820836;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820837;
        public static final int TextAppearance_Compat_Notification_Media = 2131820838;
        public static final int TextAppearance_Compat_Notification_Time = 2131820839;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820840;
        public static final int TextAppearance_Compat_Notification_Title = 2131820841;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820842;
        public static final int Widget_Compat_NotificationActionContainer = 2131821013;
        public static final int Widget_Compat_NotificationActionText = 2131821014;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiTiltGestures = 18;
        public static final int MapAttrs_uiZoomControls = 19;
        public static final int MapAttrs_uiZoomGestures = 20;
        public static final int MapAttrs_useViewLifecycle = 21;
        public static final int MapAttrs_zOrderOnTop = 22;
        public static final int NumberPicker_internalLayout = 0;
        public static final int NumberPicker_internalMaxHeight = 1;
        public static final int NumberPicker_internalMaxWidth = 2;
        public static final int NumberPicker_internalMinHeight = 3;
        public static final int NumberPicker_internalMinWidth = 4;
        public static final int NumberPicker_selectionDivider = 5;
        public static final int NumberPicker_selectionDividerHeight = 6;
        public static final int NumberPicker_selectionDividersDistance = 7;
        public static final int NumberPicker_solidColor = 8;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int FontFamily[] = {2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851};
        public static final int FontFamilyFont[] = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968843,
                2130968852, 2130968853, 2130968854, 2130969131};
        public static final int LoadingImageView[] = {2130968710, 2130968883, 2130968884};
        public static final int MapAttrs[] = {2130968617, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676,
                2130968677, 2130968678, 2130968910, 2130968911, 2130968912, 2130968913, 2130968940, 2130968943,
                2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969140,
                2130969155};
        public static final int NumberPicker[] = {2130968889, 2130968890, 2130968891, 2130968892, 2130968893,
                2130969005, 2130969006, 2130969007, 2130969018, 2130969142};
        public static final int SignInButton[] = {2130968663, 2130968739, 2130968995};

        private styleable() {}
    }
}
