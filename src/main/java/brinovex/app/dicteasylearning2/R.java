package brinovex.app.dicteasylearning2;

public final class R {
    public static final class array {
        public static final int className=0x7f050000;
    }
    public static final class attr {
        public static final int backAlpha=0x7f010002;
        public static final int backColor=0x7f010000;
        /**  TextColor 字体颜色 
         */
        public static final int textColor=0x7f010001;
        public static final int titleColor=0x7f010003;
    }
    public static final class drawable {
        public static final int btn_back=0x7f020000;
        public static final int btn_back_normal=0x7f020001;
        public static final int btn_back_pressed=0x7f020002;
        public static final int btn_sound=0x7f020003;
        public static final int btn_sound_disable=0x7f020004;
        public static final int btn_sound_normal=0x7f020005;
        public static final int btn_sound_pressed=0x7f020006;
        public static final int divider_horizontal_timeline=0x7f020007;
        public static final int guide=0x7f020008;
        public static final int head_bg=0x7f020009;
        public static final int ic_pulltorefresh_arrow=0x7f02000a;
        public static final int ic_tab_about=0x7f02000b;
        public static final int ic_tab_search=0x7f02000c;
        public static final int ic_tab_setting=0x7f02000d;
        public static final int ic_tab_today=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int icon_about=0x7f020010;
        public static final int icon_search=0x7f020011;
        public static final int icon_setting=0x7f020012;
        public static final int icon_today=0x7f020013;
        public static final int logo=0x7f020014;
        public static final int pull_to_refresh_header_background=0x7f020015;
        public static final int splash=0x7f020016;
        public static final int tag=0x7f020017;
    }
    public static final class id {
        public static final int AutoCompleteTextView01=0x7f070012;
        public static final int ImageView01=0x7f070005;
        public static final int ScrollView01=0x7f070000;
        public static final int adView=0x7f070006;
        public static final int btnBack=0x7f070007;
        public static final int btnSearch=0x7f070013;
        public static final int btnSound=0x7f07000a;
        public static final int down_progress_bar=0x7f07001e;
        public static final int down_progress_info=0x7f07001f;
        public static final int down_title=0x7f07001d;
        public static final int event_info=0x7f07001b;
        public static final int event_title=0x7f07001a;
        public static final int image=0x7f070016;
        public static final int img=0x7f070003;
        public static final int incAds=0x7f070008;
        public static final int list=0x7f070015;
        public static final int panel_download=0x7f07001c;
        public static final int panel_event=0x7f070019;
        public static final int panel_image=0x7f070017;
        public static final int pull_to_refresh_header=0x7f07000d;
        public static final int pull_to_refresh_image=0x7f07000f;
        public static final int pull_to_refresh_progress=0x7f07000e;
        public static final int pull_to_refresh_text=0x7f070010;
        public static final int pull_to_refresh_updated_at=0x7f070011;
        public static final int spinnerClass=0x7f070014;
        public static final int strExample=0x7f07000c;
        public static final int strMean=0x7f07000b;
        public static final int strPronounce=0x7f070009;
        public static final int strWord=0x7f070002;
        public static final int widget29=0x7f070001;
        public static final int widget30=0x7f070004;
        public static final int wy_btn_cancel=0x7f070022;
        public static final int wy_btn_download=0x7f070021;
        public static final int wy_web=0x7f070020;
        public static final int banner=0x7f070018;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int ads=0x7f030001;
        public static final int detail=0x7f030002;
        public static final int listfooter_more=0x7f030003;
        public static final int main=0x7f030004;
        public static final int pull_to_refresh_header=0x7f030005;
        public static final int search=0x7f030006;
        public static final int setting=0x7f030007;
        public static final int splash=0x7f030008;
        public static final int today=0x7f030009;
        public static final int todaylist=0x7f03000a;
        public static final int word_list_item=0x7f03000b;
        public static final int wy_ad_notification=0x7f03000c;
        public static final int wy_simple_browser_activity=0x7f03000d;
        public static final int wy_universal_notification=0x7f03000e;
    }
    public static final class raw {
        public static final int dict1=0x7f040000;
        public static final int dict2=0x7f040001;
        public static final int dict3=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int attention=0x7f060004;
        public static final int btnCancel=0x7f060003;
        public static final int btnOK=0x7f060002;
        public static final int btnReGetToday=0x7f060001;
        public static final int btnSearch=0x7f06000c;
        public static final int notFound=0x7f06000d;
        public static final int pull_history=0x7f060019;
        public static final int pull_history_fail=0x7f06001a;
        public static final int pull_to_refresh_pull_label=0x7f06001b;
        public static final int pull_to_refresh_refreshing_label=0x7f06001d;
        public static final int pull_to_refresh_release_label=0x7f06001c;
        public static final int pull_to_refresh_tap_label=0x7f06001e;
        public static final int quitDesc=0x7f060005;
        public static final int refleshDesc=0x7f060006;
        public static final int txtAbout=0x7f060013;
        public static final int txtAuth=0x7f060015;
        public static final int txtBlog=0x7f060017;
        public static final int txtBlog2=0x7f060018;
        public static final int txtEmail=0x7f060016;
        public static final int txtExample=0x7f060011;
        public static final int txtExplain=0x7f060010;
        public static final int txtHelpTitle=0x7f060014;
        public static final int txtLoading=0x7f060007;
        public static final int txtSearchHint=0x7f06000e;
        public static final int txtSelectClass=0x7f060012;
        public static final int txtSound=0x7f06000f;
        public static final int txtTabAbout=0x7f06000b;
        public static final int txtTabSearch=0x7f060009;
        public static final int txtTabSetting=0x7f06000a;
        public static final int txtTabToday=0x7f060008;
    }
    public static final class styleable {
        public static final int[] AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int AdView_backAlpha = 2;
        public static final int AdView_backColor = 0;
        public static final int AdView_textColor = 1;
        public static final int AdView_titleColor = 3;
    }
}
