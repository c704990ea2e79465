package com.tencent.wagameglobal.extendGameList;

public final class R {
    private R() {}

    public static final class color {
        public static int minigame_gl_background = 0x7F050587;
        public static int minigame_gl_banner_gradient_end = 0x7F050588;
        public static int minigame_gl_banner_gradient_start = 0x7F050589;
        public static int minigame_gl_card_bg = 0x7F05058A;
        public static int minigame_gl_placeholder_bg = 0x7F05058B;
        public static int minigame_gl_primary = 0x7F05058C;
        public static int minigame_gl_primary_light = 0x7F05058D;
        public static int minigame_gl_retry_btn_bg = 0x7F05058E;
        public static int minigame_gl_retry_btn_stroke = 0x7F05058F;
        public static int minigame_gl_text_primary = 0x7F050590;
        public static int minigame_gl_text_secondary = 0x7F050591;
        public static int minigame_gl_white = 0x7F050592;
        private color() {}
    }

    public static final class drawable {
        public static int minigame_gl_bg_banner_gradient = 0x7F07032F;
        public static int minigame_gl_bg_play_btn = 0x7F070330;
        public static int minigame_gl_bg_recent_first = 0x7F070331;
        public static int minigame_gl_bg_retry_btn = 0x7F070332;
        public static int minigame_gl_ic_back = 0x7F070333;
        public static int minigame_gl_ic_clock = 0x7F070334;
        public static int minigame_gl_ic_gamepad = 0x7F070335;
        public static int minigame_gl_ic_wifi_error = 0x7F070336;
        public static int minigame_gl_placeholder = 0x7F070337;
        public static int minigame_gl_placeholder_banner = 0x7F070338;
        public static int minigame_gl_placeholder_icon = 0x7F070339;
        private drawable() {}
    }

    public static final class id {
        public static int minigame_app_bar = 0x7F09051A;
        public static int minigame_btn_back = 0x7F09051B;
        public static int minigame_btn_play = 0x7F09051C;
        public static int minigame_btn_retry = 0x7F09051D;
        public static int minigame_coordinator_layout = 0x7F09051E;
        public static int minigame_fl_cover = 0x7F09051F;
        public static int minigame_iv_banner_cover = 0x7F090520;
        public static int minigame_iv_game_cover = 0x7F090521;
        public static int minigame_iv_game_icon = 0x7F090522;
        public static int minigame_iv_games_icon = 0x7F090523;
        public static int minigame_iv_recent_icon = 0x7F090524;
        public static int minigame_recycler_view = 0x7F090525;
        public static int minigame_rv_recent_games = 0x7F090526;
        public static int minigame_toolbar = 0x7F090527;
        public static int minigame_tv_banner_description = 0x7F090528;
        public static int minigame_tv_banner_game_name = 0x7F090529;
        public static int minigame_tv_error_message = 0x7F09052A;
        public static int minigame_tv_footer_text = 0x7F09052B;
        public static int minigame_tv_game_name = 0x7F09052C;
        public static int minigame_tv_games_title = 0x7F09052D;
        public static int minigame_tv_recent_title = 0x7F09052E;
        public static int minigame_tv_tag = 0x7F09052F;
        public static int minigame_tv_title = 0x7F090530;
        public static int minigame_view_error = 0x7F090531;
        public static int minigame_view_loading = 0x7F090532;
        public static int minigame_view_pager_banner = 0x7F090533;
        private id() {}
    }

    public static final class layout {
        public static int minigame_activity_game_list = 0x7F0C01D7;
        public static int minigame_item_banner_page = 0x7F0C01D9;
        public static int minigame_item_banner_section = 0x7F0C01DA;
        public static int minigame_item_footer_loading = 0x7F0C01DB;
        public static int minigame_item_game_card = 0x7F0C01DC;
        public static int minigame_item_game_header = 0x7F0C01DD;
        public static int minigame_item_recent_game = 0x7F0C01DE;
        public static int minigame_item_recent_game_first = 0x7F0C01DF;
        public static int minigame_item_recent_section = 0x7F0C01E0;
        public static int minigame_view_game_list_error = 0x7F0C01E1;
        public static int minigame_view_game_list_loading = 0x7F0C01E2;
        private layout() {}
    }

    public static final class string {
        public static int minigame_gl_btn_play = 0x7F120311;
        public static int minigame_gl_btn_retry = 0x7F120312;
        public static int minigame_gl_error_data_load_failed = 0x7F120313;
        public static int minigame_gl_error_login_expired = 0x7F120314;
        public static int minigame_gl_error_network = 0x7F120315;
        public static int minigame_gl_footer_loading = 0x7F120316;
        public static int minigame_gl_footer_no_more = 0x7F120317;
        public static int minigame_gl_loading = 0x7F120318;
        public static int minigame_gl_section_games = 0x7F120319;
        public static int minigame_gl_section_recent = 0x7F12031A;
        public static int minigame_gl_title_instant_game = 0x7F12031B;
        public static int minigame_gl_toast_launch_too_fast = 0x7F12031C;
        public static int minigame_gl_toast_load_more_failed = 0x7F12031D;
        public static int minigame_gl_toast_login_expired = 0x7F12031E;
        private string() {}
    }
}
