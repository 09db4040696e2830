package com.dy.photopicker;

public final class R {

    public static final class attr {
        public static final int addPhotoBtnSrc = 2130772293;
        public static final int columnCount = 2130772292;
        public static final int height = 2130771970;
        public static final int maxSize = 2130771976;
        public static final int radius = 2130772301;
    }

    public static final class color {
        public static final int color_blue_press = 2131623976;
        public static final int color_blue_topBar = 2131623978;
        public static final int pp_theme_green_album_list_selected = 2131624099;
        public static final int pp_theme_green_album_listview_selector = 2131624100;
        public static final int pp_theme_green_title_bg = 2131624101;
        public static final int pp_theme_green_title_font = 2131624102;
        public static final int select_photo_album_listview_layout = 2131624134;
        public static final int select_photo_image_bg = 2131624135;
        public static final int select_photo_layout = 2131624136;
        public static final int select_photo_listview_photo_album_item_select = 2131624137;
        public static final int select_photo_listview_photo_album_item_select_2 = 2131624138;
        public static final int select_photo_orange = 2131624139;
        public static final int select_photo_parting_line = 2131624140;
        public static final int select_photo_shadow_delete_layout = 2131624141;
        public static final int select_photo_shadow_layout = 2131624142;
        public static final int select_photo_text_able_bg_orange = 2131624143;
        public static final int select_photo_text_able_bg_white = 2131624144;
        public static final int select_photo_text_unable_bg_white = 2131624145;
        public static final int select_photo_title_bar = 2131624146;
    }

    public static final class dimen {
        public static final int margin_1_dp = 2131296453;
    }

    public static final class drawable {
        public static final int btn_add_photo = 2130837636;
        public static final int btn_back = 2130837637;
        public static final int btn_bg_green_normal = 2130837640;
        public static final int btn_bg_green_selected = 2130837641;
        public static final int btn_bg_orange = 2130837642;
        public static final int btn_bg_white = 2130837643;
        public static final int btn_take_photo = 2130837644;
        public static final int btn_video_play = 2130837645;
        public static final int camera_video_button = 2130837660;
        public static final int check = 2130837661;
        public static final int compose_photo_delete = 2130837676;
        public static final int compose_photo_photograph = 2130837677;
        public static final int compose_photo_photograph_highlighted = 2130837678;
        public static final int compose_photo_preview_blue_right2 = 2130837679;
        public static final int compose_photo_preview_default = 2130837680;
        public static final int compose_photo_preview_green_right = 2130837681;
        public static final int compose_photo_preview_right = 2130837682;
        public static final int compose_pic_add = 2130837683;
        public static final int compose_pic_add_highlighted = 2130837684;
        public static final int navigationbar_arrow_down = 2130837839;
        public static final int navigationbar_arrow_up = 2130837840;
        public static final int navigationbar_arrow_white_down = 2130837841;
        public static final int navigationbar_arrow_white_up = 2130837842;
        public static final int photo_default_img = 2130837853;
        public static final int photo_picker_default_image = 2130837856;
        public static final int selector_btn_green = 2130837913;
        public static final int selector_listview_album_green = 2130837917;
        public static final int selector_listview_photo_album = 2130837918;
        public static final int shape_point = 2130837930;
        public static final int shape_point_green = 2130837931;
        public static final int shape_shadow = 2130837949;
        public static final int shape_shadow_green = 2130837950;
    }

    public static final class id {
        public static final int activity_photo_gridview = 2131689817;
        public static final int activity_photo_gridview_footer_view = 2131690326;
        public static final int activity_photo_gridview_header_view = 2131690327;
        public static final int activity_select_photo_album = 2131690305;
        public static final int activity_select_photo_album_layout_click = 2131690304;
        public static final int activity_select_photo_gallery_title_index = 2131690302;
        public static final int activity_select_photo_layout = 2131690306;
        public static final int activity_select_photo_layout_next_btn = 2131690310;
        public static final int activity_select_photo_layout_preview_btn = 2131690311;
        public static final int activity_select_photo_layout_primitive = 2131690308;
        public static final int activity_select_photo_layout_primitive_layout = 2131690307;
        public static final int activity_select_photo_layout_primitive_tv = 2131690309;
        public static final int activity_select_photo_shadow_layout = 2131689819;
        public static final int adapter_gridview_footer = 2131689926;
        public static final int adapter_gridview_frame_layout = 2131689917;
        public static final int adapter_gridview_header = 2131689916;
        public static final int adapter_gridview_photo_item_btn_scope = 2131689771;
        public static final int adapter_gridview_photo_item_btn_select = 2131689773;
        public static final int adapter_gridview_photo_item_btn_unselect = 2131689772;
        public static final int adapter_gridview_photo_item_img = 2131689919;
        public static final int adapter_gridview_photo_item_layout = 2131689918;
        public static final int adapter_gridview_photo_item_select_delete = 2131690123;
        public static final int adapter_gridview_photo_item_select_scope = 2131689922;
        public static final int adapter_gridview_photo_item_shadow_click = 2131689921;
        public static final int adapter_gridview_photo_item_shadow_select = 2131689920;
        public static final int adapter_gridview_take_photo_layout = 2131689925;
        public static final int adapter_gridview_video_duration = 2131689924;
        public static final int adapter_gridview_video_layout = 2131689923;
        public static final int adapter_listview_photo_album_item_img = 2131689928;
        public static final int adapter_listview_photo_album_item_layout = 2131689927;
        public static final int adapter_listview_photo_album_item_name = 2131689930;
        public static final int adapter_listview_photo_album_item_num = 2131689931;
        public static final int adapter_listview_photo_album_item_point = 2131689929;
        public static final int btn_add_photo = 2131689477;
        public static final int btn_video_play = 2131689769;
        public static final int content = 2131689807;
        public static final int photo_pick_fragment = 2131689809;
        public static final int photo_pick_fragment_container = 2131689808;
        public static final int popupwindow_select_photo_album_listview = 2131689820;
        public static final int select_photo_gallery_fragment_iv = 2131689775;
        public static final int select_photo_gallery_fragment_layout = 2131689774;
        public static final int select_photo_gallery_layout = 2131689765;
        public static final int select_photo_gallery_pages = 2131690303;
        public static final int select_photo_gallery_view_pager = 2131689767;
        public static final int title_left_bt = 2131690301;
        public static final int titlebar_gallery = 2131689766;
        public static final int titlebar_photo_pick = 2131689818;
        public static final int toolbar_gallery = 2131689768;
        public static final int tv_video_size = 2131689770;
    }

    public static final class layout {
        public static final int activity_gallery = 2130968625;
        public static final int activity_gallery_viewpager_item = 2130968626;
        public static final int activity_photo_gallery = 2130968634;
        public static final int activity_photo_pick = 2130968635;
        public static final int activity_select_photo = 2130968640;
        public static final int adapter_gridview_photo_item = 2130968654;
        public static final int adapter_listview_photo_album_item = 2130968655;
        public static final int item_add_photo = 2130968696;
        public static final int item_pick_photo = 2130968716;
        public static final int titlebar_gallery = 2130968763;
        public static final int titlebar_photo_pick = 2130968764;
        public static final int toolbar_gallery = 2130968765;
        public static final int toolbar_photo_pick = 2130968766;
        public static final int view_footer_gridview_photo = 2130968770;
        public static final int view_header_gridview_photo = 2130968771;
    }

    public static final class string {
        public static final int app_name = 2131230819;
        public static final int select_photo_all_image = 2131230922;
        public static final int select_photo_all_photo = 2131230923;
        public static final int select_photo_all_video = 2131230924;
        public static final int select_photo_cancel = 2131230925;
        public static final int select_photo_image_count_limit = 2131230926;
        public static final int select_photo_inexistent = 2131230927;
        public static final int select_photo_next = 2131230928;
        public static final int select_photo_next_null = 2131230929;
        public static final int select_photo_preview = 2131230930;
        public static final int select_photo_primitive = 2131230931;
        public static final int select_photo_primitive_null = 2131230932;
        public static final int select_photo_video_count_limit = 2131230933;
        public static final int select_photo_video_size = 2131230934;
    }

    public static final class styleable {
        public static final int[] PickPhotoView = {R.attr.height, R.attr.maxSize, R.attr.columnCount, R.attr.addPhotoBtnSrc};
        public static final int PickPhotoView_addPhotoBtnSrc = 3;
        public static final int PickPhotoView_columnCount = 2;
        public static final int PickPhotoView_height = 0;
        public static final int PickPhotoView_maxSize = 1;
        public static final int[] RoundedCornerLayout = {R.attr.radius};
        public static final int RoundedCornerLayout_radius = 0;
    }

    public static final class style {
        public static final int PhotoPickerBaseTheme = 2131361998;
        public static final int PhotoPickerTheme = 2131361999;
    }
}
