package com.tencent.wagameglobal;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_gamepad_center = 0x7F070237;
        private drawable() {}
    }

    public static final class id {
        public static int launch_loading_root = 0x7F090406;
        private id() {}
    }

    public static final class layout {
        public static int activity_launch_loading = 0x7F0C002E;
        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7F1200EE;
        public static int cancel = 0x7F1201B3;
        public static int launch_loading_text = 0x7F120255;
        public static int launch_loading_timeout = 0x7F120256;
        public static int minigame_switch_disabled_toast = 0x7F12031F;
        public static int set_capsule_timing_title = 0x7F1203D6;
        private string() {}
    }

    public static final class style {
        public static int Theme_MiniGameLoading = 0x7F130362;
        public static int Theme_minigame_AdTransparent = 0x7F130364;
        private style() {}
    }
}
