package com.tencent.wagameglobal.app;

public final class R {
    private R() {}

    public static final class attr {
        public static int checked = 0x7F0300FC;
        public static int enabled = 0x7F03022C;
        public static int iconName = 0x7F0302E6;
        public static int off_color = 0x7F030468;
        public static int off_text = 0x7F030469;
        public static int on_color = 0x7F030473;
        public static int on_text = 0x7F030474;
        public static int slide_color = 0x7F030523;
        private attr() {}
    }

    public static final class color {
        public static int Switch_TypeOff_BG = 0x7F0500D3;
        public static int back = 0x7F05015B;
        public static int black = 0x7F050164;
        public static int black03 = 0x7F050165;
        public static int black05 = 0x7F050166;
        public static int gray_dark = 0x7F050217;
        public static int gray_light = 0x7F050218;
        public static int ic_mini_game_background = 0x7F05022C;
        public static int immersive_sys_ui = 0x7F050232;
        public static int nav_bar = 0x7F0505CA;
        public static int owl_blue_200 = 0x7F0505D4;
        public static int owl_blue_700 = 0x7F0505D5;
        public static int owl_blue_800 = 0x7F0505D6;
        public static int owl_blue_dark_primary = 0x7F0505D7;
        public static int owl_pink_200 = 0x7F0505D8;
        public static int owl_pink_500 = 0x7F0505D9;
        public static int owl_pink_600 = 0x7F0505DA;
        public static int owl_pink_dark_primary = 0x7F0505DB;
        public static int owl_yellow_200 = 0x7F0505DC;
        public static int owl_yellow_400 = 0x7F0505DD;
        public static int owl_yellow_500 = 0x7F0505DE;
        public static int owl_yellow_dark_primary = 0x7F0505DF;
        public static int purple_200 = 0x7F0505FE;
        public static int purple_500 = 0x7F0505FF;
        public static int purple_700 = 0x7F050600;
        public static int teal_200 = 0x7F050631;
        public static int teal_700 = 0x7F050632;
        public static int wechat_green = 0x7F050677;
        public static int white = 0x7F05067E;
        private color() {}
    }

    public static final class dimen {
        public static int MySmallTextSize = 0x7F0600B4;
        public static int MySwitch_Height = 0x7F0600B5;
        public static int MySwitch_Knob_Width = 0x7F0600B6;
        public static int MySwitch_Pressed_Knob_Width = 0x7F0600B7;
        public static int MySwitch_Width = 0x7F0600B8;
        public static int Padding2 = 0x7F0600C1;
        private dimen() {}
    }

    public static final class drawable {
        public static int demo_music_player_icon = 0x7F070206;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7F0F0000;
        public static int ic_launcher_round = 0x7F0F0001;
        public static int ic_minigame = 0x7F0F0002;
        public static int ic_minigame_foreground = 0x7F0F0003;
        public static int ic_minigame_round = 0x7F0F0004;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7F1200EE;
        public static int title_activity_api_test = 0x7F1203FE;
        private string() {}
    }

    public static final class style {
        public static int Base_Owl = 0x7F130020;
        public static int LaunchTheme = 0x7F13014A;
        public static int NormalTheme = 0x7F13019E;
        public static int Owl = 0x7F1301A1;
        public static int Owl_Blue = 0x7F1301A2;
        public static int Owl_Green = 0x7F1301A3;
        public static int Owl_Yellow = 0x7F1301A4;
        public static int SplashTheme = 0x7F130256;
        public static int ThemeOverlay_Owl_Blue = 0x7F1303DD;
        public static int ThemeOverlay_Owl_Blue_Dark = 0x7F1303DE;
        public static int Theme_MyApp = 0x7F130363;
        public static int TranslucentTheme = 0x7F1303E4;
        private style() {}
    }

    public static final class styleable {
        public static int CustomComponent_checked = 0;
        public static int CustomComponent_enabled = 1;
        public static int CustomComponent_iconName = 2;
        public static int[] CustomComponent = { 0x7F0300FC, 0x7F03022C, 0x7F0302E6 };
        public static int MySwitchBtn_off_color = 0;
        public static int MySwitchBtn_off_text = 1;
        public static int MySwitchBtn_on_color = 2;
        public static int MySwitchBtn_on_text = 3;
        public static int MySwitchBtn_slide_color = 4;
        public static int[] MySwitchBtn = {
            0x7F030468, 0x7F030469, 0x7F030473, 0x7F030474, 0x7F030523
        };
        private styleable() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7F150000;
        public static int data_extraction_rules = 0x7F150002;
        public static int file_paths = 0x7F150003;
        public static int network_security_config = 0x7F15000A;
        private xml() {}
    }
}
