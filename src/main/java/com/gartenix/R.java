package com.gartenix;

public final class R {
    public static final class anim {
        public static final int rotate_down=0x7f04000f;
        public static final int rotate_up=0x7f040010;
    }
    public static final class attr {
        public static final int abstractWheelViewStyle=0x7f010050;
        public static final int actionViewId=0x7f010041;
        public static final int actions_layout=0x7f010036;
        public static final int actions_spacing=0x7f010035;
        public static final int border_color=0x7f010044;
        public static final int border_width=0x7f010043;
        public static final int content_layout=0x7f010037;
        public static final int effect_actions=0x7f01003e;
        public static final int effect_content=0x7f01003f;
        public static final int effects=0x7f010032;
        public static final int effects_interpolator=0x7f010040;
        public static final int fade_max_value=0x7f01003a;
        public static final int fade_type=0x7f010031;
        public static final int fling_duration=0x7f01003b;
        public static final int isAllVisible=0x7f010046;
        public static final int isCyclic=0x7f01004d;
        public static final int itemOffsetPercent=0x7f010047;
        public static final int itemsDimmedAlpha=0x7f01004c;
        public static final int itemsPadding=0x7f010048;
        public static final int selectionDividerActiveAlpha=0x7f01004a;
        public static final int selectionDividerDimmedAlpha=0x7f010049;
        public static final int selectionDividerForAbstractWheelView=0x7f01004b;
        public static final int selectionDividerHeightForAbstractWheelView=0x7f01004e;
        public static final int selectionDividerWidth=0x7f01004f;
        public static final int shadow_drawable=0x7f010038;
        public static final int shadow_width=0x7f010039;
        public static final int spacing=0x7f010034;
        public static final int spacing_type=0x7f010030;
        public static final int swiping_edge_width=0x7f01003c;
        public static final int swiping_enabled=0x7f01003d;
        public static final int swiping_type=0x7f010033;
        public static final int toolViewId=0x7f010042;
        public static final int visibleItems=0x7f010045;
    }
    public static final class color {
        public static final int color_f1f3f7=0x7f070042;
        public static final int dividing_line=0x7f070041;
        public static final int voicepath=0x7f070040;
    }
    public static final class dimen {
        public static final int default_actionscontentview_actions_spacing=0x7f0a002b;
        public static final int default_actionscontentview_spacing=0x7f0a002a;
        public static final int default_actionscontentview_swiping_edge_width=0x7f0a002c;
        public static final int m1_text_size_15=0x7f0a0031;
        public static final int m1_text_size_17=0x7f0a0032;
        public static final int m1_text_size_19=0x7f0a0033;
        public static final int m1_text_size_20=0x7f0a0034;
        public static final int m1_text_size_22=0x7f0a0035;
        public static final int m1_text_size_25=0x7f0a0036;
        public static final int m1_text_size_26=0x7f0a0037;
        public static final int photo_size_144=0x7f0a0030;
        public static final int photo_size_48=0x7f0a002e;
        public static final int photo_size_72=0x7f0a002d;
        public static final int photo_size_96=0x7f0a002f;
    }
    public static final class drawable {
        public static final int alert_bg=0x7f02001a;
        public static final int alert_btn_left_pressed=0x7f02001b;
        public static final int alert_btn_right_pressed=0x7f02001c;
        public static final int alert_btn_single_pressed=0x7f02001d;
        public static final int alertdialog_left_selector=0x7f02001e;
        public static final int alertdialog_right_selector=0x7f02001f;
        public static final int alertdialog_single_selector=0x7f020020;
        public static final int bg_loading_dialog=0x7f02002d;
        public static final int bg_set_label=0x7f02002f;
        public static final int border_bg=0x7f020038;
        public static final int bottom_bg=0x7f020039;
        public static final int corners_bg=0x7f020077;
        public static final int ic_edit_name=0x7f0200cc;
        public static final int ic_launcher=0x7f0200cd;
        public static final int ic_play=0x7f0200ce;
        public static final int ic_play_dis=0x7f0200cf;
        public static final int ic_play_pause=0x7f0200d0;
        public static final int ic_pulldown_arrow=0x7f0200d1;
        public static final int ic_record_stop=0x7f0200d2;
        public static final int ic_richpush_actionbar_back=0x7f0200d3;
        public static final int ic_richpush_actionbar_divider=0x7f0200d4;
        public static final int ic_tape=0x7f0200d5;
        public static final int icon_loading_anim=0x7f02010d;
        public static final int icon_success=0x7f020134;
        public static final int icon_warnning=0x7f02013c;
        public static final int jpush_notification_icon=0x7f020158;
        public static final int loading_1=0x7f020164;
        public static final int loading_10=0x7f020165;
        public static final int loading_11=0x7f020166;
        public static final int loading_12=0x7f020167;
        public static final int loading_2=0x7f020168;
        public static final int loading_3=0x7f020169;
        public static final int loading_4=0x7f02016a;
        public static final int loading_5=0x7f02016b;
        public static final int loading_6=0x7f02016c;
        public static final int loading_7=0x7f02016d;
        public static final int loading_8=0x7f02016e;
        public static final int loading_9=0x7f02016f;
        public static final int recording_background=0x7f020274;
        public static final int recording_check_ok=0x7f020275;
        public static final int recording_left_btn_bg=0x7f020276;
        public static final int recording_right_btn_bg=0x7f020277;
        public static final int recording_volume_0=0x7f020278;
        public static final int recording_volume_1=0x7f020279;
        public static final int recording_volume_2=0x7f02027a;
        public static final int recording_volume_3=0x7f02027b;
        public static final int recording_volume_4=0x7f02027c;
        public static final int recording_volume_5=0x7f02027d;
        public static final int recording_volume_6=0x7f02027e;
        public static final int recording_volume_7=0x7f02027f;
        public static final int richpush_btn_selector=0x7f02028b;
        public static final int rp_del=0x7f02028f;
        public static final int rp_discard=0x7f020290;
        public static final int rp_no_del=0x7f020292;
        public static final int stripes=0x7f0202c1;
        public static final int tiledstripes=0x7f0202c7;
        public static final int top_bg=0x7f0202cf;
        public static final int trans_bg=0x7f0202d0;
    }
    public static final class id {
        public static final int action_view=0x7f0c0038;
        public static final int actionbarLayoutId=0x7f0c0275;
        public static final int actions=0x7f0c0064;
        public static final int actions_width=0x7f0c0062;
        public static final int all=0x7f0c0067;
        public static final int both=0x7f0c0047;
        public static final int btn_record_cancel=0x7f0c022c;
        public static final int btn_record_instert=0x7f0c022b;
        public static final int close_btn=0x7f0c0283;
        public static final int content=0x7f0c0065;
        public static final int edge=0x7f0c006e;
        public static final int et_recode_edite_name=0x7f0c0222;
        public static final int expandable=0x7f0c0036;
        public static final int expandable_toggle_button=0x7f0c0035;
        public static final int fling=0x7f0c0068;
        public static final int fling_closing=0x7f0c0069;
        public static final int fling_opening=0x7f0c006a;
        public static final int full=0x7f0c006f;
        public static final int img_paly=0x7f0c022a;
        public static final int img_record=0x7f0c0224;
        public static final int img_record_edite_name=0x7f0c0223;
        public static final int scroll=0x7f0c006b;
        public static final int scroll_closing=0x7f0c006c;
        public static final int scroll_opening=0x7f0c006d;
        public static final int show_img=0x7f0c0281;
        public static final int show_text=0x7f0c0282;
        public static final int text=0x7f0c029c;
        public static final int tool_view=0x7f0c0039;
        public static final int imgRichpushBtnBack=0x7f0c0276;
        public static final int imgView=0x7f0c0277;
        public static final int pull_note=0x7f0c02af;
        public static final int refresh_time=0x7f0c02b0;
        public static final int tvRichpushTitle=0x7f0c0278;
        public static final int iv_volume_recording=0x7f0c0229;
        public static final int item_section_layout=0x7f0c0037;
        public static final int ll_recode_edite_name=0x7f0c0220;
        public static final int none=0x7f0c0066;
        public static final int right_offset=0x7f0c0063;
        public static final int rl_record_bg=0x7f0c0225;
        public static final int tv_dialogtitle=0x7f0c0221;
        public static final int tv_videoTime=0x7f0c0228;
        public static final int tv_videoTitle=0x7f0c0227;
        public static final int vp_voide_bg=0x7f0c0226;
    }
    public static final class integer {
        public static final int default_actionscontentview_fade_max_value=0x7f080004;
        public static final int default_actionscontentview_fling_duration=0x7f080005;
    }
    public static final class layout {
        public static final int common_record_video_2=0x7f030035;
        public static final int jpush_richpush_actionbar_layout=0x7f030052;
        public static final int layout_loading_toast=0x7f030054;
        public static final int pull_refresh_refresh_layout=0x7f030078;
        public static final int pull_refresh_tool_layout=0x7f030079;
        public static final int wheel_text_centered=0x7f0300f4;
        public static final int wheel_text_centered_dark_back=0x7f0300f5;
        public static final int wheel_text_item=0x7f0300f6;
    }
    public static final class string {
        public static final int app_name=0x7f0d011b;
        public static final int common_cancel=0x7f0d012c;
        public static final int common_use=0x7f0d012d;
        public static final int note_not_update=0x7f0d0120;
        public static final int note_pull_down=0x7f0d011c;
        public static final int note_pull_loading=0x7f0d011e;
        public static final int note_pull_refresh=0x7f0d011d;
        public static final int note_update_at=0x7f0d011f;
        public static final int common_recode_play=0x7f0d0121;
        public static final int common_recode_playEnd=0x7f0d0125;
        public static final int common_recode_playing=0x7f0d0123;
        public static final int common_recode_recodeStop=0x7f0d0122;
        public static final int common_recode_recoding=0x7f0d0126;
        public static final int common_recode_stopPlay=0x7f0d0124;
        public static final int common_recode_stopRecode=0x7f0d0127;
        public static final int common_recode_tip_1=0x7f0d0128;
        public static final int common_recode_tip_2=0x7f0d0129;
        public static final int common_recode_tip_3=0x7f0d012a;
        public static final int common_recode_tip_4=0x7f0d012b;
        public static final int common_rename_tip_1=0x7f0d012e;
        public static final int common_rename_tip_2=0x7f0d012f;
        public static final int common_rename_tip_3=0x7f0d0130;
        public static final int common_rename_tip_4=0x7f0d0131;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0e002f;
        public static final int AppTheme=0x7f0e0030;
        public static final int CustomDialog=0x7f0e003f;
        public static final int Theme_CustomDialog=0x7f0e0041;
        public static final int et_style_all=0x7f0e0040;
    }
    public static final class styleable {
        public static final int[] AbstractWheelView={
            0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
            0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c,
            0x7f01004d
        };
        public static final int AbstractWheelView_isAllVisible=1;
        public static final int AbstractWheelView_isCyclic=8;
        public static final int AbstractWheelView_itemOffsetPercent=2;
        public static final int AbstractWheelView_itemsDimmedAlpha=7;
        public static final int AbstractWheelView_itemsPadding=3;
        public static final int AbstractWheelView_selectionDividerActiveAlpha=5;
        public static final int AbstractWheelView_selectionDividerDimmedAlpha=4;
        public static final int AbstractWheelView_selectionDividerForAbstractWheelView=6;
        public static final int AbstractWheelView_visibleItems=0;
        public static final int[] ActionsContentView={
            0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
            0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
            0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
            0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
            0x7f010040
        };
        public static final int ActionsContentView_actions_layout=6;
        public static final int ActionsContentView_actions_spacing=5;
        public static final int ActionsContentView_content_layout=7;
        public static final int ActionsContentView_effect_actions=14;
        public static final int ActionsContentView_effect_content=15;
        public static final int ActionsContentView_effects=2;
        public static final int ActionsContentView_effects_interpolator=16;
        public static final int ActionsContentView_fade_max_value=10;
        public static final int ActionsContentView_fade_type=1;
        public static final int ActionsContentView_fling_duration=11;
        public static final int ActionsContentView_shadow_drawable=8;
        public static final int ActionsContentView_shadow_width=9;
        public static final int ActionsContentView_spacing=4;
        public static final int ActionsContentView_spacing_type=0;
        public static final int ActionsContentView_swiping_edge_width=12;
        public static final int ActionsContentView_swiping_enabled=13;
        public static final int ActionsContentView_swiping_type=3;
        public static final int[] CircleImageView={
            0x7f010043, 0x7f010044
        };
        public static final int CircleImageView_border_color=1;
        public static final int CircleImageView_border_width=0;
        public static final int[] WheelHorizontalView={
            0x7f01004f
        };
        public static final int WheelHorizontalView_selectionDividerWidth=0;
        public static final int[] WheelVerticalView={
            0x7f01004e
        };
        public static final int WheelVerticalView_selectionDividerHeightForAbstractWheelView=0;
        public static final int[] pullrefresh={
            0x7f010041, 0x7f010042
        };
        public static final int pullrefresh_actionViewId=0;
        public static final int pullrefresh_toolViewId=1;
    }
}
