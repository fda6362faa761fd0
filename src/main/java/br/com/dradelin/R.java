package br.com.dradelin;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static int main_enter = 2130772009;
        public static int splash_exit = 2130772017;
    }

    public static final class color {
        private color() {}
        public static int background = 2131034141;
        public static int bg_deep = 2131034146;
        public static int brand = 2131034147;
        public static int brand_dark = 2131034148;
        public static int card_bg = 2131034163;
        public static int card_stroke = 2131034164;
        public static int chart_grid = 2131034169;
        public static int chip_bg = 2131034170;
        public static int chip_bg_selector = 2131034171;
        public static int chip_stroke_selector = 2131034172;
        public static int chip_text_selector = 2131034173;
        public static int discount_bg = 2131034227;
        public static int glow_red = 2131034232;
        public static int gold = 2131034233;
        public static int ic_launcher_background = 2131034236;
        public static int line = 2131034237;
        public static int live_green = 2131034238;
        public static int nav_item_active = 2131034890;
        public static int nav_item_color = 2131034891;
        public static int nav_item_inactive = 2131034892;
        public static int on_brand = 2131034895;
        public static int on_surface = 2131034896;
        public static int rating_star = 2131034905;
        public static int save_green = 2131034908;
        public static int scrim_dark = 2131034909;
        public static int surface = 2131034914;
        public static int surface_2 = 2131034915;
        public static int text_muted = 2131034922;
        public static int text_primary = 2131034923;
        public static int white_alpha80 = 2131034926;
    }

    public static final class dimen {
        private dimen() {}
        public static int bottom_nav_height = 2131099730;
        public static int card_radius = 2131099733;
        public static int grid_spacing = 2131099799;
        public static int product_image_height = 2131100441;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_best_pill = 2131165305;
        public static int bg_best_price = 2131165306;
        public static int bg_changelog_box = 2131165307;
        public static int bg_circle_white = 2131165308;
        public static int bg_coupon_code = 2131165309;
        public static int bg_cta = 2131165310;
        public static int bg_discount = 2131165311;
        public static int bg_dot_green = 2131165312;
        public static int bg_dot_red = 2131165313;
        public static int bg_emoji_circle = 2131165314;
        public static int bg_fav_circle = 2131165315;
        public static int bg_glow = 2131165316;
        public static int bg_header = 2131165317;
        public static int bg_img_scrim = 2131165318;
        public static int bg_live_pill = 2131165319;
        public static int bg_live_pill_green = 2131165320;
        public static int bg_overlay = 2131165321;
        public static int bg_progress_track = 2131165322;
        public static int bg_row_min = 2131165323;
        public static int bg_row_today = 2131165324;
        public static int bg_search_pill = 2131165325;
        public static int bg_splash = 2131165326;
        public static int bg_splash_bar = 2131165327;
        public static int bg_splash_track = 2131165328;
        public static int bg_tile = 2131165329;
        public static int bg_tile_green = 2131165330;
        public static int bg_update_dialog = 2131165331;
        public static int bg_update_icon_circle = 2131165332;
        public static int bg_version_badge = 2131165333;
        public static int ic_account_circle = 2131165368;
        public static int ic_arrow_back = 2131165369;
        public static int ic_bell = 2131165371;
        public static int ic_chevron_down = 2131165378;
        public static int ic_coupon = 2131165381;
        public static int ic_favorite = 2131165382;
        public static int ic_home = 2131165383;
        public static int ic_notification = 2131165392;
        public static int ic_search = 2131165393;
        public static int ic_splash_logo = 2131165395;
        public static int ic_stat_sos = 2131165396;
        public static int ic_table = 2131165397;
        public static int ic_update_arrow = 2131165398;
        public static int logo_siren = 2131165399;
        public static int notif_siren = 2131165459;
    }

    public static final class id {
        private id() {}
        public static int accountFragment = 2131230768;
        public static int action_account_to_login = 2131230772;
        public static int action_account_to_signup = 2131230773;
        public static int action_to_productDetail = 2131230791;
        public static int alertSection = 2131230797;
        public static int appBarLayout = 2131230808;
        public static int bottomNav = 2131230823;
        public static int btnAlert = 2131230833;
        public static int btnAproveitarOferta = 2131230834;
        public static int btnFavorite = 2131230835;
        public static int btnHistoryTable = 2131230836;
        public static int btnLoadMore = 2131230837;
        public static int btnLogin = 2131230838;
        public static int btnLogout = 2131230839;
        public static int btnRemoveAlert = 2131230840;
        public static int btnShare = 2131230841;
        public static int btnSignup = 2131230842;
        public static int btnUse = 2131230843;
        public static int btnVerOferta = 2131230844;
        public static int btnVerTodos = 2131230845;
        public static int btn_update = 2131230846;
        public static int chartLiveDot = 2131230860;
        public static int chartSection = 2131230861;
        public static int chartView = 2131230862;
        public static int chipGroup = 2131230865;
        public static int chipScroll = 2131230866;
        public static int cuponsFragment = 2131230887;
        public static int descSection = 2131230900;
        public static int detailContent = 2131230906;
        public static int emptyState = 2131230933;
        public static int etConfirmPassword = 2131230938;
        public static int etEmail = 2131230939;
        public static int etName = 2131230940;
        public static int etPassword = 2131230941;
        public static int etSearch = 2131230942;
        public static int favoritesFragment = 2131230947;
        public static int flashLiveDot = 2131230958;
        public static int groupLoggedIn = 2131230971;
        public static int groupLoggedOut = 2131230972;
        public static int header = 2131230976;
        public static int historyRows = 2131230980;
        public static int historyTable = 2131230981;
        public static int homeFragment = 2131230984;
        public static int homeRoot = 2131230985;
        public static int inputLayout = 2131230999;
        public static int ivEmptyIcon = 2131231005;
        public static int ivHeaderLogo = 2131231006;
        public static int ivProduct = 2131231007;
        public static int ivTableChevron = 2131231008;
        public static int layout_changelog = 2131231013;
        public static int layout_progress = 2131231014;
        public static int liveDot = 2131231024;
        public static int livePill = 2131231025;
        public static int loginFragment = 2131231027;
        public static int navCard = 2131231089;
        public static int nav_graph = 2131231091;
        public static int nav_host_fragment = 2131231092;
        public static int oldPriceRow = 2131231113;
        public static int overlayContent = 2131231132;
        public static int overlayDot = 2131231133;
        public static int overlayRings = 2131231134;
        public static int overlayRoot = 2131231135;
        public static int overlayStatus = 2131231136;
        public static int overlayTicker = 2131231137;
        public static int priceTile = 2131231155;
        public static int productDetailFragment = 2131231156;
        public static int progressBar = 2131231157;
        public static int progressGroup = 2131231158;
        public static int progress_bar = 2131231159;
        public static int ratingRow = 2131231163;
        public static int relatedSection = 2131231166;
        public static int rvAlerts = 2131231176;
        public static int rvCoupons = 2131231177;
        public static int rvFavorites = 2131231178;
        public static int rvFlash = 2131231179;
        public static int rvProducts = 2131231180;
        public static int rvRelated = 2131231181;
        public static int rvResults = 2131231182;
        public static int searchBox = 2131231193;
        public static int searchFragment = 2131231194;
        public static int searchingBanner = 2131231205;
        public static int segContainer = 2131231206;
        public static int segIndicator = 2131231207;
        public static int signupFragment = 2131231217;
        public static int splashBar = 2131231231;
        public static int splashContent = 2131231232;
        public static int splashGlow = 2131231233;
        public static int splashLogo = 2131231234;
        public static int splashRings = 2131231235;
        public static int splashRoot = 2131231236;
        public static int splashTrack = 2131231237;
        public static int swipeRefresh = 2131231259;
        public static int tabAlerts = 2131231260;
        public static int tabFavorites = 2131231261;
        public static int toolbar = 2131231297;
        public static int tvAlertStatus = 2131231309;
        public static int tvBestPrice = 2131231310;
        public static int tvChartBadge = 2131231311;
        public static int tvChartCurrent = 2131231312;
        public static int tvChartMax = 2131231313;
        public static int tvChartMin = 2131231314;
        public static int tvChartMinDate = 2131231315;
        public static int tvChartTrend = 2131231316;
        public static int tvChartUpdated = 2131231317;
        public static int tvDescription = 2131231318;
        public static int tvDiscount = 2131231319;
        public static int tvEmpty = 2131231320;
        public static int tvEmptyTitle = 2131231321;
        public static int tvFlashClock = 2131231322;
        public static int tvGreeting = 2131231323;
        public static int tvHistoryTableLabel = 2131231324;
        public static int tvLiveClock = 2131231325;
        public static int tvLoadMore = 2131231326;
        public static int tvMin = 2131231327;
        public static int tvOfferName = 2131231328;
        public static int tvOverlayEmoji = 2131231329;
        public static int tvOverlaySubtitle = 2131231330;
        public static int tvOverlayTitle = 2131231331;
        public static int tvPrice = 2131231332;
        public static int tvPriceOld = 2131231333;
        public static int tvRating = 2131231334;
        public static int tvSales = 2131231335;
        public static int tvSavings = 2131231336;
        public static int tvSearchingLabel = 2131231337;
        public static int tvShopName = 2131231338;
        public static int tvSplashFooter = 2131231339;
        public static int tvSplashName = 2131231340;
        public static int tvSplashTagline = 2131231341;
        public static int tvStatus = 2131231342;
        public static int tvSubtitle = 2131231343;
        public static int tvTitle = 2131231344;
        public static int tvUserName = 2131231345;
        public static int tv_cancel = 2131231346;
        public static int tv_changelog = 2131231347;
        public static int tv_changelog_label = 2131231348;
        public static int tv_download_status = 2131231349;
        public static int tv_no_changelog = 2131231350;
        public static int tv_percent = 2131231351;
        public static int tv_version_badge = 2131231352;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
        public static int dialog_app_update = 2131427376;
        public static int dialog_name_input = 2131427377;
        public static int fragment_account = 2131427378;
        public static int fragment_coupons = 2131427379;
        public static int fragment_favorites = 2131427380;
        public static int fragment_home = 2131427381;
        public static int fragment_login = 2131427382;
        public static int fragment_product_detail = 2131427383;
        public static int fragment_search = 2131427384;
        public static int fragment_signup = 2131427385;
        public static int item_alert = 2131427388;
        public static int item_coupon = 2131427389;
        public static int item_flash_deal = 2131427390;
        public static int item_flash_section = 2131427391;
        public static int item_load_more = 2131427392;
        public static int item_product = 2131427393;
        public static int item_related = 2131427394;
        public static int overlay_category = 2131427452;
    }

    public static final class menu {
        private menu() {}
        public static int bottom_nav_menu = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class navigation {
        private navigation() {}
        public static int nav_graph = 2131689472;
    }

    public static final class raw {
        private raw() {}
        public static int sos_preco = 2131820545;
    }

    public static final class string {
        private string() {}
        public static int adicionado_favoritos = 2131886107;
        public static int alerta_ativado = 2131886108;
        public static int alerta_ativado_nome = 2131886109;
        public static int alerta_ativo = 2131886110;
        public static int alerta_descricao = 2131886111;
        public static int alerta_preco = 2131886112;
        public static int alerta_removido = 2131886113;
        public static int alerta_salvo = 2131886114;
        public static int alerta_status_ativo = 2131886115;
        public static int alerta_status_inativo = 2131886116;
        public static int all_categories = 2131886117;
        public static int all_offers = 2131886118;
        public static int app_name = 2131886120;
        public static int app_subtitle = 2131886121;
        public static int aproveitar_oferta = 2131886123;
        public static int ativar_alerta = 2131886124;
        public static int carregando_mais = 2131886138;
        public static int carregar_mais = 2131886139;
        public static int channel_daily_deals = 2131886140;
        public static int channel_daily_deals_desc = 2131886141;
        public static int channel_price_drops = 2131886142;
        public static int channel_price_drops_desc = 2131886143;
        public static int codigo_copiado = 2131886148;
        public static int confirm_password_hint = 2131886167;
        public static int continuar = 2131886168;
        public static int copiar_codigo = 2131886169;
        public static int cupons_title = 2131886171;
        public static int desfavoritar = 2131886172;
        public static int email_hint = 2131886174;
        public static int error_fill_all_fields = 2131886176;
        public static int error_generic = 2131886177;
        public static int error_passwords_mismatch = 2131886179;
        public static int favoritar = 2131886186;
        public static int flash_deals = 2131886188;
        public static int gcm_defaultSenderId = 2131886189;
        public static int google_api_key = 2131886190;
        public static int google_app_id = 2131886191;
        public static int google_crash_reporting_api_key = 2131886192;
        public static int google_storage_bucket = 2131886193;
        public static int hello_user = 2131886194;
        public static int historico_preco = 2131886196;
        public static int inserir_preco = 2131886198;
        public static int loading = 2131886200;
        public static int login = 2131886201;
        public static int login_prompt = 2131886202;
        public static int logout = 2131886203;
        public static int maior_preco_label = 2131886220;
        public static int menor_preco = 2131886243;
        public static int menor_preco_30_dias = 2131886244;
        public static int menor_preco_badge = 2131886245;
        public static int name_hint = 2131886308;
        public static int nav_account = 2131886309;
        public static int nav_coupons = 2131886312;
        public static int nav_favorites = 2131886313;
        public static int nav_home = 2131886314;
        public static int nav_search = 2131886315;
        public static int no_coupons = 2131886316;
        public static int no_favorites = 2131886317;
        public static int no_products = 2131886318;
        public static int no_results = 2131886319;
        public static int nome_hint = 2131886320;
        public static int nome_para_notificacoes = 2131886321;
        public static int notification_channel_deals = 2131886322;
        public static int notification_channel_price_drops = 2131886323;
        public static int password_hint = 2131886324;
        public static int preco_atual_label = 2131886330;
        public static int procurando_categoria = 2131886331;
        public static int procurando_categoria_anon = 2131886332;
        public static int procurando_cupons = 2131886333;
        public static int procurando_cupons_anon = 2131886334;
        public static int product_detail = 2131886335;
        public static int produtos_relacionados = 2131886336;
        public static int project_id = 2131886337;
        public static int qual_seu_nome = 2131886338;
        public static int remover_alerta = 2131886339;
        public static int removido_favoritos = 2131886340;
        public static int search_hint = 2131886341;
        public static int search_products_hint = 2131886343;
        public static int share = 2131886347;
        public static int signup = 2131886350;
        public static int sobre_produto = 2131886351;
        public static int usar_na_shopee = 2131886353;
        public static int ver_cupons_shopee = 2131886354;
        public static int ver_oferta = 2131886355;
        public static int ver_todas_ofertas = 2131886356;
    }

    public static final class style {
        private style() {}
        public static int ShapeAppearance_DradeLin_Pill = 2131952000;
        public static int TextAppearance_DradeLin_NavLabel = 2131952137;
        public static int Theme_DradeLin = 2131952243;
        public static int Theme_DradeLin_Splash = 2131952244;
        public static int UpdateDialogShape = 2131952359;
        public static int UpdateDialogTheme = 2131952360;
        public static int Widget_DradeLin_Chip = 2131952737;
        public static int Widget_DradeLin_NavIndicator = 2131952738;
        public static int Widget_DradeLin_TextHero = 2131952739;
        public static int Widget_DradeLin_Toolbar = 2131952740;
        public static int Widget_DradeLin_Toolbar_Dark = 2131952741;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2132082688;
        public static int network_security_config = 2132082690;
    }
}
