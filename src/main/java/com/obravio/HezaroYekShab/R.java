package com.obravio.HezaroYekShab;

public final class R
{
    private R()
    {
    }

    public static final class anim
    {

        public static final int fadein = 2130771996;
        public static final int fadeout = 2130771997;
        public static final int loading_splash = 2130772003;

        private anim()
        {
        }
    }

    public static final class color
    {

        public static final int black = 2131034145;
        public static final int black_bg = 2131034146;
        public static final int colorAccent = 2131034163;
        public static final int gray_times = 2131034221;
        public static final int gray_transparent = 2131034222;
        public static final int gray_txt = 2131034223;
        public static final int purple_200 = 2131034859;
        public static final int purple_500 = 2131034860;
        public static final int purple_700 = 2131034861;
        public static final int teal_200 = 2131034874;
        public static final int teal_700 = 2131034875;
        public static final int transparent = 2131034878;
        public static final int white = 2131034879;
        public static final int white_bg = 2131034880;

        private color()
        {
        }
    }

    public static final class drawable
    {

        public static final int button_active = 2131165317;
        public static final int button_circle = 2131165318;
        public static final int custom_seekbar = 2131165338;
        public static final int ellipse_1_copy = 2131165344;
        public static final int flag_en = 2131165345;
        public static final int flag_fa = 2131165346;
        public static final int gray_rectangle = 2131165349;
        public static final int ic__share = 2131165350;
        public static final int ic_arrow_down = 2131165352;
        public static final int ic_launcher = 2131165356;
        public static final int ic_launcher_background = 2131165357;
        public static final int ic_launcher_foreground = 2131165358;
        public static final int ic_menu = 2131165362;
        public static final int ic_round_info = 2131165367;
        public static final int ic_round_star = 2131165368;
        public static final int ic_sort = 2131165370;
        public static final int ic_time = 2131165371;
        public static final int ico_ad = 2131165372;
        public static final int ico_ads = 2131165373;
        public static final int ico_download = 2131165374;
        public static final int ico_frwd = 2131165375;
        public static final int ico_loading = 2131165376;
        public static final int ico_nxt = 2131165377;
        public static final int ico_pause = 2131165378;
        public static final int ico_play = 2131165379;
        public static final int ico_pre = 2131165380;
        public static final int ico_rply = 2131165381;
        public static final int player_container = 2131165455;
        public static final int progressbar = 2131165456;
        public static final int progressbar_brown = 2131165457;
        public static final int shape_1 = 2131165458;
        public static final int splash = 2131165459;
        public static final int thumb_seekbar = 2131165461;

        private drawable()
        {
        }
    }

    public static final class font
    {

        public static final int black = 2131230720;
        public static final int bold = 2131230721;
        public static final int bold_fa = 2131230722;
        public static final int extrabold = 2131230723;
        public static final int regular = 2131230724;
        public static final int regular_fa = 2131230725;

        private font()
        {
        }
    }

    public static final class id
    {

        public static final int adView_rate = 2131296326;
        public static final int adbar = 2131296327;
        public static final int book_name = 2131296353;
        public static final int btn_ad = 2131296364;
        public static final int btn_arrow = 2131296365;
        public static final int btn_backward = 2131296366;
        public static final int btn_cancel = 2131296367;
        public static final int btn_download_item = 2131296368;
        public static final int btn_forward = 2131296369;
        public static final int btn_menu = 2131296370;
        public static final int btn_next = 2131296371;
        public static final int btn_play = 2131296372;
        public static final int btn_play_item = 2131296373;
        public static final int btn_previous = 2131296374;
        public static final int btn_sort = 2131296375;
        public static final int btn_submit = 2131296376;
        public static final int buttons_box = 2131296378;
        public static final int card_play = 2131296382;
        public static final int card_player_img = 2131296383;
        public static final int card_share = 2131296384;
        public static final int center_guide = 2131296389;
        public static final int cover_eps = 2131296416;
        public static final int current_time = 2131296419;
        public static final int desc = 2131296431;
        public static final int duration_player = 2131296454;
        public static final int duration_txt = 2131296455;
        public static final int episodes_title_layout = 2131296468;
        public static final int fave_txt = 2131296473;
        public static final int flag_ic = 2131296484;
        public static final int img_card = 2131296512;
        public static final int img_img = 2131296513;
        public static final int img_player = 2131296514;
        public static final int img_share = 2131296515;
        public static final int item_img_card = 2131296523;
        public static final int item_name = 2131296524;
        public static final int lang_opt = 2131296529;
        public static final int lang_title = 2131296530;
        public static final int lang_txt = 2131296531;
        public static final int late_txt = 2131296532;
        public static final int latest_opt = 2131296533;
        public static final int layout_en = 2131296535;
        public static final int layout_fa = 2131296536;
        public static final int layout_listener = 2131296537;
        public static final int list_tb = 2131296547;
        public static final int loading_eps = 2131296548;
        public static final int loading_ico = 2131296549;
        public static final int loading_item = 2131296550;
        public static final int loading_player = 2131296551;
        public static final int mLayout_ad = 2131296553;
        public static final int mProgress = 2131296554;
        public static final int mRating = 2131296555;
        public static final int mText_desc = 2131296556;
        public static final int main_layout = 2131296557;
        public static final int mini_player = 2131296586;
        public static final int name_player = 2131296618;
        public static final int newest_opt = 2131296629;
        public static final int play_player = 2131296659;
        public static final int player_btn = 2131296660;
        public static final int playing_status = 2131296661;
        public static final int privacy_opt = 2131296665;
        public static final int progress = 2131296666;
        public static final int progressBar1 = 2131296667;
        public static final int radio_group = 2131296671;
        public static final int rate_banner_layout = 2131296672;
        public static final int rate_opt = 2131296673;
        public static final int rb_en = 2131296675;
        public static final int rb_fa = 2131296676;
        public static final int rb_late = 2131296677;
        public static final int rb_new = 2131296678;
        public static final int recycler_view = 2131296680;
        public static final int seekbar = 2131296722;
        public static final int seprator = 2131296726;
        public static final int sort_txt = 2131296741;
        public static final int splash_layout = 2131296745;
        public static final int time_player = 2131296798;
        public static final int times_box = 2131296799;
        public static final int title_book = 2131296802;
        public static final int title_eps = 2131296803;
        public static final int title_splash_1 = 2131296804;
        public static final int title_splash_2 = 2131296805;
        public static final int title_splash_3 = 2131296806;
        public static final int total_duration = 2131296811;
        public static final int txt_english = 2131296821;
        public static final int txt_farsi = 2131296822;
        public static final int txt_play = 2131296823;
        public static final int wait_please = 2131296838;
        public static final int waiting = 2131296839;
        public static final int white_layout = 2131296841;

        private id()
        {
        }
    }

    public static final class layout
    {

        public static final int activity_main = 2131492892;
        public static final int activity_playing = 2131492893;
        public static final int activity_splash = 2131492894;
        public static final int dialog_exit = 2131492914;
        public static final int episode_item_list = 2131492915;
        public static final int fragment_progress_dialog = 2131492916;
        public static final int inter_loading = 2131492917;
        public static final int language_dialog_layout = 2131492918;
        public static final int loading_list_item = 2131492919;
        public static final int menu_popup = 2131492939;
        public static final int sort_popup = 2131492982;

        private layout()
        {
        }
    }

    public static final class mipmap
    {

        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap()
        {
        }
    }

    public static final class string
    {

        public static final int aapt = 2131755008;
        public static final int abnt = 2131755036;
        public static final int ain = 2131755037;
        public static final int ant = 2131755039;
        public static final int aoa = 2131755040;
        public static final int app_name = 2131755041;
        public static final int app_title = 2131755042;
        public static final int arbnt = 2131755044;
        public static final int audiobook = 2131755045;
        public static final int cancel = 2131755052;
        public static final int check_net = 2131755056;
        public static final int choose_lang = 2131755057;
        public static final int cr = 2131755078;
        public static final int desc = 2131755079;
        public static final int done = 2131755080;
        public static final int english = 2131755081;
        public static final int episodes = 2131755082;
        public static final int error_lang = 2131755085;
        public static final int exit_app = 2131755086;
        public static final int farsi = 2131755093;
        public static final int force_update = 2131755094;
        public static final int google_play_baseUrl = 2131755095;
        public static final int install = 2131755098;
        public static final int later = 2131755100;
        public static final int latest = 2131755101;
        public static final int loading_ads = 2131755102;
        public static final int login_error = 2131755103;
        public static final int my_url = 2131755203;
        public static final int newest = 2131755207;
        public static final int ok = 2131755219;
        public static final int play = 2131755225;
        public static final int please_wait = 2131755226;
        public static final int ppg = 2131755227;
        public static final int privacy_link = 2131755228;
        public static final int privacy_policy = 2131755229;
        public static final int rate_app = 2131755230;
        public static final int rate_app_message = 2131755231;
        public static final int rate_app_title = 2131755232;
        public static final int rating_bar = 2131755233;
        public static final int sort = 2131755247;
        public static final int timeout = 2131755249;
        public static final int title_2 = 2131755250;
        public static final int title_3 = 2131755251;
        public static final int update_done = 2131755252;
        public static final int update_now = 2131755253;
        public static final int update_title = 2131755254;

        private string()
        {
        }
    }

    public static final class style
    {

        public static final int ProgressStyle = 2131820862;
        public static final int RatingStyle = 2131820863;
        public static final int Theme_1001Nights = 2131821060;
        public static final int Theme_NadeAli = 2131821164;

        private style()
        {
        }
    }

    public static final class xml
    {

        public static final int network_security_config = 2131951618;

        private xml()
        {
        }
    }
}
