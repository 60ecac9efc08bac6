package com.velvolix.facebook;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background_color=0x7f050000;
        public static final int dark_text_color=0x7f050001;
        public static final int light_text_color=0x7f050002;
        public static final int box_text_color=0x7f050003;
        public static final int spin_text_color=0x7f050004;
        public static final int btn_text_color=0x7f050005;
        public static final int list_hdr_text_color=0x7f050006;
        public static final int list_hdr_back_color=0x7f050007;
        public static final int list_row_hdr_back_color=0x7f050008;
        public static final int list_row_hdr_color=0x7f050009;
        public static final int list_row_text_color=0x7f05000a;
        public static final int list_back_color=0x7f05000b;
        public static final int list_row_back_color=0x7f05000c;
        public static final int list_row_div_color=0x7f05000d;
    }
    public static final class drawable {
        public static final int banner_back_color=0x7f020000;
        public static final int bb_icon=0x7f020001;
        public static final int box_layout_round=0x7f020002;
        public static final int btn_dropdown=0x7f020003;
        public static final int btn_dropdown_normal=0x7f020004;
        public static final int btn_dropdown_pressed=0x7f020005;
        public static final int btn_dropdown_selected=0x7f020006;
        public static final int close=0x7f020007;
        public static final int email=0x7f020008;
        public static final int email_large=0x7f020009;
        public static final int facebook=0x7f02000a;
        public static final int facebook_icon=0x7f02000b;
        public static final int facebook_large=0x7f02000c;
        public static final int fav32=0x7f02000d;
        public static final int fav64=0x7f02000e;
        public static final int history=0x7f02000f;
        public static final int home_city=0x7f020010;
        public static final int home_city_large=0x7f020011;
        public static final int home_date=0x7f020012;
        public static final int home_date_large=0x7f020013;
        public static final int home_dist=0x7f020014;
        public static final int home_dist_large=0x7f020015;
        public static final int home_event=0x7f020016;
        public static final int home_event_large=0x7f020017;
        public static final int home_fav=0x7f020018;
        public static final int home_fav_large=0x7f020019;
        public static final int home_fav_old=0x7f02001a;
        public static final int home_name=0x7f02001b;
        public static final int home_name_large=0x7f02001c;
        public static final int ic_launcher=0x7f02001d;
        public static final int icon=0x7f02001e;
        public static final int info=0x7f02001f;
        public static final int list_back_color=0x7f020020;
        public static final int list_selector=0x7f020021;
        public static final int main_back_color=0x7f020022;
        public static final int menu_add=0x7f020023;
        public static final int menu_help=0x7f020024;
        public static final int menu_home=0x7f020025;
        public static final int menu_pref=0x7f020026;
        public static final int menu_share=0x7f020027;
        public static final int phone=0x7f020028;
        public static final int phone_large=0x7f020029;
        public static final int photos=0x7f02002a;
        public static final int schedule=0x7f02002b;
        public static final int text_box_back_color=0x7f02002c;
        public static final int twitter=0x7f02002d;
        public static final int twitter_large=0x7f02002e;
        public static final int up_bot_layout=0x7f02002f;
        public static final int up_hdr_layout=0x7f020030;
        public static final int up_layout_round=0x7f020031;
        public static final int up_row_layout=0x7f020032;
        public static final int website=0x7f020033;
        public static final int website_large=0x7f020034;
        public static final int focused=0x7f020035;
        public static final int normal=0x7f020037;
        public static final int selected=0x7f020036;
    }
    public static final class id {
        public static final int TableLayout01=0x7f0b0041;
        public static final int ad=0x7f0b0007;
        public static final int dateFromBtn=0x7f0b0002;
        public static final int dateFromText=0x7f0b0001;
        public static final int dateLayout=0x7f0b0000;
        public static final int dateSrchBtn=0x7f0b0005;
        public static final int dateToBtn=0x7f0b0004;
        public static final int dateToText=0x7f0b0003;
        public static final int distAddr=0x7f0b0038;
        public static final int distDate=0x7f0b0039;
        public static final int distFavImg=0x7f0b003b;
        public static final int distMiles=0x7f0b003a;
        public static final int distName=0x7f0b0037;
        public static final int divider=0x7f0b0034;
        public static final int header=0x7f0b002f;
        public static final int helpLayout=0x7f0b003c;
        public static final int help_webview=0x7f0b003d;
        public static final int histBanner=0x7f0b0009;
        public static final int histDesc=0x7f0b000a;
        public static final int histLayout=0x7f0b0008;
        public static final int homeBanner=0x7f0b003f;
        public static final int homeCityLayout=0x7f0b0046;
        public static final int homeDateLayout=0x7f0b0043;
        public static final int homeDistLayout=0x7f0b0044;
        public static final int homeFavLayout=0x7f0b0047;
        public static final int homeFindText=0x7f0b0040;
        public static final int homeLayout=0x7f0b003e;
        public static final int homeNameLayout=0x7f0b0042;
        public static final int homeTypeLayout=0x7f0b0045;
        public static final int homeUpClick1=0x7f0b0049;
        public static final int homeUpClick2=0x7f0b004c;
        public static final int homeUpClick3=0x7f0b004f;
        public static final int homeUpLayout=0x7f0b0048;
        public static final int homeUpTextD1=0x7f0b004b;
        public static final int homeUpTextD2=0x7f0b004e;
        public static final int homeUpTextD3=0x7f0b0051;
        public static final int homeUpTextN1=0x7f0b004a;
        public static final int homeUpTextN2=0x7f0b004d;
        public static final int homeUpTextN3=0x7f0b0050;
        public static final int imgLayout=0x7f0b0028;
        public static final int infoAddrText=0x7f0b000e;
        public static final int infoBackButton=0x7f0b002d;
        public static final int infoBanner=0x7f0b000c;
        public static final int infoDesc=0x7f0b000d;
        public static final int infoEmailBtn=0x7f0b0017;
        public static final int infoEmailText=0x7f0b0018;
        public static final int infoFBEventBtn=0x7f0b0013;
        public static final int infoFBEventText=0x7f0b0014;
        public static final int infoFBPostBtn=0x7f0b0011;
        public static final int infoFBPostText=0x7f0b0012;
        public static final int infoFaceBtn=0x7f0b001b;
        public static final int infoFaceText=0x7f0b001c;
        public static final int infoFavText=0x7f0b0020;
        public static final int infoFavView=0x7f0b001f;
        public static final int infoLayout=0x7f0b000b;
        public static final int infoMapButton=0x7f0b000f;
        public static final int infoNavButton=0x7f0b0010;
        public static final int infoPhoneBtn=0x7f0b0015;
        public static final int infoPhoneText=0x7f0b0016;
        public static final int infoTwitterBtn=0x7f0b001d;
        public static final int infoTwitterText=0x7f0b001e;
        public static final int infoWebBtn=0x7f0b0019;
        public static final int infoWebText=0x7f0b001a;
        public static final int info_web=0x7f0b002c;
        public static final int item1=0x7f0b0031;
        public static final int item2=0x7f0b0032;
        public static final int item3=0x7f0b0033;
        public static final int layout=0x7f0b0035;
        public static final int listBanner=0x7f0b0030;
        public static final int listLayout=0x7f0b002e;
        public static final int listview=0x7f0b0036;
        public static final int main=0x7f0b0059;
        public static final int mainDetailLayout=0x7f0b0006;
        public static final int menu_add=0x7f0b0066;
        public static final int menu_facebook=0x7f0b0067;
        public static final int menu_help=0x7f0b0069;
        public static final int menu_home=0x7f0b0065;
        public static final int menu_pref=0x7f0b0068;
        public static final int nameAddr=0x7f0b0053;
        public static final int nameDate=0x7f0b0054;
        public static final int nameFavImg=0x7f0b0055;
        public static final int nameName=0x7f0b0052;
        public static final int noneBanner=0x7f0b0024;
        public static final int noneButton=0x7f0b0027;
        public static final int noneEmailText=0x7f0b0026;
        public static final int noneLayout=0x7f0b0023;
        public static final int noneText=0x7f0b0025;
        public static final int photoBanner=0x7f0b0029;
        public static final int photoGallery=0x7f0b002a;
        public static final int photoView=0x7f0b002b;
        public static final int rem_button=0x7f0b0022;
        public static final int rem_spin=0x7f0b0021;
        public static final int schBanner=0x7f0b0060;
        public static final int schDaySpin=0x7f0b005a;
        public static final int schDesc=0x7f0b005e;
        public static final int schHdr=0x7f0b005b;
        public static final int schName=0x7f0b005d;
        public static final int schTime=0x7f0b005c;
        public static final int sch_button=0x7f0b0064;
        public static final int sch_desc=0x7f0b0062;
        public static final int sch_event=0x7f0b0061;
        public static final int sch_layout=0x7f0b005f;
        public static final int sch_spin=0x7f0b0063;
        public static final int wallCancelBtn=0x7f0b0057;
        public static final int wallPostBtn=0x7f0b0058;
        public static final int wallText=0x7f0b0056;
        public static final int postButton=0x7f0b006a;
        public static final int writeButton=0x7f0b006b;
        public static final int eventButton=0x7f0b006c;
    }
    public static final class layout {
        public static final int date_dialog=0x7f030000;
        public static final int detail=0x7f030001;
        public static final int detail_hist=0x7f030002;
        public static final int detail_info=0x7f030003;
        public static final int detail_none=0x7f030004;
        public static final int detail_photo=0x7f030005;
        public static final int detail_web=0x7f030006;
        public static final int dist_hdr=0x7f030007;
        public static final int dist_list=0x7f030008;
        public static final int help=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int name_hdr=0x7f03000b;
        public static final int name_list=0x7f03000c;
        public static final int post_dialog=0x7f03000d;
        public static final int sch_dtl_hdr=0x7f03000e;
        public static final int sch_dtl_list=0x7f03000f;
        public static final int sch_info=0x7f030010;
        public static final int spin_large=0x7f030011;
    }
    public static final class array {
        public static final int FindType=0x7f080000;
        public static final int sch_disp_time=0x7f080001;
        public static final int sch_minutes=0x7f080002;
        public static final int up_filter=0x7f080003;
    }
    public static final class dimen {
        public static final int wall_logo_width_height=0x7f060000;
        public static final int wall_text_width=0x7f060001;
        public static final int wall_text_margins=0x7f060002;
        public static final int wall_text_padding=0x7f060003;
        public static final int wall_btn_width=0x7f060004;
        public static final int wall_btn_text_size=0x7f060005;
        public static final int wall_hdr_text_size=0x7f060006;
        public static final int banner_text_size=0x7f060007;
        public static final int main_find_text_size=0x7f060008;
        public static final int main_feat_text_size=0x7f060009;
        public static final int main_btn_text_size=0x7f06000a;
        public static final int date_dlg_width=0x7f06000b;
        public static final int date_dlg_width_land=0x7f06000c;
        public static final int date_dlg_date_mar_right=0x7f06000d;
        public static final int date_dlg_text_size=0x7f06000e;
        public static final int date_dlg_btn_size=0x7f06000f;
        public static final int info_main_text_size=0x7f060010;
        public static final int info_open_text_size=0x7f060011;
        public static final int info_btn_text_size=0x7f060012;
        public static final int info_fav_text_size=0x7f060013;
        public static final int info_addr_width=0x7f060014;
        public static final int info_map_btn_width=0x7f060015;
        public static final int info_map_btn_height=0x7f060016;
        public static final int info_btn_left=0x7f060017;
        public static final int info_layout_bottom=0x7f060018;
        public static final int none_main_text_size=0x7f060019;
        public static final int photo_btn_text_size=0x7f06001a;
        public static final int map_btn_text_size=0x7f06001b;
        public static final int menu_hdr_text_size=0x7f06001c;
        public static final int menu_item_text_size=0x7f06001d;
        public static final int list_hdr_text_size=0x7f06001e;
        public static final int list_row_height=0x7f06001f;
        public static final int list_row_name_width=0x7f060020;
        public static final int list_row_dist_event_width=0x7f060021;
        public static final int list_row_dist_miles_width=0x7f060022;
        public static final int list_row_dist_fav_width=0x7f060023;
        public static final int list_row_main_text_size=0x7f060024;
        public static final int list_row_small_text_size=0x7f060025;
        public static final int list_row_div_size=0x7f060026;
        public static final int photo_view_width=0x7f060027;
        public static final int sch_layout_mar_top=0x7f060028;
        public static final int sch_layout_mar_bot=0x7f060029;
        public static final int sch_btn_mar_top=0x7f06002a;
        public static final int sch_btn_mar_left_right=0x7f06002b;
        public static final int sch_btn_height=0x7f06002c;
        public static final int sch_list_hdr_height=0x7f06002e;
        public static final int sch_land_bot_btn_mar_left_right=0x7f06002f;
        public static final int sch_land_btn_mar_top=0x7f060030;
        public static final int sch_land_btn_mar_left_right=0x7f060031;
        public static final int sch_btn_padding=0x7f06002d;
        public static final int sch_info_mar_top=0x7f060032;
        public static final int sch_info_mar_bot=0x7f060033;
        public static final int sch_info_mar_left=0x7f060034;
        public static final int sch_info_mar_right=0x7f060035;
        public static final int sch_info_text_size=0x7f060036;
        public static final int sch_info_txt_padding=0x7f060037;
        public static final int sch_info_btn_mar_left=0x7f060038;
        public static final int sch_land_info_mar_top=0x7f060039;
        public static final int sch_land_info_mar_left=0x7f06003a;
        public static final int sch_land_info_mar_right=0x7f06003b;
        public static final int sch_land_info_btn_mar_left=0x7f06003c;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int list_name=0x7f070001;
        public static final int home_name=0x7f070002;
        public static final int home_find_text=0x7f070003;
        public static final int home_find_btn=0x7f070004;
        public static final int def_search_type=0x7f070005;
        public static final int def_fav_event=0x7f070006;
        public static final int def_up_filter=0x7f070007;
        public static final int find_type_name=0x7f070008;
        public static final int find_type_date=0x7f070009;
        public static final int find_type_dist=0x7f07000a;
        public static final int find_type_type=0x7f07000b;
        public static final int find_type_city=0x7f07000c;
        public static final int find_type_fav=0x7f07000d;
        public static final int list_hdr_event_loc=0x7f07000e;
        public static final int list_hdr_dist=0x7f07000f;
        public static final int info_address=0x7f070010;
        public static final int info_map=0x7f070011;
        public static final int info_directions=0x7f070012;
        public static final int info_fb_post=0x7f070013;
        public static final int info_fb_event=0x7f070014;
        public static final int info_contact=0x7f070015;
        public static final int info_phone=0x7f070016;
        public static final int info_email=0x7f070017;
        public static final int info_info=0x7f070018;
        public static final int info_web=0x7f070019;
        public static final int info_facebook=0x7f07001a;
        public static final int info_twitter=0x7f07001b;
        public static final int sch_info_btn=0x7f07001c;
        public static final int sch_spin_prompt=0x7f07001d;
        public static final int none_upd_text=0x7f07001e;
        public static final int none_upd_btn=0x7f07001f;
        public static final int menu_home_name=0x7f070020;
        public static final int menu_facebook_share=0x7f070021;
        public static final int menu_pref_name=0x7f070022;
        public static final int menu_help_name=0x7f070023;
        public static final int menu_add_name=0x7f070024;
        public static final int add_email_addr=0x7f070025;
        public static final int add_email_subject=0x7f070026;
        public static final int upd_email_subject=0x7f070027;
        public static final int pref_rem_def_type=0x7f070028;
        public static final int pref_rem_def_time=0x7f070029;
        public static final int return_button=0x7f07002a;
    }
    public static final class style {
        public static final int Event_Theme=0x7f090000;
        public static final int Spinner=0x7f090001;
        public static final int Banner=0x7f090002;
        public static final int ToDoTheme=0x7f090003;
    }
    public static final class styleable {
        /** Attributes that can be used with a Gallery (from android).
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GalleryTheme_android_galleryItemBackground com.velvolix.facebook:android_galleryItemBackground}</code></td><td>Background drawable to use for the gallery items.</td></tr>
           </table>
           @see #GalleryTheme_android_galleryItemBackground
         */
        public static final int[] GalleryTheme = {
            0x0101004c
        };
        /**
          <p>Description for resource identifier:
  <pre class="prettyprint">android:galleryItemBackground</pre>
  </p>
<p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
  attribute's value can be found in the {@link #GalleryTheme} array.
          @attr name android:galleryItemBackground */
        public static final int GalleryTheme_android_galleryItemBackground = 0;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
