package com.tencent.wxa.extendpay;

public final class R {
	private R() {
	}

	public static final class color {
		public static int unipay_abort_channel_bg_color = 2131035740;
		public static int unipay_abort_link_color = 2131035741;
		/** 海外版主背景色 */
		public static int unipay_abroad_container_bg = 2131035742;
		/** 海外版深色背景色 */
		public static int unipay_abroad_dark_bg = 2131035743;
		/** 海外版一级强调色 */
		public static int unipay_abroad_em1 = 2131035744;
		/** 海外版二级强调色 */
		public static int unipay_abroad_em2 = 2131035745;
		/** 海外版线条色 */
		public static int unipay_abroad_thin1 = 2131035746;
		/** 海外版线条色 */
		public static int unipay_abroad_thin2 = 2131035747;
		public static int unipay_abroad_trans = 2131035748;
		/** 海外版透明 */
		public static int unipay_abroad_transparent = 2131035749;
		/** 海外版按钮色 */
		public static int unipay_btn_color = 2131035750;
		/** 海外版按钮色（高亮） */
		public static int unipay_btn_high1_color = 2131035751;
		/** 海外版国家列表颜色 */
		public static int unipay_country_list_color = 2131035752;

		private color() {
		}
	}

	public static final class dimen {
		public static int unipay_abroad_horizontal_padding = 2131101096;
		public static int unipay_abroad_hori_simplegrid_space = 2131101095;
		public static int unipay_abroad_item_space = 2131101097;
		public static int unipay_abroad_size1 = 2131101098;
		public static int unipay_activity_horizontal_margin = 2131101099;
		public static int unipay_activity_vertical_margin = 2131101100;

		private dimen() {
		}
	}

	public static final class drawable {
		public static int unipay_abroad_drawable_btn = 2131166389;
		public static int unipay_abroad_drawable_embtn = 2131166390;
		public static int unipay_abroad_drawable_embtn1 = 2131166391;
		public static int unipay_abroad_drawable_embtn2 = 2131166392;
		public static int unipay_abroad_drawable_loading = 2131166393;
		public static int unipay_abroad_drawable_net_refresh_50dp = 2131166394;
		public static int unipay_abroad_drawable_thinbtn = 2131166395;
		public static int unipay_abroad_drawable_topbg = 2131166396;
		public static int unipay_abroad_embtn = 2131166397;
		public static int unipay_abroad_embtn_h = 2131166398;
		public static int unipay_abroad_iconback = 2131166399;
		public static int unipay_abroad_iconclose = 2131166400;
		public static int unipay_abroad_iconloading = 2131166401;
		public static int unipay_abroad_iconsuc = 2131166402;
		public static int unipay_abroad_iconwarn = 2131166403;
		public static int unipay_abroad_pic_embtnbg = 2131166404;
		public static int unipay_abroad_pic_embtnbg_high = 2131166405;
		public static int unipay_abroad_pic_thinbtnbg = 2131166406;
		public static int unipay_abroad_pic_thinbtnbg_high = 2131166407;
		public static int unipay_abroad_tipsbg = 2131166408;
		public static int unipay_abroad_toastbg = 2131166409;

		private drawable() {
		}
	}

	public static final class id {
		public static int progressBar = 2131297781;
		public static int unipay_dialog_clear = 2131298296;
		public static int unipay_dialog_content = 2131298297;
		public static int unipay_dialog_message_content = 2131298298;
		public static int unipay_dialog_sure = 2131298299;
		public static int unipay_head_release = 2131298300;
		public static int unipay_head_release_image = 2131298301;
		public static int unipay_head_release_title = 2131298302;
		public static int unipay_head_test = 2131298303;
		public static int unipay_head_test_subTitle = 2131298304;
		public static int unipay_head_test_title = 2131298305;
		public static int unipay_id_DialogCancel = 2131298306;
		public static int unipay_id_DialogEnsure = 2131298307;
		public static int unipay_id_DialogLayout = 2131298308;
		public static int unipay_id_DialogMessage = 2131298309;
		public static int unipay_id_DialogNeutral = 2131298310;
		public static int unipay_id_DialogTittle = 2131298311;
		public static int unipay_id_LoadingTxt = 2131298312;
		public static int unipay_id_apToastImg = 2131298313;
		public static int unipay_id_apToastText = 2131298314;
		public static int unipay_id_changeq = 2131298315;
		public static int unipay_id_close = 2131298316;
		public static int unipay_id_h5_close = 2131298317;
		public static int unipay_id_h5_err_content = 2131298318;
		public static int unipay_id_h5_err_refresh = 2131298319;
		public static int unipay_id_h5_refresh_layout = 2131298320;
		public static int unipay_id_h5_title = 2131298321;
		public static int unipay_id_h5_webview_container = 2131298322;
		public static int unipay_id_name = 2131298323;
		public static int unipay_id_succnum = 2131298324;
		public static int unipay_progress = 2131298325;
		public static int unipay_webview_container = 2131298326;

		private id() {
		}
	}

	public static final class layout {
		/** 海外版自定义弹窗布局 */
		public static int unipay_abroad_layout_custom_dialog = 2131493541;
		/** 海外版H5支付页 */
		public static int unipay_abroad_layout_h5 = 2131493542;
		public static int unipay_abroad_layout_mdialog = 2131493543;
		/** 海外版webviewActivity布局 */
		public static int unipay_abroad_layout_web = 2131493544;
		/** 海外版加载动画 */
		public static int unipay_abroad_loadding = 2131493545;
		/** 海外版支付失败 */
		public static int unipay_abroad_tips_fail = 2131493546;
		/** 海外版支付成功 */
		public static int unipay_abroad_tips_suc = 2131493547;
		/** 海外版自定义Toast */
		public static int unipay_abroad_toast_custom = 2131493548;

		private layout() {
		}
	}

	public static final class string {
		public static int Ike = 2131886081;
		public static int ankee = 2131886129;
		public static int ce = 2131886524;
		public static int elta = 2131886597;
		public static int harlie = 2131886639;
		public static int ierra = 2131886650;
		public static int ike = 2131886651;
		public static int ima = 2131886652;
		public static int lpha = 2131886686;
		public static int niform = 2131886969;
		public static int olf = 2131886984;
		public static int ot = 2131886986;
		public static int ravo = 2131887036;
		public static int scar = 2131887051;
		/** 成功 */
		public static int unipay_abroad_iconsuc = 2131887256;
		/** 失败 */
		public static int unipay_abroad_iconwarn = 2131887257;
		/** 支付失败 */
		public static int unipay_abroad_warnpic = 2131887258;
		/** 购买 */
		public static int unipay_buy = 2131887259;
		/** 取消 */
		public static int unipay_cancel = 2131887260;
		public static int unipay_clear = 2131887261;
		public static int unipay_clear_hind = 2131887262;
		public static int unipay_country_AC = 2131887263;
		/** 安道尔共和国 */
		public static int unipay_country_AD = 2131887264;
		/** 阿拉伯联合酋长国 */
		public static int unipay_country_AE = 2131887265;
		/** 阿富汗 */
		public static int unipay_country_AF = 2131887266;
		/** 安提瓜和巴布达 */
		public static int unipay_country_AG = 2131887267;
		/** 安圭拉 */
		public static int unipay_country_AI = 2131887268;
		/** 阿尔巴尼亚 */
		public static int unipay_country_AL = 2131887269;
		/** 阿美尼亚 */
		public static int unipay_country_AM = 2131887270;
		/** 荷兰的安的列斯 */
		public static int unipay_country_AN = 2131887271;
		/** 安哥拉 */
		public static int unipay_country_AO = 2131887272;
		/** 阿根廷 */
		public static int unipay_country_AR = 2131887273;
		/** 奥地利 */
		public static int unipay_country_AT = 2131887274;
		/** 澳大利亚 */
		public static int unipay_country_AU = 2131887275;
		/** 阿塞拜疆 */
		public static int unipay_country_AZ = 2131887276;
		/** 波斯尼亚和黑塞哥维那 */
		public static int unipay_country_BA = 2131887277;
		/** 巴巴多斯 */
		public static int unipay_country_BB = 2131887278;
		/** 孟加拉国 */
		public static int unipay_country_BD = 2131887279;
		/** 比利时 */
		public static int unipay_country_BE = 2131887280;
		/** 布基纳法索 */
		public static int unipay_country_BF = 2131887281;
		/** 保加利亚 */
		public static int unipay_country_BG = 2131887282;
		/** 巴林岛 */
		public static int unipay_country_BH = 2131887283;
		/** 布隆迪 */
		public static int unipay_country_BI = 2131887284;
		/** 贝宁 */
		public static int unipay_country_BJ = 2131887285;
		/** 百慕大 */
		public static int unipay_country_BM = 2131887286;
		/** 文莱 */
		public static int unipay_country_BN = 2131887287;
		/** 玻利维亚 */
		public static int unipay_country_BO = 2131887288;
		/** 巴西 */
		public static int unipay_country_BR = 2131887289;
		/** 巴哈马 */
		public static int unipay_country_BS = 2131887290;
		/** 不丹 */
		public static int unipay_country_BT = 2131887291;
		/** 波扎那 */
		public static int unipay_country_BW = 2131887292;
		/** 白俄罗斯 */
		public static int unipay_country_BY = 2131887293;
		/** 伯利兹 */
		public static int unipay_country_BZ = 2131887294;
		/** 加拿大 */
		public static int unipay_country_CA = 2131887295;
		/** 中非帝国 */
		public static int unipay_country_CF = 2131887296;
		public static int unipay_country_CG = 2131887297;
		/** 瑞士 */
		public static int unipay_country_CH = 2131887298;
		/** 象牙海岸 */
		public static int unipay_country_CI = 2131887299;
		/** 库克群岛 */
		public static int unipay_country_CK = 2131887300;
		/** 智利 */
		public static int unipay_country_CL = 2131887301;
		/** 喀麦隆 */
		public static int unipay_country_CM = 2131887302;
		/** 中国 */
		public static int unipay_country_CN = 2131887303;
		/** 哥伦比亚 */
		public static int unipay_country_CO = 2131887304;
		/** 哥斯达黎加 */
		public static int unipay_country_CR = 2131887305;
		/** 古巴 */
		public static int unipay_country_CU = 2131887306;
		/** 佛得角 */
		public static int unipay_country_CV = 2131887307;
		/** 塞浦路斯 */
		public static int unipay_country_CY = 2131887308;
		/** 捷克 */
		public static int unipay_country_CZ = 2131887309;
		/** 德国 */
		public static int unipay_country_DE = 2131887310;
		public static int unipay_country_DJ = 2131887311;
		/** 丹麦 */
		public static int unipay_country_DK = 2131887312;
		/** 多米尼加 */
		public static int unipay_country_DM = 2131887313;
		/** 多米尼加共和国。 */
		public static int unipay_country_DO = 2131887314;
		/** 阿尔及利亚 */
		public static int unipay_country_DZ = 2131887315;
		/** 厄瓜多尔 */
		public static int unipay_country_EC = 2131887316;
		/** 爱沙尼亚 */
		public static int unipay_country_EE = 2131887317;
		/** 埃及 */
		public static int unipay_country_EG = 2131887318;
		/** 厄立特里亚 */
		public static int unipay_country_ER = 2131887319;
		/** 西班牙 */
		public static int unipay_country_ES = 2131887320;
		/** 埃塞俄比亚 */
		public static int unipay_country_ET = 2131887321;
		/** 芬兰 */
		public static int unipay_country_FI = 2131887322;
		/** 裴济 */
		public static int unipay_country_FJ = 2131887323;
		/** 密克罗尼西亚联邦 */
		public static int unipay_country_FM = 2131887324;
		/** 法国 */
		public static int unipay_country_FR = 2131887325;
		/** 加蓬 */
		public static int unipay_country_GA = 2131887326;
		/** 英国 */
		public static int unipay_country_GB = 2131887327;
		/** 格林那达 */
		public static int unipay_country_GD = 2131887328;
		/** 格鲁吉亚 */
		public static int unipay_country_GE = 2131887329;
		/** 法属圭亚那 */
		public static int unipay_country_GF = 2131887330;
		/** 加纳 */
		public static int unipay_country_GH = 2131887331;
		/** 直布罗陀 */
		public static int unipay_country_GI = 2131887332;
		/** 冈比亚 */
		public static int unipay_country_GM = 2131887333;
		/** 几内亚 */
		public static int unipay_country_GN = 2131887334;
		/** 赤道几内亚 */
		public static int unipay_country_GQ = 2131887335;
		/** 希腊 */
		public static int unipay_country_GR = 2131887336;
		/** 危地马拉 */
		public static int unipay_country_GT = 2131887337;
		/** 关岛 */
		public static int unipay_country_GU = 2131887338;
		/** 几内亚比绍 */
		public static int unipay_country_GW = 2131887339;
		public static int unipay_country_GY = 2131887340;
		/** 洪都拉斯 */
		public static int unipay_country_HN = 2131887341;
		/** 克罗地亚 */
		public static int unipay_country_HR = 2131887342;
		/** 海地 */
		public static int unipay_country_HT = 2131887343;
		/** 匈牙利 */
		public static int unipay_country_HU = 2131887344;
		/** 印尼 */
		public static int unipay_country_ID = 2131887345;
		/** 爱尔兰 */
		public static int unipay_country_IE = 2131887346;
		/** 以色列 */
		public static int unipay_country_IL = 2131887347;
		/** 印度 */
		public static int unipay_country_IN = 2131887348;
		/** 伊拉克 */
		public static int unipay_country_IQ = 2131887349;
		/** 伊朗 */
		public static int unipay_country_IR = 2131887350;
		/** 冰岛 */
		public static int unipay_country_IS = 2131887351;
		/** 意大利 */
		public static int unipay_country_IT = 2131887352;
		/** 牙买加 */
		public static int unipay_country_JM = 2131887353;
		/** 约旦 */
		public static int unipay_country_JO = 2131887354;
		/** 日本 */
		public static int unipay_country_JP = 2131887355;
		/** 肯尼亚 */
		public static int unipay_country_KE = 2131887356;
		/** 吉尔吉斯坦共和国，吉尔吉斯 */
		public static int unipay_country_KG = 2131887357;
		/** 柬埔寨 */
		public static int unipay_country_KH = 2131887358;
		/** 基尔巴斯 */
		public static int unipay_country_KI = 2131887359;
		/** 科摩罗 */
		public static int unipay_country_KM = 2131887360;
		public static int unipay_country_KP = 2131887361;
		/** 韩国 */
		public static int unipay_country_KR = 2131887362;
		public static int unipay_country_KT = 2131887363;
		/** 科威特 */
		public static int unipay_country_KW = 2131887364;
		/** 开曼群岛 */
		public static int unipay_country_KY = 2131887365;
		/** 哈萨克斯坦 */
		public static int unipay_country_KZ = 2131887366;
		/** 老挝民主共和国 */
		public static int unipay_country_LA = 2131887367;
		/** 黎巴嫩 */
		public static int unipay_country_LB = 2131887368;
		/** 圣卢西亚 */
		public static int unipay_country_LC = 2131887369;
		/** 列支敦士登 */
		public static int unipay_country_LI = 2131887370;
		/** 斯里兰卡 */
		public static int unipay_country_LK = 2131887371;
		/** 利比里亚 */
		public static int unipay_country_LR = 2131887372;
		/** 莱索托 */
		public static int unipay_country_LS = 2131887373;
		/** 立陶宛 */
		public static int unipay_country_LT = 2131887374;
		/** 卢森堡 */
		public static int unipay_country_LU = 2131887375;
		/** 拉脱维亚 */
		public static int unipay_country_LV = 2131887376;
		public static int unipay_country_LY = 2131887377;
		/** 摩洛哥 */
		public static int unipay_country_MA = 2131887378;
		/** 摩纳哥 */
		public static int unipay_country_MC = 2131887379;
		/** 摩尔多瓦 */
		public static int unipay_country_MD = 2131887380;
		/** 马达加斯加 */
		public static int unipay_country_MG = 2131887381;
		/** 马绍尔群岛 */
		public static int unipay_country_MH = 2131887382;
		/** 马其顿 */
		public static int unipay_country_MK = 2131887383;
		/** 马里 */
		public static int unipay_country_ML = 2131887384;
		/** 缅甸 */
		public static int unipay_country_MM = 2131887385;
		/** 蒙古 */
		public static int unipay_country_MN = 2131887386;
		public static int unipay_country_MP = 2131887387;
		public static int unipay_country_MQ = 2131887388;
		/** 毛里塔尼亚 */
		public static int unipay_country_MR = 2131887389;
		/** 蒙塞拉特岛 */
		public static int unipay_country_MS = 2131887390;
		/** 马耳他 */
		public static int unipay_country_MT = 2131887391;
		public static int unipay_country_MU = 2131887392;
		public static int unipay_country_MV = 2131887393;
		/** 马拉维 */
		public static int unipay_country_MW = 2131887394;
		/** 墨西哥 */
		public static int unipay_country_MX = 2131887395;
		/** 马来西亚 */
		public static int unipay_country_MY = 2131887396;
		/** 莫桑比克 */
		public static int unipay_country_MZ = 2131887397;
		/** 纳米比亚 */
		public static int unipay_country_NA = 2131887398;
		public static int unipay_country_NE = 2131887399;
		/** 尼日利亚 */
		public static int unipay_country_NG = 2131887400;
		/** 尼加拉瓜 */
		public static int unipay_country_NI = 2131887401;
		/** 荷兰 */
		public static int unipay_country_NL = 2131887402;
		/** 挪威 */
		public static int unipay_country_NO = 2131887403;
		/** 尼泊尔 */
		public static int unipay_country_NP = 2131887404;
		public static int unipay_country_NR = 2131887405;
		/** 新西兰 */
		public static int unipay_country_NZ = 2131887406;
		public static int unipay_country_OM = 2131887407;
		/** 巴拿马 */
		public static int unipay_country_PA = 2131887408;
		/** 秘鲁 */
		public static int unipay_country_PE = 2131887409;
		/** 法属波利尼西亚 */
		public static int unipay_country_PF = 2131887410;
		/** 巴布亚 */
		public static int unipay_country_PG = 2131887411;
		/** 菲律宾 */
		public static int unipay_country_PH = 2131887412;
		/** 巴基斯坦 */
		public static int unipay_country_PK = 2131887413;
		/** 波兰 */
		public static int unipay_country_PL = 2131887414;
		/** 波多黎各 */
		public static int unipay_country_PR = 2131887415;
		/** 巴勒斯坦 */
		public static int unipay_country_PS = 2131887416;
		/** 葡萄牙 */
		public static int unipay_country_PT = 2131887417;
		/** 帕劳 */
		public static int unipay_country_PW = 2131887418;
		/** 巴拉圭 */
		public static int unipay_country_PY = 2131887419;
		/** 卡塔尔 */
		public static int unipay_country_QA = 2131887420;
		/** 留尼旺 */
		public static int unipay_country_RE = 2131887421;
		/** 罗马尼亚 */
		public static int unipay_country_RO = 2131887422;
		/** 俄罗斯 */
		public static int unipay_country_RU = 2131887423;
		/** 卢旺达 */
		public static int unipay_country_RW = 2131887424;
		/** 沙特阿拉伯 */
		public static int unipay_country_SA = 2131887425;
		/** 所罗门群岛 */
		public static int unipay_country_SB = 2131887426;
		/** 塞舌尔 */
		public static int unipay_country_SC = 2131887427;
		public static int unipay_country_SD = 2131887428;
		/** 瑞典 */
		public static int unipay_country_SE = 2131887429;
		/** 新加坡 */
		public static int unipay_country_SG = 2131887430;
		/** 斯洛文尼亚 */
		public static int unipay_country_SI = 2131887431;
		/** 斯洛伐克 */
		public static int unipay_country_SK = 2131887432;
		/** 塞拉利昂 */
		public static int unipay_country_SL = 2131887433;
		/** 圣马力诺 */
		public static int unipay_country_SM = 2131887434;
		/** 塞内加尔 */
		public static int unipay_country_SN = 2131887435;
		/** 索马里 */
		public static int unipay_country_SO = 2131887436;
		public static int unipay_country_SR = 2131887437;
		/** 圣多美和普林西比岛 */
		public static int unipay_country_ST = 2131887438;
		/** 萨尔瓦多 */
		public static int unipay_country_SV = 2131887439;
		/** 叙利亚 */
		public static int unipay_country_SY = 2131887440;
		/** 斯威士兰 */
		public static int unipay_country_SZ = 2131887441;
		/** 乍得 */
		public static int unipay_country_TD = 2131887442;
		/** 多哥 */
		public static int unipay_country_TG = 2131887443;
		/** 泰国 */
		public static int unipay_country_TH = 2131887444;
		/** 塔吉克斯坦 */
		public static int unipay_country_TJ = 2131887445;
		/** 土库曼斯坦 */
		public static int unipay_country_TM = 2131887446;
		/** 突尼斯 */
		public static int unipay_country_TN = 2131887447;
		/** 汤加 */
		public static int unipay_country_TO = 2131887448;
		public static int unipay_country_TR = 2131887449;
		/** 特立尼达 */
		public static int unipay_country_TT = 2131887450;
		public static int unipay_country_TV = 2131887451;
		/** 坦桑尼亚 */
		public static int unipay_country_TZ = 2131887452;
		/** 乌克兰 */
		public static int unipay_country_UA = 2131887453;
		/** 乌干达 */
		public static int unipay_country_UG = 2131887454;
		/** 美国 */
		public static int unipay_country_US = 2131887455;
		/** 乌拉圭 */
		public static int unipay_country_UY = 2131887456;
		/** 乌兹别克斯坦 */
		public static int unipay_country_UZ = 2131887457;
		/** Vatican City State */
		public static int unipay_country_VA = 2131887458;
		/** 文森特和格林纳丁斯 */
		public static int unipay_country_VC = 2131887459;
		/** 委内瑞拉 */
		public static int unipay_country_VE = 2131887460;
		/** 越南 */
		public static int unipay_country_VN = 2131887461;
		/** 瓦努阿图 */
		public static int unipay_country_VU = 2131887462;
		public static int unipay_country_WS = 2131887463;
		/** 也门 */
		public static int unipay_country_YE = 2131887464;
		/** 南斯拉夫 */
		public static int unipay_country_YU = 2131887465;
		/** 南非 */
		public static int unipay_country_ZA = 2131887466;
		/** 赞比亚 */
		public static int unipay_country_ZM = 2131887467;
		/** 扎伊尔 */
		public static int unipay_country_ZR = 2131887468;
		public static int unipay_country_ZW = 2131887469;
		public static int unipay_dlg_tip = 2131887470;
		/** 异常错误 */
		public static int unipay_error = 2131887471;
		/** 数据网络未连接 */
		public static int unipay_error_network_not_connected = 2131887472;
		/** 应用未安装 */
		public static int unipay_error_not_installed = 2131887473;
		/** 订阅商品用户不一致 */
		public static int unipay_error_sub_owned_diffuser = 2131887474;
		/** 订阅重复购买商品 */
		public static int unipay_error_sub_owned_sameuser = 2131887475;
		/** 没有升级订阅商品购买记录 */
		public static int unipay_error_sub_upgrade_purchase_null = 2131887476;
		/** 购买失败 */
		public static int unipay_gw_pay_error_account = 2131887477;
		/** 购买出错 */
		public static int unipay_gw_pay_error_device = 2131887478;
		/** 购买失败 */
		public static int unipay_gw_pay_error_item_owned = 2131887479;
		/** 空数据 */
		public static int unipay_gw_pay_error_null_data = 2131887480;
		/** 提示标题 */
		public static int unipay_hints = 2131887481;
		public static int unipay_jlz_query_productinfo_error = 2131887482;
		/** 密钥过期 */
		public static int unipay_key_time_error = 2131887483;
		/** 网络异常 */
		public static int unipay_network_error_1 = 2131887484;
		public static int unipay_network_error_2 = 2131887485;
		public static int unipay_network_error_3 = 2131887486;
		public static int unipay_network_error_4 = 2131887487;
		public static int unipay_network_error_5 = 2131887488;
		public static int unipay_no_charge_hints = 2131887489;
		/** 无SIM卡 */
		public static int unipay_no_sim = 2131887490;
		public static int unipay_order_release_tip = 2131887491;
		/** 沙盒环境提示 */
		public static int unipay_order_sanbox_tip = 2131887492;
		public static int unipay_pay_busy = 2131887493;
		/** 购买 */
		public static int unipay_pay_buy = 2131887494;
		/** 出错 */
		public static int unipay_pay_error_tip = 2131887495;
		public static int unipay_pay_fortumo_tip = 2131887496;
		/** 没有商品 */
		public static int unipay_pay_no_goods = 2131887497;
		public static int unipay_pay_send_explain = 2131887498;
		public static int unipay_pay_send_once = 2131887499;
		/** 未知错误 */
		public static int unipay_pay_unkwon = 2131887500;
		public static int unipay_payment_successful = 2131887501;
		/** 确定 */
		public static int unipay_sure = 2131887502;
		/** 设置提示内容 */
		public static int unipay_tip_setting = 2131887503;
		/** 稍后重试 */
		public static int unipay_try_again = 2131887504;
		public static int unipay_waiting = 2131887505;

		private string() {
		}
	}

	public static final class style {
		public static int AppBaseTheme = 2131951628;
		public static int unipay_CustomProgressDialog = 2131953113;
		/** 海外版按钮 */
		public static int unipay_abroad_btn = 2131953114;
		public static int unipay_abroad_btn_cancel_style = 2131953115;
		/** 海外版确认按钮样式 */
		public static int unipay_abroad_btn_ok_style = 2131953116;
		/** 海外版按钮区域容器 */
		public static int unipay_abroad_btn_wrap = 2131953117;
		/** 海外版embtn */
		public static int unipay_abroad_embtn = 2131953118;
		/** 海外版填充容器 */
		public static int unipay_abroad_fill = 2131953119;
		/** 海外版填充背景色容器 */
		public static int unipay_abroad_fill_bg = 2131953120;
		/** 海外版基础1级标题 */
		public static int unipay_abroad_h1 = 2131953121;
		/** 海外版基础头部 */
		public static int unipay_abroad_head = 2131953122;
		/** 海外版线性容器 */
		public static int unipay_abroad_linear = 2131953123;
		/** 海外版垂直线性容器 */
		public static int unipay_abroad_linear_ver = 2131953124;
		/** 【付款】海外版结果弹窗文字样式 */
		public static int unipay_abroad_result_txt = 2131953125;
		/** 【付款】海外版结果弹窗辅助文字样式 */
		public static int unipay_abroad_result_txt_sub = 2131953126;
		/** 【付款】海外版结果弹窗辅助文字强调样式 */
		public static int unipay_abroad_result_txt_sub_em = 2131953127;
		/** 海外版文字样式 */
		public static int unipay_abroad_text = 2131953128;
		/** 海外版文字强调 */
		public static int unipay_abroad_text_em = 2131953129;
		public static int unipay_abroad_text_em2 = 2131953130;
		/** 海外版文字 */
		public static int unipay_abroad_text_middle = 2131953131;
		/** 海外版topicCn */
		public static int unipay_abroad_topiccn = 2131953132;
		/** 海外版容器样式 */
		public static int unipay_abroad_wrap = 2131953133;
		/** 海外版支付失败 */
		public static int unipay_abroad_wrap_iconfail = 2131953134;
		/** 海外版支付成功 */
		public static int unipay_abroad_wrap_iconsuc = 2131953135;
		public static int unipay_btn = 2131953136;
		public static int unipay_btn_thinbtn = 2131953137;
		/** 海外版自定义Dialog样式 */
		public static int unipay_customDialog = 2131953138;
		public static int unipay_dialog = 2131953139;
		public static int unipay_dialog_land = 2131953140;
		/** 弹窗布局 */
		public static int unipay_dialog_linearLayout = 2131953141;
		/** 海外版警告图标 */
		public static int unipay_iconwarn = 2131953142;
		/** 海外版弹窗文字样式 */
		public static int unipay_tiptitle = 2131953143;
		/** 海外版辅助弹窗文字样式 */
		public static int unipay_tiptitle_sub = 2131953144;
		public static int unipay_toast = 2131953145;

		private style() {
		}
	}
}
