package com.example.playvideodemo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int push_bottom_in=0x7f040005;
        public static final int push_bottom_out=0x7f040006;
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int cccccc=0x7f050004;
        public static final int division=0x7f050007;
        public static final int f262626=0x7f050005;
        public static final int f8c8c8c=0x7f050006;
        public static final int gray=0x7f050001;
        public static final int gray_dc=0x7f05000a;
        public static final int main_bg=0x7f05000b;
        public static final int translucent=0x7f050009;
        public static final int transparent=0x7f050008;
        public static final int white=0x7f050003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int margin_medium=0x7f080007;
        public static final int margin_small=0x7f080006;
        public static final int margin_tiny=0x7f080005;
        public static final int padding_medium=0x7f080004;
        public static final int padding_small=0x7f080003;
        public static final int padding_tiny=0x7f080002;
    }
    public static final class drawable {
        public static final int border=0x7f020030;
        public static final int cartoon_no_scene=0x7f020043;
        public static final int ic_big_dot=0x7f020108;
        public static final int ic_full_screen=0x7f02010b;
        public static final int ic_launcher=0x7f02010c;
        public static final int ic_small_dot=0x7f020112;
        public static final int ic_stop_selected=0x7f020113;
        public static final int merchant_details_no_scene=0x7f020142;
        public static final int nav_arrow=0x7f020162;
        public static final int navbg=0x7f020167;
        public static final int play_btn=0x7f020185;
        public static final int scenemg_bg=0x7f02019b;
        public static final int scenemg_icons=0x7f02019c;
        public static final int shape_gray_rect_corner=0x7f0201bf;
        public static final int shop_outdoor_scene_fullscreen=0x7f0201d8;
        public static final int shop_outdoor_scene_pause=0x7f0201d9;
        public static final int shop_outdoor_scene_play=0x7f0201da;
    }
    public static final class id {
        public static final int action_settings=0x7f09030a;
        public static final int bit_rate=0x7f09004c;
        public static final int btn_cancel=0x7f0900d5;
        public static final int btn_notice=0x7f0900ef;
        public static final int btn_ok=0x7f090081;
        public static final int et_password=0x7f0900d4;
        public static final int fl_content=0x7f090038;
        public static final int frame_rate=0x7f09004b;
        public static final int gv_video=0x7f090137;
        public static final int i_frame=0x7f09004d;
        public static final int ib_full_screen=0x7f0900ea;
        public static final int ib_play=0x7f0900e6;
        public static final int ib_stop=0x7f0900e9;
        public static final int iv_logo=0x7f09008b;
        public static final int iv_scene=0x7f0900ee;
        public static final int iv_video_play=0x7f090144;
        public static final int ll_content=0x7f0900e4;
        public static final int ll_hava_content=0x7f0900e3;
        public static final int ll_menu=0x7f0900e8;
        public static final int rl_no_content=0x7f0900ed;
        public static final int rt_view=0x7f0900e5;
        public static final int status_bit_rate=0x7f090060;
        public static final int status_end_time=0x7f090063;
        public static final int status_start_time=0x7f090062;
        public static final int status_tv=0x7f09005f;
        public static final int status_volume=0x7f090061;
        public static final int textView_progress=0x7f0900d3;
        public static final int tv_video_title=0x7f0900e7;
        public static final int viewGroup=0x7f0900ec;
        public static final int viewpager=0x7f0900eb;
    }
    public static final class layout {
        public static final int activity_para_set=0x7f03000d;
        public static final int activity_video_status=0x7f030012;
        public static final int dialog_progress=0x7f030033;
        public static final int dialog_setpassword=0x7f030034;
        public static final int fragment_play_video=0x7f03003d;
        public static final int item_gridview=0x7f03004c;
        public static final int item_show_video=0x7f030054;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int error_invalid_password=0x7f060006;
        public static final int error_invalid_username=0x7f060005;
        public static final int error_password_required=0x7f060004;
        public static final int error_username_required=0x7f060003;
        public static final int hello_world=0x7f060002;
        public static final int loading=0x7f060007;
        public static final int para_bit_rate=0x7f060011;
        public static final int para_frame_rate=0x7f060010;
        public static final int para_i_frame=0x7f060012;
        public static final int shop_notice=0x7f060014;
        public static final int text_notice_shop=0x7f060013;
        public static final int video_status=0x7f060008;
        public static final int video_status_begin_txt=0x7f06000e;
        public static final int video_status_bit_default=0x7f06000b;
        public static final int video_status_bit_txt=0x7f06000a;
        public static final int video_status_end_txt=0x7f06000f;
        public static final int video_status_status_txt=0x7f060009;
        public static final int video_status_volume_default=0x7f06000d;
        public static final int video_status_volume_txt=0x7f06000c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int CustomDialog=0x7f070002;
        public static final int base_listview_style=0x7f070007;
        public static final int common_layout=0x7f070004;
        public static final int common_relativelayout=0x7f070003;
        public static final int key_text=0x7f070005;
        public static final int main=0x7f070008;
        public static final int value_text=0x7f070006;
    }
}
