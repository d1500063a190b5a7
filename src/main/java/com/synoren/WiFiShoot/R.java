package com.synoren.WiFiShoot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int TutorialTitle=0x7f050000;
        public static final int WiFiP2pStatus=0x7f050001;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class color {
        public static final int cl_transparent=0x7f070000;
    }
    public static final class dimen {
        public static final int padding_large=0x7f040000;
        public static final int padding_medium=0x7f040001;
        public static final int padding_small=0x7f040002;
        public static final int tuto_text_size=0x7f040003;
    }
    public static final class drawable {
        public static final int border=0x7f020000;
        public static final int ic_action_alert=0x7f020001;
        public static final int ic_action_next=0x7f020002;
        public static final int ic_action_ok=0x7f020003;
        public static final int ic_action_prev=0x7f020004;
        public static final int ic_action_search=0x7f020005;
        public static final int ic_action_video=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int ic_stat_cancel=0x7f020008;
        public static final int notification=0x7f020009;
        public static final int phone=0x7f02000a;
        public static final int shoot=0x7f02000b;
        public static final int shoot_dw=0x7f02000c;
        public static final int shoot_up=0x7f02000d;
        public static final int tuto_1=0x7f02000e;
        public static final int tuto_2=0x7f02000f;
        public static final int tuto_3=0x7f020010;
        public static final int tuto_4=0x7f020011;
        public static final int tuto_5=0x7f020012;
        public static final int tuto_6=0x7f020013;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f0b0003;
        public static final int TableRow1=0x7f0b0008;
        public static final int TableRow2=0x7f0b000b;
        public static final int TableRow3=0x7f0b000e;
        public static final int btn_cancel=0x7f0b0006;
        public static final int btn_next=0x7f0b0015;
        public static final int btn_prev=0x7f0b0014;
        public static final int btn_shoot=0x7f0b0007;
        public static final int frame=0x7f0b0018;
        public static final int frame_bottom=0x7f0b0002;
        public static final int frame_top=0x7f0b0000;
        public static final int image=0x7f0b0019;
        public static final int imageView1=0x7f0b0001;
        public static final int linearLayout=0x7f0b0013;
        public static final int menu_OK=0x7f0b001a;
        public static final int menu_tips=0x7f0b001d;
        public static final int menu_tutorial=0x7f0b001c;
        public static final int menu_upgrade=0x7f0b001e;
        public static final int menu_video=0x7f0b001b;
        public static final int pager=0x7f0b0016;
        public static final int progressBar=0x7f0b0004;
        public static final int subtitle=0x7f0b0012;
        public static final int textView=0x7f0b0005;
        public static final int textView1=0x7f0b0009;
        public static final int textView2=0x7f0b000c;
        public static final int textView3=0x7f0b000f;
        public static final int title=0x7f0b0011;
        public static final int titleStrip=0x7f0b0017;
        public static final int tv_Address=0x7f0b000d;
        public static final int tv_MyDevice=0x7f0b000a;
        public static final int tv_Status=0x7f0b0010;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int downloading_dialog=0x7f030001;
        public static final int fragment_connect=0x7f030002;
        public static final int fragment_device_info=0x7f030003;
        public static final int fragment_peer_list_item=0x7f030004;
        public static final int fragment_tutorial=0x7f030005;
        public static final int fragment_tutorial_item=0x7f030006;
    }
    public static final class menu {
        public static final int tutorial_menu=0x7f0a0000;
        public static final int upgrade=0x7f0a0001;
    }
    public static final class string {
        public static final int MSG_big_file=0x7f080000;
        public static final int MSG_cant_handle_scheme=0x7f080001;
        public static final int MSG_data_error=0x7f080002;
        public static final int MSG_file_not_found=0x7f080003;
        public static final int MSG_multiple_files=0x7f080004;
        public static final int MSG_photo_video_only=0x7f080005;
        public static final int MSG_picasa_synced=0x7f080006;
        public static final int MSG_premium_version=0x7f080007;
        public static final int MSG_rate_market=0x7f080008;
        public static final int MSG_remind_later=0x7f080009;
        public static final int MSG_vcard_not_supported=0x7f08000a;
        public static final int MSG_wifi_direct_fail=0x7f08000b;
        public static final int app_name=0x7f08000c;
        public static final int awaiting_connection=0x7f08000d;
        public static final int cancel=0x7f08000e;
        public static final int connection_failed=0x7f08000f;
        public static final int content_description_cancel=0x7f080010;
        public static final int content_description_device_icon=0x7f080011;
        public static final int content_description_icon=0x7f080012;
        public static final int content_description_next=0x7f080013;
        public static final int content_description_previous=0x7f080014;
        public static final int content_description_separator=0x7f080015;
        public static final int content_description_shoot_button=0x7f080016;
        public static final int dialog_text=0x7f080017;
        public static final int dialog_title=0x7f080018;
        public static final int done=0x7f080019;
        public static final int downloading=0x7f08001a;
        public static final int fail=0x7f08001b;
        public static final int ga_trackingId=0x7f08001c;
        public static final int no_files=0x7f08001d;
        public static final int please_wait=0x7f08001e;
        public static final int problems_connection=0x7f08001f;
        public static final int problems_tips=0x7f080020;
        public static final int processing=0x7f080021;
        public static final int receiving=0x7f080022;
        public static final int sending=0x7f080023;
        public static final int title_activity_recv=0x7f080024;
        public static final int title_activity_send=0x7f080025;
        public static final int tutorial=0x7f080026;
        public static final int tv_address=0x7f080027;
        public static final int tv_my_device=0x7f080028;
        public static final int tv_searching=0x7f080029;
        public static final int tv_status=0x7f08002a;
        public static final int upgrade=0x7f08002b;
        public static final int watch_video=0x7f08002c;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int NotificationText=0x7f090001;
        public static final int NotificationTitle=0x7f090002;
    }
}
