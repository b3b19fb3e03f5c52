package com.belribex.lib;

public final class R {

    public static final class color {
        public static final int tb_munion_item_force = 2131230768;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837754;
        public static final int tb_munion_icon = 2130837963;
        public static final int tb_munion_item_selector = 2130837964;
        public static final int umeng_common_gradient_green = 2130837974;
        public static final int umeng_common_gradient_orange = 2130837975;
        public static final int umeng_common_gradient_red = 2130837976;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130838115;
        public static final int umeng_update_btn_check_off_holo_light = 2130838116;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130838117;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130838118;
        public static final int umeng_update_btn_check_on_holo_light = 2130838119;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130838120;
        public static final int umeng_update_button_cancel_bg_focused = 2130838121;
        public static final int umeng_update_button_cancel_bg_normal = 2130838122;
        public static final int umeng_update_button_cancel_bg_selector = 2130838123;
        public static final int umeng_update_button_cancel_bg_tap = 2130838124;
        public static final int umeng_update_button_check_selector = 2130838125;
        public static final int umeng_update_button_close_bg_selector = 2130838126;
        public static final int umeng_update_button_ok_bg_focused = 2130838127;
        public static final int umeng_update_button_ok_bg_normal = 2130838128;
        public static final int umeng_update_button_ok_bg_selector = 2130838129;
        public static final int umeng_update_button_ok_bg_tap = 2130838130;
        public static final int umeng_update_close_bg_normal = 2130838131;
        public static final int umeng_update_close_bg_tap = 2130838132;
        public static final int umeng_update_dialog_bg = 2130838133;
        public static final int umeng_update_title_bg = 2130838134;
        public static final int umeng_update_wifi_disable = 2130838135;
    }

    public static final class id {
        public static final int ad_image = 2131362534;
        public static final int loading = 2131362538;
        public static final int progress_frame = 2131362536;
        public static final int promoter_frame = 2131362535;
        public static final int status_msg = 2131362537;
        public static final int umeng_common_icon_view = 2131362606;
        public static final int umeng_common_notification = 2131362610;
        public static final int umeng_common_notification_controller = 2131362607;
        public static final int umeng_common_progress_bar = 2131362613;
        public static final int umeng_common_progress_text = 2131362612;
        public static final int umeng_common_rich_notification_cancel = 2131362609;
        public static final int umeng_common_rich_notification_continue = 2131362608;
        public static final int umeng_common_title = 2131362611;
        public static final int umeng_update_content = 2131362731;
        public static final int umeng_update_frame = 2131362728;
        public static final int umeng_update_id_cancel = 2131362734;
        public static final int umeng_update_id_check = 2131362732;
        public static final int umeng_update_id_close = 2131362730;
        public static final int umeng_update_id_ignore = 2131362735;
        public static final int umeng_update_id_ok = 2131362733;
        public static final int umeng_update_wifi_indicator = 2131362729;
    }

    public static final class layout {
        public static final int main = 2130903185;
        public static final int tb_munion_aditem = 2130903218;
        public static final int tb_munion_adview = 2130903219;
        public static final int umeng_common_download_notification = 2130903237;
        public static final int umeng_update_dialog = 2130903268;
    }

    public static final class string {
        public static final int UMAppUpdate = 2131427328;
        public static final int UMBreak_Network = 2131427329;
        public static final int UMDialog_InstallAPK = 2131427330;
        public static final int UMGprsCondition = 2131427331;
        public static final int UMIgnore = 2131427332;
        public static final int UMNewVersion = 2131427333;
        public static final int UMNotNow = 2131427334;
        public static final int UMTargetSize = 2131427335;
        public static final int UMToast_IsUpdating = 2131427336;
        public static final int UMUpdateCheck = 2131427337;
        public static final int UMUpdateContent = 2131427338;
        public static final int UMUpdateNow = 2131427339;
        public static final int UMUpdateSize = 2131427340;
        public static final int UMUpdateTitle = 2131427341;
        public static final int app_name = 2131427351;
        public static final int tb_munion_tip_download_prefix = 2131427520;
        public static final int umeng_common_action_cancel = 2131427529;
        public static final int umeng_common_action_continue = 2131427530;
        public static final int umeng_common_action_info_exist = 2131427531;
        public static final int umeng_common_action_pause = 2131427532;
        public static final int umeng_common_download_failed = 2131427533;
        public static final int umeng_common_download_finish = 2131427534;
        public static final int umeng_common_download_notification_prefix = 2131427535;
        public static final int umeng_common_icon = 2131427536;
        public static final int umeng_common_info_interrupt = 2131427537;
        public static final int umeng_common_network_break_alert = 2131427538;
        public static final int umeng_common_patch_finish = 2131427539;
        public static final int umeng_common_pause_notification_prefix = 2131427540;
        public static final int umeng_common_silent_download_finish = 2131427541;
        public static final int umeng_common_start_download_notification = 2131427542;
        public static final int umeng_common_start_patch_notification = 2131427543;
    }
}
