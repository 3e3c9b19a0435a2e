package com.synerex.mdcdialog;

public final class R {
    public static final class attr {
        public static final int cardBackgroundColor=0x7f0100bc;
        public static final int cardCornerRadius=0x7f0100bd;
        public static final int cardElevation=0x7f0100be;
        public static final int cardMaxElevation=0x7f0100bf;
        public static final int cardPreventCornerOverlap=0x7f0100c1;
        public static final int cardUseCompatPadding=0x7f0100c0;
        public static final int contentPadding=0x7f0100c2;
        public static final int contentPaddingBottom=0x7f0100c6;
        public static final int contentPaddingLeft=0x7f0100c3;
        public static final int contentPaddingRight=0x7f0100c4;
        public static final int contentPaddingTop=0x7f0100c5;
    };
    public static final class color {
        public static final int cardview_dark_background=0x7f0e00a2;
        public static final int cardview_light_background=0x7f0e00a3;
        public static final int cardview_shadow_end_color=0x7f0e00a4;
        public static final int cardview_shadow_start_color=0x7f0e00a5;
        public static final int colorAccent=0x7f0e00b2;
        public static final int colorPrimary=0x7f0e00b3;
        public static final int colorPrimaryDark=0x7f0e00b4;
    };
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a000e;
        public static final int activity_vertical_margin=0x7f0a000f;
        public static final int cardview_compat_inset_shadow=0x7f0a0083;
        public static final int cardview_default_elevation=0x7f0a0084;
        public static final int cardview_default_radius=0x7f0a0085;
    };
    public static final class drawable {
        public static final int bg_blue=0x7f02005e;
        public static final int bg_blue_no_corner=0x7f020060;
        public static final int bg_blue_one_corner=0x7f020061;
        public static final int bg_button_mdc_dialog=0x7f020064;
        public static final int bg_dialog=0x7f02006b;
        public static final int bg_header_mdc_dialog=0x7f020077;
        public static final int bg_red=0x7f02008a;
        public static final int bg_red_one_corner=0x7f02008c;
        public static final int bg_screen_land=0x7f020093;
        public static final int bg_white=0x7f02009f;
        public static final int bg_white_no_corner=0x7f0200a1;
        public static final int bg_white_one_corner=0x7f0200a2;
        public static final int bg_yellow=0x7f0200a4;
        public static final int bg_yellow_one_corner=0x7f0200a5;
        public static final int ic_lsp=0x7f0201ef;
        public static final int ico_delete=0x7f020294;
        public static final int ico_error=0x7f020295;
        public static final int ico_system=0x7f020296;
        public static final int live_stream_media=0x7f02029d;
    };
    public static final class id {
        public static final int button=0x7f100093;
        public static final int button4=0x7f10020f;
        public static final int et_url=0x7f100153;
        public static final int iv_banner=0x7f100184;
        public static final int iv_icon=0x7f1000d2;
        public static final int ll_content=0x7f100183;
        public static final int rl_container=0x7f100182;
        public static final int rl_content=0x7f10017f;
        public static final int textView=0x7f10016b;
        public static final int textView2=0x7f1000d0;
        public static final int textView3=0x7f10020e;
        public static final int tv_cancel=0x7f100180;
        public static final int tv_des=0x7f100185;
        public static final int tv_message=0x7f100151;
        public static final int tv_ok=0x7f100181;
        public static final int tv_title=0x7f1000d3;
    };
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    };
    public static final class layout {
        public static final int activity_main=0x7f04001d;
        public static final int dialog_network_stream=0x7f04004c;
        public static final int mdc_dialog=0x7f04005d;
        public static final int mdc_product=0x7f04005e;
        public static final int message_dialog=0x7f040063;
        public static final int test=0x7f040093;
    };
    public static final class string {
        public static final int app_name=0x7f090099;
    };
    public static final class style {
        public static final int Animations=0x7f0b00a6;
        public static final int Animations_PopUpMenu=0x7f0b00ab;
        public static final int Animations_PopUpMenu_MDCProduct=0x7f0b00ae;
        public static final int CardView=0x7f0b00e3;
        public static final int CardView_Dark=0x7f0b00e4;
        public static final int CardView_Light=0x7f0b00e5;
        public static final int MDCAds=0x7f0b00f0;
        public static final int MDCDialog=0x7f0b00f1;
    };
    public static final class anim {
        public static final int push_down_in=0x7f05001c;
        public static final int push_down_out=0x7f05001d;
        public static final int push_up_in=0x7f050023;
    }

	public static final class styleable {
		public static final int[] CardView = { 2130772156, 2130772157, 2130772158,
											   2130772159, 2130772160, 2130772161,
											   2130772162, 2130772163, 2130772164,
											   2130772165, 2130772166 };
		public static final int CardView_cardBackgroundColor = 0;
		public static final int CardView_cardCornerRadius = 1;
		public static final int CardView_cardElevation = 2;
		public static final int CardView_cardMaxElevation = 3;
		public static final int CardView_cardPreventCornerOverlap = 5;
		public static final int CardView_cardUseCompatPadding = 4;
		public static final int CardView_contentPadding = 6;
		public static final int CardView_contentPaddingBottom = 10;
		public static final int CardView_contentPaddingLeft = 7;
		public static final int CardView_contentPaddingRight = 8;
		public static final int CardView_contentPaddingTop = 9;
	}
}
