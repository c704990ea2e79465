package com.qq.e.tan;

public final class R {

    private R() {}

    public static final class drawable {
        public static int admob = 2131165332;

        public static int adsurge = 2131165336;

        public static int applovin = 2131165403;

        public static int bigo = 2131165461;

        public static int button_primary = 2131165637;

        public static int button_primary_state = 2131165638;

        public static int button_secondary = 2131165639;

        public static int button_secondary_state = 2131165640;

        public static int card_background = 2131165641;

        public static int card_warning_background = 2131165642;

        public static int circle_background = 2131165663;

        public static int circle_indicator = 2131165666;

        public static int click_item = 2131165667;

        public static int divider_horizontal = 2131165716;

        public static int ic_ad_info = 2131165732;

        public static int ic_chevron_right = 2131165741;

        public static int ic_error = 2131165746;

        public static int ic_expand_less = 2131165747;

        public static int ic_expand_more = 2131165749;

        public static int ic_warning = 2131165767;

        public static int inmobi = 2131165788;

        public static int liftoff = 2131165798;

        public static int max = 2131165835;

        public static int menu_item_background = 2131165994;

        public static int meta = 2131165998;

        public static int mtg = 2131166029;

        public static int pag = 2131166088;

        public static int tradplus = 2131166285;

        public static int unknown = 2131166410;

        private drawable() {}
    }

    public static final class color {
        public static int bg_gray_light = 2131034464;

        public static int bg_page = 2131034465;

        public static int bg_surface = 2131034466;

        public static int black = 2131034468;

        public static int btn_primary = 2131034522;

        public static int btn_primary_pressed = 2131034523;

        public static int btn_text_disabled = 2131034531;

        public static int btn_text_primary = 2131034532;

        public static int button_text_primary_state = 2131034541;

        public static int button_text_secondary_state = 2131034542;

        public static int divider = 2131034636;

        public static int divider_gray = 2131034637;

        public static int ripple_dark = 2131035657;

        public static int ripple_light = 2131035658;

        public static int session_item_normal = 2131035668;

        public static int session_item_selected = 2131035669;

        public static int stage_action = 2131035675;

        public static int stage_ad_info = 2131035676;

        public static int stage_closed = 2131035677;

        public static int stage_default = 2131035678;

        public static int stage_error = 2131035679;

        public static int stage_loading = 2131035680;

        public static int stage_revenue = 2131035681;

        public static int stage_success = 2131035682;

        public static int stage_warning = 2131035683;

        public static int text_dark_primary = 2131035700;

        public static int text_gray_secondary = 2131035701;

        public static int text_primary = 2131035702;

        public static int text_secondary = 2131035703;

        public static int transparent = 2131035720;

        public static int warning_bg = 2131035760;

        public static int warning_border = 2131035761;

        public static int warning_icon_bg = 2131035762;

        public static int warning_text = 2131035763;

        public static int white = 2131035774;

        private color() {}
    }

    public static final class dimen {
        public static int ad_status_history_item_spacing = 2131099948;

        public static int adn_name_width = 2131099949;

        public static int button_height = 2131100047;

        public static int grid_0x = 2131100134;

        public static int grid_16x = 2131100135;

        public static int grid_1x = 2131100136;

        public static int grid_2x = 2131100137;

        public static int grid_3x = 2131100138;

        public static int grid_4x = 2131100139;

        public static int grid_6x = 2131100140;

        public static int grid_8x = 2131100141;

        public static int grid_half = 2131100142;

        public static int icon_medium = 2131100153;

        public static int icon_small = 2131100154;

        public static int label_min_width = 2131100158;

        public static int size_1 = 2131101069;

        public static int size_2 = 2131101070;

        public static int size_3 = 2131101071;

        public static int text_body = 2131101074;

        public static int text_caption = 2131101075;

        public static int text_subtitle = 2131101077;

        public static int text_title = 2131101078;

        private dimen() {}
    }

    public static final class id {
        public static int ad_container = 2131296358;

        public static int add_simulate_failure_btn = 2131296364;

        public static int add_simulate_token_failure_btn = 2131296365;

        public static int adn_extra_config = 2131296376;

        public static int adn_extra_config_container = 2131296377;

        public static int adn_init_status = 2131296378;

        public static int adn_init_status_container = 2131296379;

        public static int adn_name = 2131296380;

        public static int adn_status_container = 2131296381;

        public static int appId = 2131296401;

        public static int app_id_input = 2131296488;

        public static int appid_warning_container = 2131296507;

        public static int application_id_input = 2131296508;

        public static int banner_type = 2131296555;

        public static int banner_type_container = 2131296556;

        public static int banner_type_divider = 2131296557;

        public static int btn_debugger_settings = 2131296682;

        public static int btn_export_file = 2131296687;

        public static int btn_mediation_list = 2131296693;

        public static int btn_print_logcat = 2131296695;

        public static int btn_session_logs = 2131296698;

        public static int buttons_container = 2131296706;

        public static int clear_all_simulate_btn = 2131296741;

        public static int clear_all_simulate_token_failure_btn = 2131296742;

        public static int clear_meta_test_device_btn = 2131296744;

        public static int clear_mock_file_btn = 2131296745;

        public static int content_container = 2131296787;

        public static int debug_mode_warning_container = 2131296823;

        public static int details_container = 2131296842;

        public static int disable_reporting = 2131296860;

        public static int encrypt = 2131296914;

        public static int header_container = 2131296992;

        public static int header_title = 2131296994;

        public static int item_container = 2131297250;

        public static int iv_expand = 2131297268;

        public static int iv_icon = 2131297271;

        public static int iv_nav = 2131297276;

        public static int load_ad = 2131297308;

        public static int log_summary = 2131297314;

        public static int lv_stages = 2131297320;

        public static int main = 2131297322;

        public static int mediation_id_container = 2131297539;

        public static int mediation_id_label = 2131297540;

        public static int mediation_recycler_view = 2131297541;

        public static int meta_test_device_input = 2131297557;

        public static int mock_response_status_text = 2131297609;

        public static int mock_response_switch = 2131297610;

        public static int placementId = 2131297747;

        public static int placement_ad_scene = 2131297748;

        public static int placement_mediation_id = 2131297749;

        public static int placement_recycler_view = 2131297750;

        public static int privacy_status = 2131297779;

        public static int remove_simulate_failure_btn = 2131297804;

        public static int remove_simulate_token_failure_btn = 2131297805;

        public static int root_container = 2131297842;

        public static int sdk_status = 2131297876;

        public static int session_list = 2131297904;

        public static int session_pos_id = 2131297905;

        public static int session_time = 2131297906;

        public static int set_app_id_btn = 2131297907;

        public static int set_application_id_btn = 2131297908;

        public static int set_meta_test_device_btn = 2131297909;

        public static int set_update_interval_btn = 2131297910;

        public static int show_ad = 2131297921;

        public static int simulate_adn_id_input = 2131297926;

        public static int simulate_list_text = 2131297927;

        public static int simulate_token_failure_adn_id_input = 2131297928;

        public static int simulate_token_failure_list_text = 2131297929;

        public static int status_indicator = 2131297976;

        public static int status_lines_container = 2131297977;

        public static int test_mode_on = 2131298030;

        public static int tv_adn_name = 2131298263;

        public static int tv_app_ids = 2131298265;

        public static int tv_index = 2131298279;

        public static int tv_label = 2131298280;

        public static int tv_stage_name = 2131298286;

        public static int tv_subtitle = 2131298287;

        public static int tv_time = 2131298288;

        public static int tv_title = 2131298289;

        public static int tv_value = 2131298291;

        public static int type = 2131298293;

        public static int unitId = 2131298327;

        public static int update_interval_input = 2131298330;

        public static int view_indicator = 2131298356;

        public static int warning_desc = 2131298368;

        public static int warning_item_list = 2131298369;

        public static int warning_title = 2131298370;

        private id() {}
    }

    public static final class layout {
        public static int activity_session_log = 2131492916;

        public static int card_warning_with_list = 2131493156;

        public static int fragment_base_ad = 2131493195;

        public static int fragment_debugger_settings = 2131493196;

        public static int fragment_debugger_utils_home = 2131493197;

        public static int fragment_mediation_list = 2131493198;

        public static int fragment_placement_list = 2131493199;

        public static int fragment_session_logs = 2131493201;

        public static int item_ad_detail_row = 2131493210;

        public static int item_ad_stage = 2131493211;

        public static int item_adn_status = 2131493212;

        public static int item_appid_warning = 2131493213;

        public static int item_card_with_nav = 2131493214;

        public static int item_header = 2131493217;

        public static int item_session_log = 2131493219;

        public static int view_session_log = 2131493550;

        private layout() {}
    }

    public static final class string {
        public static int ad_details = 2131886112;

        public static int adn_adapter_name = 2131886113;

        public static int adn_adapter_status = 2131886114;

        public static int adn_added_to_simulate = 2131886115;

        public static int adn_added_to_simulate_token_failure = 2131886116;

        public static int adn_available = 2131886117;

        public static int adn_id_hint = 2131886118;

        public static int adn_not_available = 2131886119;

        public static int adn_removed_from_simulate = 2131886120;

        public static int adn_removed_from_simulate_token_failure = 2131886121;

        public static int adn_status_entry = 2131886122;

        public static int adn_status_section = 2131886123;

        public static int adn_status_title = 2131886124;

        public static int all_simulate_cleared = 2131886126;

        public static int all_simulate_token_failure_cleared = 2131886127;

        public static int app_id_hint = 2131886315;

        public static int app_id_label = 2131886316;

        public static int app_id_set = 2131886317;

        public static int app_name = 2131886318;

        public static int appid_mismatch_warning_desc = 2131886398;

        public static int appid_mismatch_warning_title = 2131886399;

        public static int application_id_label = 2131886400;

        public static int application_id_set = 2131886401;

        public static int btn_add_simulate_failure = 2131886497;

        public static int btn_add_simulate_token_failure = 2131886498;

        public static int btn_clear = 2131886499;

        public static int btn_clear_all_simulate = 2131886500;

        public static int btn_clear_all_simulate_token_failure = 2131886501;

        public static int btn_clear_mock_file = 2131886502;

        public static int btn_export_file = 2131886503;

        public static int btn_print_logcat = 2131886504;

        public static int btn_remove_simulate_failure = 2131886505;

        public static int btn_remove_simulate_token_failure = 2131886506;

        public static int btn_set = 2131886507;

        public static int chooser_open_with = 2131886528;

        public static int chooser_share_log = 2131886529;

        public static int current_simulate_list = 2131886553;

        public static int current_simulate_token_failure_list = 2131886554;

        public static int debug_mode_warning_desc = 2131886555;

        public static int debug_mode_warning_title = 2131886556;

        public static int debugger_disabled_toast = 2131886557;

        public static int debugger_settings = 2131886558;

        public static int debugger_title = 2131886559;

        public static int debugger_tools_section = 2131886560;

        public static int desc_navigate = 2131886564;

        public static int desc_network_icon = 2131886565;

        public static int dialog_btn_cancel = 2131886566;

        public static int dialog_btn_copy = 2131886567;

        public static int dialog_btn_ok = 2131886568;

        public static int dialog_btn_open = 2131886569;

        public static int dialog_btn_share = 2131886570;

        public static int dialog_export_success_message = 2131886571;

        public static int dialog_export_success_title = 2131886572;

        public static int dialog_log_content_message = 2131886573;

        public static int dialog_log_content_title = 2131886574;

        public static int disable_reporting = 2131886575;

        public static int disable_reporting_switched = 2131886576;

        public static int empty = 2131886598;

        public static int encrypt = 2131886599;

        public static int encrypt_switched = 2131886600;

        public static int enter_valid_adn_id = 2131886601;

        public static int enter_valid_app_id = 2131886602;

        public static int enter_valid_application_id = 2131886603;

        public static int enter_valid_meta_hash_id = 2131886604;

        public static int enter_valid_update_interval = 2131886605;

        public static int fileprovider_btn_close = 2131886634;

        public static int fileprovider_btn_copy_logs = 2131886635;

        public static int fileprovider_dialog_message = 2131886636;

        public static int fileprovider_dialog_title = 2131886637;

        public static int invalid_number_format = 2131886655;

        public static int label_adn_name = 2131886668;

        public static int label_app_id = 2131886669;

        public static int label_banner_type = 2131886670;

        public static int label_extra_config = 2131886671;

        public static int label_init_status = 2131886672;

        public static int label_mediation_id = 2131886673;

        public static int label_placement_id = 2131886674;

        public static int label_type = 2131886675;

        public static int label_unit_id = 2131886676;

        public static int load_ad = 2131886679;

        public static int mediation_list = 2131886857;

        public static int meta_hash_id_cleared = 2131886861;

        public static int meta_hash_id_set = 2131886862;

        public static int meta_test_device_hint = 2131886863;

        public static int meta_test_device_label = 2131886864;

        public static int mock_file_clear_failed_toast = 2131886887;

        public static int mock_file_cleared_toast = 2131886888;

        public static int mock_file_status_prefix = 2131886889;

        public static int mock_response_disabled_toast = 2131886890;

        public static int mock_response_enable = 2131886891;

        public static int mock_response_enabled_toast = 2131886892;

        public static int mock_response_help = 2131886893;

        public static int mock_response_title = 2131886894;

        public static int package_name_hint = 2131886988;

        public static int privacy_settings_section = 2131887021;

        public static int sdk_config_title = 2131887052;

        public static int sdk_status_section = 2131887053;

        public static int session_log_summary = 2131887059;

        public static int session_log_total_count = 2131887060;

        public static int session_pos_id_prefix = 2131887061;

        public static int shake_detector_started = 2131887063;

        public static int show_ad = 2131887064;

        public static int simulate_adn_failure_label = 2131887067;

        public static int simulate_s2s_token_failure_label = 2131887068;

        public static int stage_ad_clicked = 2131887070;

        public static int stage_ad_closed = 2131887071;

        public static int stage_ad_displayed = 2131887072;

        public static int stage_ad_load_failed = 2131887073;

        public static int stage_ad_loaded = 2131887074;

        public static int stage_ad_no_fill = 2131887075;

        public static int stage_ad_show_failed = 2131887076;

        public static int stage_loading = 2131887077;

        public static int stage_reward = 2131887078;

        public static int stage_reward_failed = 2131887079;

        public static int test_mode = 2131887098;

        public static int test_mode_switched = 2131887099;

        public static int test_mode_warning = 2131887100;

        public static int text_not_available = 2131887101;

        public static int toast_export_failed = 2131887104;

        public static int toast_logs_copied_to_clipboard = 2131887105;

        public static int toast_printed_to_logcat = 2131887106;

        public static int toast_select_session = 2131887107;

        public static int toast_share_failed = 2131887108;

        public static int update_interval_hint = 2131887506;

        public static int update_interval_label = 2131887507;

        public static int update_interval_min_value = 2131887508;

        public static int update_interval_set = 2131887509;

        public static int view_session_logs = 2131887513;

        private string() {}
    }

    public static final class style {
        public static int DebuggerMenuItem = 2131951928;

        public static int SettingsButton = 2131952108;

        public static int SettingsButton_Equal = 2131952109;

        public static int SettingsButton_Equal_WithMarginEnd = 2131952110;

        public static int SettingsButton_Equal_WithMarginStart = 2131952111;

        public static int SettingsButton_Full = 2131952112;

        public static int SettingsButton_WithMarginStart = 2131952113;

        public static int SettingsButton_WithSmallMarginStart = 2131952114;

        public static int SettingsEditText = 2131952115;

        private style() {}
    }
}
