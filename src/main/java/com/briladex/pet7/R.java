package com.briladex.pet7;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int bdp_update_bg_dialog_btn = 2130837504;
        public static final int bdp_update_bg_dialog_content = 2130837505;
        public static final int bdp_update_bg_dialog_title = 2130837506;
        public static final int bdp_update_logo = 2130837507;
        public static final int bdp_update_progress_download = 2130837508;
        public static final int exitbtn01 = 2130837509;
        public static final int exitbtn02 = 2130837510;
        public static final int exitdialog_button_style = 2130837511;
        public static final int ic_launcher = 2130837512;
        public static final int ic_launcher3 = 2130837513;
        public static final int notif_gift = 2130837514;
        public static final int notif_hung = 2130837515;
        public static final int notif_hyg = 2130837516;
        public static final int notif_sleep = 2130837517;
        public static final int yidonglianmeng = 2130837518;
    }

    public static final class id {
        public static final int adsRl = 2131099666;
        public static final int bottomIcon = 2131099664;
        public static final int bottomRl = 2131099663;
        public static final int bottonText = 2131099665;
        public static final int btn_action_1 = 2131099651;
        public static final int btn_exit = 2131099661;
        public static final int btn_upload = 2131099662;
        public static final int iv_icon = 2131099655;
        public static final int lin_other_btns = 2131099652;
        public static final int tv_desc = 2131099660;
        public static final int tv_name = 2131099656;
        public static final int tv_show = 2131099659;
        public static final int tv_size = 2131099657;
        public static final int tv_type = 2131099658;
        public static final int txt_action_2 = 2131099653;
        public static final int txt_action_3 = 2131099654;
        public static final int txt_main_tip = 2131099649;
        public static final int txt_minor_tip = 2131099650;
        public static final int txt_title = 2131099648;
    }

    public static final class layout {
        public static final int bdp_update_activity_confirm_dialog = 2130903040;
        public static final int exitdialog = 2130903041;
        public static final int splash = 2130903042;
    }

    public static final class string {
        public static final int app_name = 2130968597;
        public static final int app_name3 = 2130968596;
        public static final int app_namea = 2130968595;
        public static final int bdp_update_action_download = 2130968583;
        public static final int bdp_update_action_install = 2130968584;
        public static final int bdp_update_as_action_cancel = 2130968594;
        public static final int bdp_update_as_action_install = 2130968593;
        public static final int bdp_update_as_download_complete = 2130968591;
        public static final int bdp_update_as_install_tip = 2130968592;
        public static final int bdp_update_as_notify_tip = 2130968590;
        public static final int bdp_update_as_notify_title = 2130968589;
        public static final int bdp_update_download_complete = 2130968588;
        public static final int bdp_update_download_main_tip = 2130968580;
        public static final int bdp_update_ignore = 2130968586;
        public static final int bdp_update_install_main_tip = 2130968581;
        public static final int bdp_update_minor_tip = 2130968582;
        public static final int bdp_update_new_download = 2130968587;
        public static final int bdp_update_not_now = 2130968585;
        public static final int bdp_update_request_net_error = 2130968576;
        public static final int bdp_update_title_as = 2130968579;
        public static final int bdp_update_title_download = 2130968577;
        public static final int bdp_update_title_install = 2130968578;
    }

    public static final class style {
        public static final int GdxTheme = 2131034116;
        public static final int Theme_IAPTheme = 2131034117;
        public static final int bdp_update_dialog_style = 2131034112;
        public static final int bdp_update_dialog_style_fullscreen = 2131034113;
        public static final int bdp_update_progress_download = 2131034114;
        public static final int exit_dialog_style = 2131034115;
    }
}
