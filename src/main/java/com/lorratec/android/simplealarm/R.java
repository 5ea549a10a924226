package com.lorratec.android.simplealarm;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int vibration = 0x7f010000;
    }

    public static final class array {
        private array() {}

        public static int setting_calc_level_items = 0x7f020002;
        public static int setting_day_of_the_week = 0x7f020003;
        public static int setting_day_of_the_week_abbrev = 0x7f020004;
        public static int setting_month_current = 0x7f020005;
        public static int setting_snooze_duration_items = 0x7f020006;
        public static int setting_sound_fadein_items = 0x7f020007;
        public static int setting_stop_type_items = 0x7f020008;
    }

    public static final class color {
        private color() {}

        public static int alarm_setting_border_color = 0x7f050000;
        public static int alarmlist_element_bg_color = 0x7f050001;
        public static int bg_color = 0x7f050004;
        public static int button_color_end = 0x7f050009;
        public static int button_color_start = 0x7f05000a;
        public static int day_color_disabled = 0x7f050016;
        public static int day_color_enabled = 0x7f050017;
        public static int font_color_currentTime = 0x7f050018;
        public static int font_color_link = 0x7f050019;
        public static int font_color_main = 0x7f05001a;
        public static int font_color_separation = 0x7f05001b;
        public static int font_color_sub = 0x7f05001c;
        public static int font_color_time_picker_sub = 0x7f05001d;
        public static int pickup_element_bg_color = 0x7f050020;
        public static int recommen_setting_icon_bg = 0x7f050021;
        public static int switch_false_color = 0x7f050022;
        public static int switch_true_color = 0x7f050023;
        public static int theme_color = 0x7f050024;
        public static int welcome_bar_color = 0x7f050025;
        public static int white = 0x7f050026;
    }

    public static final class dimen {
        private dimen() {}

        public static int alarm_border = 0x7f060004;
        public static int alarm_setting_buttons_edge_marginLr = 0x7f060005;
        public static int alarm_setting_buttons_marginLr = 0x7f060006;
        public static int alarm_setting_buttons_padding = 0x7f060007;
        public static int alarm_setting_days_padding = 0x7f060008;
        public static int alarm_setting_icon_marginLeft = 0x7f060009;
        public static int alarm_setting_icon_marginRight = 0x7f06000a;
        public static int alarm_setting_icon_wh = 0x7f06000b;
        public static int alarm_setting_marginTop = 0x7f06000c;
        public static int alarm_setting_paddingBottom = 0x7f06000d;
        public static int alarm_setting_paddinglr = 0x7f06000e;
        public static int alarm_setting_scrollview_paddinglr = 0x7f06000f;
        public static int alarm_setting_sound_paddingTop = 0x7f060010;
        public static int alarm_setting_sub_icon_wh = 0x7f060011;
        public static int alarm_setting_volume_marginBottom = 0x7f060012;
        public static int alarm_setting_volume_seekbar_margin_right = 0x7f060013;
        public static int alarmlist_add_button_wh = 0x7f060014;
        public static int alarmlist_scroll_spacer_height = 0x7f060015;
        public static int alarmlist_time_textSize = 0x7f060016;
        public static int day_toggle_margin = 0x7f060020;
        public static int day_toggle_size = 0x7f060021;
        public static int day_toggle_textSize = 0x7f060022;
        public static int news_container_marginLR = 0x7f060023;
        public static int news_description_marginTop = 0x7f060024;
        public static int news_original_site_link_marginTop = 0x7f060025;
        public static int news_source_marginLeft = 0x7f060026;
        public static int news_source_marginTop = 0x7f060027;
        public static int news_source_thumbnail_wh = 0x7f060028;
        public static int news_thumbnail_marginLR = 0x7f060029;
        public static int news_thumbnail_marginTop = 0x7f06002a;
        public static int news_title_marginTop = 0x7f06002b;
        public static int padding_lr = 0x7f06003b;
        public static int pickup_close_marginLeft = 0x7f06003c;
        public static int pickup_close_marginTop = 0x7f06003d;
        public static int pickup_close_padding = 0x7f06003e;
        public static int pickup_close_wh = 0x7f06003f;
        public static int pickup_element_icon_marginLeft = 0x7f060040;
        public static int pickup_element_icon_marginRight = 0x7f060041;
        public static int pickup_element_icon_wh = 0x7f060042;
        public static int pickup_element_main_font_size = 0x7f060043;
        public static int pickup_element_marginTop = 0x7f060044;
        public static int pickup_element_paddingTb = 0x7f060045;
        public static int pickup_news_marginTop = 0x7f060046;
        public static int pickup_news_scroll_spacer_height = 0x7f060047;
        public static int pickup_news_thumbnail_margin = 0x7f060048;
        public static int pickup_news_thumbnail_wh = 0x7f060049;
        public static int pickup_news_title_marginLeft = 0x7f06004a;
        public static int pickup_news_title_marginTop = 0x7f06004b;
        public static int pickup_schedule_close_marginLeft = 0x7f06004c;
        public static int pickup_schedule_close_marginRight = 0x7f06004d;
        public static int pickup_schedule_close_marginTop = 0x7f06004e;
        public static int pickup_schedule_date_text = 0x7f06004f;
        public static int pickup_schedule_date_w = 0x7f060050;
        public static int pickup_schedule_element_padding = 0x7f060051;
        public static int pickup_schedule_icon_date_text = 0x7f060052;
        public static int pickup_schedule_interval = 0x7f060053;
        public static int pickup_schedule_month_divider_marginTop = 0x7f060054;
        public static int pickup_schedule_month_divider_paddingBottom = 0x7f060055;
        public static int pickup_schedule_month_divider_paddingLeft = 0x7f060056;
        public static int pickup_schedule_month_divider_paddingTop = 0x7f060057;
        public static int pickup_schedule_next_event_text_width = 0x7f060058;
        public static int pickup_schedule_spacer_height = 0x7f060059;
        public static int pickup_schedule_title_paddingRight = 0x7f06005a;
        public static int pickup_title_marginTop = 0x7f06005b;
        public static int recommen_setting_element_button_marginTop = 0x7f06005c;
        public static int recommen_setting_element_button_minWidth = 0x7f06005d;
        public static int recommen_setting_element_icon_wh = 0x7f06005e;
        public static int recommen_setting_element_marginLr = 0x7f06005f;
        public static int recommen_setting_element_marginTop = 0x7f060060;
        public static int recommen_setting_element_msg_button_marginLeft = 0x7f060061;
        public static int recommen_setting_scrollView_paddingBottom = 0x7f060062;
        public static int recommen_setting_title_marginBottom = 0x7f060063;
        public static int recommen_setting_title_marginLeft = 0x7f060064;
        public static int recommen_setting_title_marginTop = 0x7f060065;
        public static int recommended_setting_icon_marginRight = 0x7f060066;
        public static int recommended_setting_icon_wh = 0x7f060067;
        public static int recommended_setting_marginLr = 0x7f060068;
        public static int recommended_setting_marginTop = 0x7f060069;
        public static int setting_day_toggle_margin = 0x7f06006a;
        public static int setting_day_toggle_size = 0x7f06006b;
        public static int setting_day_toggle_textSize = 0x7f06006c;
        public static int setting_time_picker_colon_font_size = 0x7f06006d;
        public static int setting_time_picker_colon_marginLr = 0x7f06006e;
        public static int setting_time_picker_font_size = 0x7f06006f;
        public static int setting_time_picker_indicator_width = 0x7f060070;
        public static int setting_time_picker_item_space = 0x7f060071;
        public static int setting_time_picker_paddingBottom = 0x7f060072;
        public static int setting_time_picker_paddingTop = 0x7f060073;
        public static int setting_vibration_checkbox_wh = 0x7f060074;
        public static int welcome_button_marginBottom = 0x7f060075;
        public static int welcome_button_marginLr = 0x7f060076;
        public static int welcome_icon_marginBottom = 0x7f060077;
        public static int welcome_icon_marginTop = 0x7f060078;
        public static int welcome_icon_wh = 0x7f060079;
        public static int welcome_title_marginBottom = 0x7f06007a;
    }

    public static final class drawable {
        private drawable() {}

        public static int add_alarm_button = 0x7f070000;
        public static int alarmlist_element_bg = 0x7f070004;
        public static int back = 0x7f070005;
        public static int border = 0x7f070006;
        public static int button_custom = 0x7f070007;
        public static int checkbox_checked = 0x7f070008;
        public static int checkbox_unchecked = 0x7f070009;
        public static int custom_button = 0x7f07001d;
        public static int custom_button_setting = 0x7f07001e;
        public static int custom_checkbox = 0x7f07001f;
        public static int custom_checkbox_setting = 0x7f070020;
        public static int custom_truck = 0x7f070021;
        public static int customswitchselector = 0x7f070022;
        public static int icon = 0x7f070025;
        public static int news_thumbnail = 0x7f070026;
        public static int next_alarm_icon = 0x7f070027;
        public static int pickup_close = 0x7f070036;
        public static int pickup_element_bg = 0x7f070037;
        public static int pickup_schedule_bg = 0x7f070038;
        public static int pickup_schedule_month_divider_bg = 0x7f070039;
        public static int recommen_icon_bg = 0x7f07003a;
        public static int schedule_icon = 0x7f07003b;
        public static int setting_checkbox_checked = 0x7f07003c;
        public static int setting_checkbox_unchecked = 0x7f07003d;
        public static int setting_checkbox_unckecked = 0x7f07003e;
        public static int snooze_icon = 0x7f07003f;
        public static int sound_icon = 0x7f070040;
        public static int sound_volume_icon = 0x7f070041;
        public static int sound_volume_sub_icon = 0x7f070042;
        public static int toggle_button = 0x7f070043;
        public static int toggle_status_off = 0x7f070044;
        public static int toggle_status_on = 0x7f070045;
        public static int vibration_icon = 0x7f070046;
        public static int welcome_header = 0x7f070047;
    }

    public static final class id {
        private id() {}

        public static int LinearLayout1 = 0x7f080000;
        public static int ad_spacer = 0x7f080027;
        public static int ad_view_container = 0x7f080028;
        public static int ala_add_alarm_button = 0x7f08002b;
        public static int ala_currentDate = 0x7f08002c;
        public static int ala_currentTime = 0x7f08002d;
        public static int alarmListTable = 0x7f08002e;
        public static int alarm_current_time = 0x7f08002f;
        public static int alarm_snooze_button = 0x7f080030;
        public static int alarm_stop_button = 0x7f080031;
        public static int dialog_root = 0x7f08003e;
        public static int main_container = 0x7f08004a;
        public static int news_container = 0x7f08004b;
        public static int news_description = 0x7f08004c;
        public static int news_source = 0x7f08004d;
        public static int news_source_thumbnail = 0x7f08004e;
        public static int news_thumbnail = 0x7f08004f;
        public static int news_title = 0x7f080050;
        public static int original_site_link = 0x7f080059;
        public static int pickup_back = 0x7f08005a;
        public static int pickup_close = 0x7f08005b;
        public static int pickup_news_container = 0x7f08005c;
        public static int pickup_news_source = 0x7f08005d;
        public static int pickup_news_thumbnail = 0x7f08005e;
        public static int pickup_news_title = 0x7f08005f;
        public static int pickup_next_alarm_container = 0x7f080060;
        public static int pickup_next_alarm_none = 0x7f080061;
        public static int pickup_next_event = 0x7f080062;
        public static int pickup_next_event_time = 0x7f080063;
        public static int pickup_next_label = 0x7f080064;
        public static int pickup_next_time = 0x7f080065;
        public static int pickup_schedule_container = 0x7f080066;
        public static int pickup_title = 0x7f080067;
        public static int recommen_setting_back = 0x7f080068;
        public static int recommen_setting_notification = 0x7f080069;
        public static int recommen_setting_notify_setting_button = 0x7f08006a;
        public static int recommen_setting_overlay = 0x7f08006b;
        public static int recommen_setting_overlay_setting_button = 0x7f08006c;
        public static int recommended_setting_container = 0x7f08006d;
        public static int schedule_available = 0x7f080071;
        public static int schedule_dtse = 0x7f080072;
        public static int schedule_icon_date = 0x7f080073;
        public static int schedule_not_available = 0x7f080074;
        public static int schedule_root_container = 0x7f080075;
        public static int schedule_title = 0x7f080076;
        public static int scrollView = 0x7f080077;
        public static int setting_back = 0x7f080078;
        public static int setting_day_container = 0x7f080079;
        public static int setting_day_fri = 0x7f08007a;
        public static int setting_day_mon = 0x7f08007b;
        public static int setting_day_sat = 0x7f08007c;
        public static int setting_day_sun = 0x7f08007d;
        public static int setting_day_thu = 0x7f08007e;
        public static int setting_day_tue = 0x7f08007f;
        public static int setting_day_wed = 0x7f080080;
        public static int setting_delete = 0x7f080081;
        public static int setting_label_title = 0x7f080082;
        public static int setting_save = 0x7f080083;
        public static int setting_snooze_duration_row = 0x7f080084;
        public static int setting_snooze_duration_title = 0x7f080085;
        public static int setting_snooze_duration_val = 0x7f080086;
        public static int setting_sound_row = 0x7f080087;
        public static int setting_sound_title = 0x7f080088;
        public static int setting_sound_val = 0x7f080089;
        public static int setting_sound_volume_dialog_val = 0x7f08008a;
        public static int setting_sound_volume_row = 0x7f08008b;
        public static int setting_sound_volume_seekbar = 0x7f08008c;
        public static int setting_sound_volume_side_val = 0x7f08008d;
        public static int setting_sound_volume_title = 0x7f08008e;
        public static int setting_sound_volume_val = 0x7f08008f;
        public static int setting_time_picker_hour = 0x7f080090;
        public static int setting_time_picker_min = 0x7f080091;
        public static int setting_vibration_checkbox = 0x7f080092;
        public static int setting_vibration_row = 0x7f080093;
        public static int setting_vibration_title = 0x7f080094;
        public static int spacer = 0x7f080095;
        public static int tableRow1 = 0x7f080097;
        public static int welcome_setting = 0x7f0800aa;
        public static int welcome_title_text = 0x7f0800ab;
    }

    public static final class layout {
        private layout() {}

        public static int alarm = 0x7f0a0001;
        public static int alarm_setting = 0x7f0a0002;
        public static int alarm_sound_volume_dialog = 0x7f0a0003;
        public static int alarmlist = 0x7f0a0004;
        public static int alarmlist_element = 0x7f0a0005;
        public static int alarmlist_element_checkbox = 0x7f0a0006;
        public static int alarmlist_element_spacer = 0x7f0a0007;
        public static int divider_horizontal = 0x7f0a000b;
        public static int news = 0x7f0a000c;
        public static int pickup = 0x7f0a0014;
        public static int pickup_news_element = 0x7f0a0015;
        public static int pickup_news_element_spacer = 0x7f0a0016;
        public static int recommended_setting = 0x7f0a0017;
        public static int schedule_container_element = 0x7f0a0018;
        public static int schedule_element = 0x7f0a0019;
        public static int schedule_element_month_divider = 0x7f0a001a;
        public static int schedule_element_spacer = 0x7f0a001b;
        public static int week_schedule = 0x7f0a001d;
        public static int welcome = 0x7f0a001e;
    }

    public static final class string {
        private string() {}

        public static int adUnitId = 0x7f0b0003;
        public static int adUnitId_list = 0x7f0b0004;
        public static int adUnitId_list_after_alarm = 0x7f0b0005;
        public static int adUnitId_news_banner = 0x7f0b0006;
        public static int adUnitId_schedule = 0x7f0b0007;
        public static int adUnitId_setting = 0x7f0b0008;
        public static int adUnitId_todays_pickup_banner = 0x7f0b0009;
        public static int adUnitId_todays_pickup_native = 0x7f0b000a;
        public static int adUnitId_todays_pickup_native_news1 = 0x7f0b000b;
        public static int adUnitId_todays_pickup_native_news2 = 0x7f0b000c;
        public static int alarm_sound_not_found = 0x7f0b000d;
        public static int alarming_auto_close_message = 0x7f0b000e;
        public static int alarming_auto_close_title = 0x7f0b000f;
        public static int app_name = 0x7f0b0011;
        public static int calc_clear = 0x7f0b0012;
        public static int calc_correct = 0x7f0b0013;
        public static int calc_dialog_title = 0x7f0b0014;
        public static int calc_level_easy = 0x7f0b0015;
        public static int calc_level_hard = 0x7f0b0016;
        public static int calc_time_unit = 0x7f0b0017;
        public static int calc_wrong = 0x7f0b0018;
        public static int cancel = 0x7f0b0019;
        public static int confirmation = 0x7f0b002c;
        public static int day_abbrev = 0x7f0b002e;
        public static int day_of_the_week_abbrev_fri = 0x7f0b002f;
        public static int day_of_the_week_abbrev_mon = 0x7f0b0030;
        public static int day_of_the_week_abbrev_sat = 0x7f0b0031;
        public static int day_of_the_week_abbrev_sun = 0x7f0b0032;
        public static int day_of_the_week_abbrev_thu = 0x7f0b0033;
        public static int day_of_the_week_abbrev_tue = 0x7f0b0034;
        public static int day_of_the_week_abbrev_wed = 0x7f0b0035;
        public static int default_web_client_id = 0x7f0b0036;
        public static int eval_1st_request_dialog_message = 0x7f0b0037;
        public static int eval_1st_request_dialog_negative = 0x7f0b0038;
        public static int eval_1st_request_dialog_positive = 0x7f0b0039;
        public static int eval_1st_request_dialog_title = 0x7f0b003a;
        public static int eval_2nd_request_dialog_message = 0x7f0b003b;
        public static int eval_2nd_request_dialog_negative = 0x7f0b003c;
        public static int eval_2nd_request_dialog_positive = 0x7f0b003d;
        public static int eval_2nd_request_dialog_title = 0x7f0b003e;
        public static int eval_thankyou_dialog_message = 0x7f0b003f;
        public static int eval_thankyou_dialog_positive = 0x7f0b0040;
        public static int firebase_database_url = 0x7f0b0044;
        public static int gcm_defaultSenderId = 0x7f0b0048;
        public static int google_api_key = 0x7f0b0049;
        public static int google_app_id = 0x7f0b004a;
        public static int google_crash_reporting_api_key = 0x7f0b004b;
        public static int google_play_url = 0x7f0b004c;
        public static int google_storage_bucket = 0x7f0b004d;
        public static int hour_abbrev = 0x7f0b004e;
        public static int label = 0x7f0b004f;
        public static int label_help = 0x7f0b0050;
        public static int list_add_alarm = 0x7f0b0051;
        public static int minute_abbrev = 0x7f0b0052;
        public static int news_description_ellipsis = 0x7f0b0056;
        public static int next_alarm = 0x7f0b0057;
        public static int next_alarm_is_none = 0x7f0b0058;
        public static int next_alarm_time = 0x7f0b0059;
        public static int next_alarm_time_toast = 0x7f0b005a;
        public static int next_event = 0x7f0b005b;
        public static int no_event_today = 0x7f0b005c;
        public static int no_title = 0x7f0b005d;
        public static int no_upcoming_alarm = 0x7f0b005e;
        public static int notification_alarming = 0x7f0b005f;
        public static int notification_alarming_msg_line1 = 0x7f0b0060;
        public static int notification_alarming_msg_line2 = 0x7f0b0061;
        public static int notification_set_snooze = 0x7f0b0062;
        public static int notification_snooze_msg_line1 = 0x7f0b0063;
        public static int notification_snooze_msg_line2 = 0x7f0b0064;
        public static int ok = 0x7f0b0070;
        public static int oobe_notification_permit_msg1 = 0x7f0b0071;
        public static int oobe_notification_permit_msg2 = 0x7f0b0072;
        public static int oobe_notification_permit_title = 0x7f0b0073;
        public static int oobe_setup_button_label = 0x7f0b0074;
        public static int oobe_setup_msg = 0x7f0b0075;
        public static int oobe_welcome = 0x7f0b0076;
        public static int original_site_link = 0x7f0b0077;
        public static int overlays_dialog_message = 0x7f0b0078;
        public static int overlays_dialog_ok = 0x7f0b0079;
        public static int overlays_dialog_title = 0x7f0b007a;
        public static int overlays_dialog_title_2 = 0x7f0b007b;
        public static int pickup_title = 0x7f0b007c;
        public static int please_permit = 0x7f0b007d;
        public static int project_id = 0x7f0b007e;
        public static int recommen_battery_msg = 0x7f0b007f;
        public static int recommen_battery_title = 0x7f0b0080;
        public static int recommen_goto_setting = 0x7f0b0081;
        public static int recommen_msg = 0x7f0b0082;
        public static int recommen_notify_msg = 0x7f0b0083;
        public static int recommen_notify_title = 0x7f0b0084;
        public static int recommen_overlay_msg = 0x7f0b0085;
        public static int recommen_overlay_title = 0x7f0b0086;
        public static int recommen_please_permit = 0x7f0b0087;
        public static int recommen_silentmode_msg = 0x7f0b0088;
        public static int recommen_silentmode_title = 0x7f0b0089;
        public static int recommen_talking_block_msg = 0x7f0b008a;
        public static int recommen_talking_block_title = 0x7f0b008b;
        public static int recommen_title = 0x7f0b008c;
        public static int replacedStr_alarm_org_time = 0x7f0b008d;
        public static int replacedStr_snooze_duration = 0x7f0b008e;
        public static int schedule_title = 0x7f0b0096;
        public static int setting_back = 0x7f0b0097;
        public static int setting_calc_level = 0x7f0b0098;
        public static int setting_calc_num = 0x7f0b0099;
        public static int setting_category_basic = 0x7f0b009a;
        public static int setting_category_other = 0x7f0b009b;
        public static int setting_category_snooze = 0x7f0b009c;
        public static int setting_category_sound = 0x7f0b009d;
        public static int setting_category_stop = 0x7f0b009e;
        public static int setting_category_vibration = 0x7f0b009f;
        public static int setting_day = 0x7f0b00a0;
        public static int setting_delete = 0x7f0b00a1;
        public static int setting_everyday = 0x7f0b00a2;
        public static int setting_minute = 0x7f0b00a3;
        public static int setting_save = 0x7f0b00a4;
        public static int setting_second = 0x7f0b00a5;
        public static int setting_shake_num = 0x7f0b00a6;
        public static int setting_snooze = 0x7f0b00a7;
        public static int setting_snooze_duration = 0x7f0b00a8;
        public static int setting_sound = 0x7f0b00a9;
        public static int setting_sound_fadein = 0x7f0b00aa;
        public static int setting_sound_volume = 0x7f0b00ab;
        public static int setting_stop_type = 0x7f0b00ac;
        public static int setting_time = 0x7f0b00ad;
        public static int setting_vibration = 0x7f0b00ae;
        public static int shake_dialog_title = 0x7f0b00af;
        public static int shake_message = 0x7f0b00b0;
        public static int shake_time_unit = 0x7f0b00b1;
        public static int snooze = 0x7f0b00b2;
        public static int stop = 0x7f0b00b4;
        public static int system_update_alert_message = 0x7f0b00b5;
        public static int toast_cancel_snooze = 0x7f0b00b6;
        public static int toast_no_ringtone = 0x7f0b00b7;
        public static int toast_set_alarm = 0x7f0b00b8;
        public static int toast_set_snooze = 0x7f0b00b9;
        public static int toast_stop_alarm = 0x7f0b00ba;
        public static int top_news = 0x7f0b00bb;
        public static int weather_api_key = 0x7f0b00bd;
        public static int weather_icon_url = 0x7f0b00be;
        public static int weather_request_url = 0x7f0b00bf;
    }

    public static final class style {
        private style() {}

        public static int CustomCheckBox = 0x7f0c0000;
        public static int CustomCheckBoxSetting = 0x7f0c0001;
        public static int SwitchTextAppearance = 0x7f0c0002;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f0e0001;
    }
}
