package org.jallavex.dynamic;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int current_slide_in = 2130771992;
        public static int current_slide_out = 2130771993;
        public static int dialog_in = 2130771998;
        public static int dialog_out = 2130771999;
        public static int fade_in = 2130772000;
        public static int fade_out = 2130772001;
        public static int slide_in = 2130772022;
        public static int slide_out = 2130772023;
    }

    public static final class array {
        private array() {
        }

        public static int pageIds = 2130903040;
    }

    public static final class attr {
        private attr() {
        }

        public static int ratio = 2130969542;
        public static int required = 2130969553;
    }

    public static final class color {
        private color() {
        }

        public static int blue_500 = 2131099682;
        public static int blue_700 = 2131099683;
        public static int blue_800 = 2131099684;
        public static int blue_900 = 2131099685;
        public static int blue_gray_500 = 2131099686;
        public static int blue_gray_600 = 2131099687;
        public static int blue_gray_800 = 2131099688;
        public static int gray_100 = 2131099760;
        public static int gray_200 = 2131099761;
        public static int gray_300 = 2131099762;
        public static int gray_400 = 2131099763;
        public static int gray_50 = 2131099764;
        public static int gray_500 = 2131099765;
        public static int gray_600 = 2131099766;
        public static int gray_700 = 2131099767;
        public static int gray_800 = 2131099768;
        public static int gray_900 = 2131099769;
        public static int green_400 = 2131099770;
        public static int green_500 = 2131099771;
        public static int green_600 = 2131099772;
        public static int green_700 = 2131099773;
        public static int light_green_500 = 2131099776;
        public static int media_upload_buttons_tint = 2131100376;
        public static int red_500 = 2131100442;
        public static int transparent_black = 2131100457;
        public static int transparent_white = 2131100458;
        public static int white = 2131100459;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int widgetCornerSize = 2131165989;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_gray_input = 2131230842;
        public static int bg_round_stroke = 2131230843;
        public static int bg_text_multiselect = 2131230844;
        public static int bg_upload_section_dashed = 2131230845;
        public static int chevron_down = 2131230854;
        public static int ic_attachment_small = 2131230883;
        public static int ic_delete_small = 2131230892;
        public static int ic_tick = 2131230906;
        public static int jallavex_refresh = 2131230908;
        public static int new_badge = 2131230968;
        public static int round_dash = 2131230982;
    }

    public static final class font {
        private font() {
        }

        public static int dana_fa_num_regular = 2131296256;
    }

    public static final class id {
        private id() {
        }

        public static int action_pageFragment_self = 2131361859;
        public static int action_pageFragment_to_dialogPageFragment = 2131361860;
        public static int action_subpage = 2131361861;
        public static int action_subpage_activity = 2131361862;
        public static int action_subpage_dialog = 2131361863;
        public static int badgeNew = 2131361888;
        public static int btnAttachment = 2131361900;
        public static int btnDelete = 2131361901;
        public static int btnPickNewFile = 2131361902;
        public static int checkbox = 2131361917;
        public static int circularProgress = 2131361921;
        public static int dialogPageFragment = 2131361963;
        public static int empty_state_panel = 2131361992;
        public static int empty_state_text = 2131361993;
        public static int error_state_panel = 2131361998;
        public static int et = 2131362000;
        public static int fragmentContainer = 2131362019;
        public static int imageView = 2131362046;
        public static int itemsContainer = 2131362060;
        public static int leadingContainer = 2131362065;
        public static int loading_state_panel = 2131362077;
        public static int mainBox = 2131362081;
        public static int mediaTypeTV = 2131362107;
        public static int navBarLayout = 2131362143;
        public static int nav_host_fragment = 2131362145;
        public static int pageContainer = 2131362187;
        public static int pageFragment = 2131362188;
        public static int page_0 = 2131362189;
        public static int page_1 = 2131362190;
        public static int page_2 = 2131362191;
        public static int page_3 = 2131362192;
        public static int page_4 = 2131362193;
        public static int page_activity_public = 2131362194;
        public static int page_dialog_public = 2131362195;
        public static int page_nav_graph_xml = 2131362196;
        public static int page_public = 2131362197;
        public static int progress_bar = 2131362215;
        public static int retry = 2131362224;
        public static int simpleBottomNavView = 2131362263;
        public static int smallBoxBottom = 2131362271;
        public static int smallBoxTop = 2131362272;
        public static int statefulLayout = 2131362295;
        public static int trailingContainer = 2131362345;
        public static int tvHint = 2131362359;
        public static int tvNavTitle = 2131362360;
        public static int tvTimeLeft = 2131362361;
        public static int tvTitle = 2131362362;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_page_view = 2131558429;
        public static int circular_progress_content = 2131558431;
        public static int dialog_loading = 2131558448;
        public static int flow_view = 2131558452;
        public static int fragment_page = 2131558453;
        public static int item_form_type2 = 2131558456;
        public static int item_form_uploaded_picture = 2131558457;
        public static int item_image_multiselect = 2131558458;
        public static int item_tab_page_layout = 2131558459;
        public static int item_text_multiselect = 2131558460;
        public static int jallavex_activity_fragment_displayer = 2131558461;
        public static int playground = 2131558525;
        public static int stateful_layout = 2131558531;
        public static int upload_section = 2131558533;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131689472;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int page_nav_graph = 2131755008;
    }

    public static final class string {
        private string() {
        }

        public static int _tooman = 2131951616;
        public static int addNewFile = 2131951644;
        public static int cancel = 2131951662;
        public static int default_app_base_url = 2131951685;
        public static int default_app_host_url = 2131951686;
        public static int default_page_slug = 2131951687;
        public static int empty_state_text = 2131951690;
        public static int error = 2131951691;
        public static int error_state_text = 2131951694;
        public static int fileSizeTooLarge = 2131951699;
        public static int hint_upload_file = 2131951706;
        public static int itsNew = 2131951712;
        public static int mainFontName = 2131951739;
        public static int mainFontPath = 2131951740;
        public static int ok = 2131951827;
        public static int search_here = 2131951836;
        public static int selectFile = 2131951841;
        public static int selectImage = 2131951842;
        public static int selectVideo = 2131951843;
        public static int tooman = 2131951847;
        public static int uploadFile = 2131951848;
        public static int uploadImage = 2131951849;
        public static int uploadVideo = 2131951850;
    }

    public static final class style {
        private style() {
        }

        public static int BaseAppDialog = 2132017440;
        public static int ShapeAppearanceOverlay_App_Dash = 2132017544;
        public static int ShapeAppearanceOverlay_App_Round = 2132017545;
        public static int ShapeAppearanceOverlay_App_RoundRadius = 2132017546;
        public static int ShapeAppearanceOverlay_App_RoundRadius8 = 2132017547;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int EnhancedInputEditText_required = 0;
        public static int EnhancedTextInputLayout_required = 0;
        public static int RatioFrameLayout_ratio = 0;
        public static int[] EnhancedInputEditText = {2130969553};
        public static int[] EnhancedTextInputLayout = {2130969553};
        public static int[] RatioFrameLayout = {2130969542};
    }

    public static final class xml {
        private xml() {
        }

        public static int provider_paths = 2132148224;
    }
}
