package com.tencent.wagameglobal.shared;

public final class R {
  private R() {}

  public static final class attr {

    private attr() {}

    public static int checked = 2130903292;
    public static int enabled = 2130903596;
    public static int iconName = 2130903782;
    public static int off_color = 2130904168;
    public static int off_text = 2130904169;
    public static int on_color = 2130904179;
    public static int on_text = 2130904180;
    public static int slide_color = 2130904355;
  }

  public static final class color {

    private color() {}

    public static int Switch_TypeOff_BG = 2131034323;
    public static int back = 2131034459;
    public static int black = 2131034468;
    public static int black03 = 2131034469;
    public static int black05 = 2131034470;
    public static int gray_dark = 2131034647;
    public static int gray_light = 2131034648;
    public static int immersive_sys_ui = 2131034674;
    public static int nav_bar = 2131035594;
    public static int owl_blue_200 = 2131035604;
    public static int owl_blue_700 = 2131035605;
    public static int owl_blue_800 = 2131035606;
    public static int owl_blue_dark_primary = 2131035607;
    public static int owl_pink_200 = 2131035608;
    public static int owl_pink_500 = 2131035609;
    public static int owl_pink_600 = 2131035610;
    public static int owl_pink_dark_primary = 2131035611;
    public static int owl_yellow_200 = 2131035612;
    public static int owl_yellow_400 = 2131035613;
    public static int owl_yellow_500 = 2131035614;
    public static int owl_yellow_dark_primary = 2131035615;
    public static int purple_200 = 2131035646;
    public static int purple_500 = 2131035647;
    public static int purple_700 = 2131035648;
    public static int teal_200 = 2131035697;
    public static int teal_700 = 2131035698;
    public static int wechat_green = 2131035767;
    public static int white = 2131035774;
  }

  public static final class dimen {

    private dimen() {}

    public static int MySmallTextSize = 2131099828;
    public static int MySwitch_Height = 2131099829;
    public static int MySwitch_Knob_Width = 2131099830;
    public static int MySwitch_Pressed_Knob_Width = 2131099831;
    public static int MySwitch_Width = 2131099832;
    public static int Padding2 = 2131099841;
  }

  public static final class drawable {

    private drawable() {}

    public static int app_brand_back = 2131165352;
    public static int arrow_right = 2131165453;
    public static int cursor_black = 2131165696;
    public static int demo_music_player_icon = 2131165702;
    public static int edittext_background = 2131165717;
    public static int game_area_click_bg = 2131165721;
    public static int game_input_bg = 2131165722;
    public static int games = 2131165723;
    public static int layout_click_bg = 2131165795;
    public static int layout_pressed = 2131165796;
    public static int layout_white_click_bg = 2131165797;
    public static int login_logo = 2131165812;
    public static int more = 2131166028;
    public static int shape_btn_normal = 2131166161;
    public static int shape_btn_pressed = 2131166162;
  }

  public static final class id {

    private id() {}

    public static int adminLayout = 2131296372;
    public static int adminLayoutDivider = 2131296373;
    public static int adminTestEntryLayout = 2131296374;
    public static int adnTestEntryLayout = 2131296375;
    public static int autoTestEntryLayout = 2131296541;
    public static int bannerContainer = 2131296550;
    public static int bottomBar = 2131296637;
    public static int btnDeleteParam = 2131296667;
    public static int btnDownloadCommlib = 2131296668;
    public static int btnExportFile = 2131296669;
    public static int btnLanguageDetect = 2131296670;
    public static int btnLaunchGame = 2131296671;
    public static int btnLoadBanner = 2131296672;
    public static int btnOfflineGameCopy = 2131296673;
    public static int btnShowAd = 2131296674;
    public static int btnShowBanner = 2131296675;
    public static int btnToponTest = 2131296677;
    public static int btn_login_wechat = 2131296692;
    public static int button2 = 2131296700;
    public static int button3 = 2131296701;
    public static int buttonContainer = 2131296702;
    public static int chooseAdPlatformLayout = 2131296736;
    public static int chooseEnvLayout = 2131296737;
    public static int dividerLine = 2131296876;
    public static int divider_version = 2131296878;
    public static int edInputLayout = 2131296896;
    public static int edInputLayoutBasic = 2131296897;
    public static int envDivider = 2131296922;
    public static int envSwitch = 2131296923;
    public static int etCommLibDownload = 2131296925;
    public static int etGameId = 2131296926;
    public static int etParamKey = 2131296927;
    public static int etParamValue = 2131296928;
    public static int et_authcode = 2131296929;
    public static int extraDataEditEntryLayout = 2131296940;
    public static int gameListTestEntryLayout = 2131296973;
    public static int ibClose = 2131297008;
    public static int ibMore = 2131297009;
    public static int ivGameIcon = 2131297258;
    public static int iv_ad_platform_arrow = 2131297259;
    public static int iv_api_test_arrow = 2131297260;
    public static int iv_auto_test_arrow = 2131297261;
    public static int iv_extra_data_arrow = 2131297269;
    public static int iv_login_logo = 2131297272;
    public static int iv_multi_language_arrow = 2131297275;
    public static int iv_upload_arrow = 2131297277;
    public static int languageTestEntryLayout = 2131297285;
    public static int loadingPb = 2131297309;
    public static int loginStatusSwitch = 2131297315;
    public static int main = 2131297322;
    public static int offlineTestEntryLayout = 2131297682;
    public static int opaque_view = 2131297693;
    public static int rvExtraParams = 2131297848;
    public static int rvGameList = 2131297849;
    public static int rvOfflineGameList = 2131297850;
    public static int scrollView = 2131297872;
    public static int testLayout = 2131298029;
    public static int textView = 2131298038;
    public static int topActionBar = 2131298089;
    public static int transparent_view = 2131298244;
    public static int tvAdPlatformShow = 2131298246;
    public static int tvAppVersion = 2131298247;
    public static int tvContent = 2131298248;
    public static int tvEmptyTip = 2131298249;
    public static int tvEnvIp = 2131298250;
    public static int tvEnvShow = 2131298251;
    public static int tvFeedback = 2131298252;
    public static int tvGameName = 2131298253;
    public static int tvIlinkId = 2131298254;
    public static int tvMultiLanguage = 2131298255;
    public static int tvSdkVersion = 2131298257;
    public static int tvTestEntry = 2131298259;
    public static int tvVersion = 2131298261;
    public static int tv_api_test = 2131298264;
    public static int tv_app_version = 2131298266;
    public static int tv_authcode_login = 2131298267;
    public static int tv_auto_test = 2131298268;
    public static int tv_sdk_version = 2131298283;
    public static int tv_upload_log = 2131298290;
    public static int uploadLogLayout = 2131298331;
    public static int versionLayout = 2131298343;
  }

  public static final class layout {

    private layout() {}

    public static int activity_admin = 2131492896;
    public static int activity_adn_load = 2131492897;
    public static int activity_demo = 2131492901;
    public static int activity_extra_data_edit = 2131492902;
    public static int activity_game = 2131492904;
    public static int activity_global_language = 2131492906;
    public static int activity_login = 2131492911;
    public static int activity_offline_test = 2131492912;
    public static int activity_overlay = 2131492913;
    public static int item_extra_param = 2131493215;
    public static int item_game = 2131493216;
    public static int item_spinner_text = 2131493222;
    public static int minigame_custom_topbar = 2131493336;
  }

  public static final class string {

    private string() {}

    public static int app_name = 2131886318;
    public static int title_activity_api_test = 2131887102;
  }

  public static final class style {

    private style() {}

    public static int Base_Owl = 2131951648;
    public static int Owl = 2131952033;
    public static int Owl_Blue = 2131952034;
    public static int Owl_Green = 2131952035;
    public static int Owl_Yellow = 2131952036;
    public static int ThemeOverlay_Owl_Blue = 2131952605;
    public static int ThemeOverlay_Owl_Blue_Dark = 2131952606;
    public static int Theme_MyApp = 2131952483;
  }

  public static final class styleable {

    private styleable() {}

    public static int[] CustomComponent = {2130903292, 2130903596, 2130903782};
    public static int CustomComponent_checked = 0;
    public static int CustomComponent_enabled = 1;
    public static int CustomComponent_iconName = 2;
    public static int[] MySwitchBtn = {2130904168, 2130904169, 2130904179, 2130904180, 2130904355};
    public static int MySwitchBtn_off_color = 0;
    public static int MySwitchBtn_off_text = 1;
    public static int MySwitchBtn_on_color = 2;
    public static int MySwitchBtn_on_text = 3;
    public static int MySwitchBtn_slide_color = 4;
  }
}
