package com.dy.pulltorefresh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#CirclePageIndicator_cradius
         */
        public static final int cradius=0x7f0100bf;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_clipPadding
         */
        public static final int clipPadding=0x7f0101a0;
        /**
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_footerColor
         */
        public static final int footerColor=0x7f0101a1;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_footerLineHeight
         */
        public static final int footerLineHeight=0x7f0101a2;
        /**
         * <p>Must be an integer value, such as "<code>100</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_footerIndicatorStyle
         */
        public static final int footerIndicatorStyle=0x7f0101a3;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_footerIndicatorHeight
         */
        public static final int footerIndicatorHeight=0x7f0101a4;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_footerIndicatorUnderlinePadding
         */
        public static final int footerIndicatorUnderlinePadding=0x7f0101a5;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_footerPadding
         */
        public static final int footerPadding=0x7f0101a6;
        /**
         * <p>Must be an integer value, such as "<code>100</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_linePosition
         */
        public static final int linePosition=0x7f0101a7;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_selectedBold
         */
        public static final int selectedBold=0x7f0101a8;
        /**
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_selectedColor
         */
        public static final int selectedColor=0x7f01000e;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_topPadding
         */
        public static final int topPadding=0x7f0101aa;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#TitlePageIndicator_titlePadding
         */
        public static final int titlePadding=0x7f0101a9;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#CirclePageIndicator_centered
         */
        public static final int centered=0x7f010000;
        /**
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#CirclePageIndicator_fillColor
         */
        public static final int fillColor=0x7f0100bd;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#UnderlinePageIndicator_fades
         */
        public static final int fades=0x7f0101bc;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#CirclePageIndicator_snap
         */
        public static final int snap=0x7f0100c0;
        /**
         * <p>Must be a float or fraction value, such as "<code>1.2</code>" or "<code>60%p</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#LinePageIndicator_lineWidth
         */
        public static final int lineWidth=0x7f01012e;
        /**
         * <p>Must be a float value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#LinePageIndicator_gapWidth
         */
        public static final int gapWidth=0x7f01012f;
        /**
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#LinePageIndicator_unselectedColor
         */
        public static final int unselectedColor=0x7f010013;
        /**
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#CirclePageIndicator_pageColor
         */
        public static final int pageColor=0x7f0100be;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#CirclePageIndicator_strokeWidth
         */
        public static final int strokeWidth=0x7f01000f;
        /**
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#CirclePageIndicator_strokeColor
         */
        public static final int strokeColor=0x7f0100c1;
        /**
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#UnderlinePageIndicator_fadeLength
         */
        public static final int fadeLength=0x7f0101be;
        /**
         * <p>Must be an integer value, such as "<code>100</code>".
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#UnderlinePageIndicator_fadeDelay
         */
        public static final int fadeDelay=0x7f0101bd;
        /**
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#ViewPagerIndicator_vpiCirclePageIndicatorStyle
         */
        public static final int vpiCirclePageIndicatorStyle=0x7f0101c4;
        /**
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#ViewPagerIndicator_vpiIconPageIndicatorStyle
         */
        public static final int vpiIconPageIndicatorStyle=0x7f0101c5;
        /**
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#ViewPagerIndicator_vpiLinePageIndicatorStyle
         */
        public static final int vpiLinePageIndicatorStyle=0x7f0101c6;
        /**
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#ViewPagerIndicator_vpiTitlePageIndicatorStyle
         */
        public static final int vpiTitlePageIndicatorStyle=0x7f0101c7;
        /**
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#ViewPagerIndicator_vpiTabPageIndicatorStyle
         */
        public static final int vpiTabPageIndicatorStyle=0x7f0101c8;
        /**
         * <p>This is a private symbol.
         * @attr ref com.dy.pulltorefresh.R.styleable#ViewPagerIndicator_vpiUnderlinePageIndicatorStyle
         */
        public static final int vpiUnderlinePageIndicatorStyle=0x7f0101c9;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f0b0005;
        public static final int default_circle_indicator_snap=0x7f0b0006;
        public static final int default_line_indicator_centered=0x7f0b0007;
        public static final int default_title_indicator_selected_bold=0x7f0b0008;
        public static final int default_underline_indicator_fades=0x7f0b0009;
    }
    public static final class color {
        public static final int black=0x7f0e000d;
        public static final int default_circle_indicator_fill_color=0x7f0e004e;
        public static final int default_circle_indicator_page_color=0x7f0e004f;
        public static final int default_circle_indicator_stroke_color=0x7f0e0050;
        public static final int default_line_indicator_selected_color=0x7f0e0051;
        public static final int default_line_indicator_unselected_color=0x7f0e0052;
        public static final int default_title_indicator_footer_color=0x7f0e0053;
        public static final int default_title_indicator_selected_color=0x7f0e0054;
        public static final int default_title_indicator_text_color=0x7f0e0055;
        public static final int default_underline_indicator_selected_color=0x7f0e0056;
        public static final int gold=0x7f0e0077;
        public static final int pull_refresh_textview=0x7f0e00af;
        public static final int transparent=0x7f0e00e0;
        public static final int vpi__background_holo_dark=0x7f0e00e6;
        public static final int vpi__background_holo_light=0x7f0e00e7;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f0e00e8;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f0e00e9;
        public static final int vpi__bright_foreground_holo_dark=0x7f0e00ea;
        public static final int vpi__bright_foreground_holo_light=0x7f0e00eb;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f0e00ec;
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f0e00ed;
        public static final int vpi__dark_theme=0x7f0e010e;
        public static final int vpi__light_theme=0x7f0e010f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090018;
        public static final int default_circle_indicator_radius=0x7f09005c;
        public static final int default_circle_indicator_stroke_width=0x7f09005d;
        public static final int default_line_indicator_gap_width=0x7f09005e;
        public static final int default_line_indicator_line_width=0x7f09005f;
        public static final int default_line_indicator_stroke_width=0x7f090060;
        public static final int default_title_indicator_clip_padding=0x7f090061;
        public static final int default_title_indicator_footer_indicator_height=0x7f090062;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f090063;
        public static final int default_title_indicator_footer_line_height=0x7f090064;
        public static final int default_title_indicator_footer_padding=0x7f090065;
        public static final int default_title_indicator_text_size=0x7f090066;
        public static final int default_title_indicator_title_padding=0x7f090067;
        public static final int default_title_indicator_top_padding=0x7f090068;
    }
    public static final class drawable {
        public static final int arrow=0x7f02005a;
        public static final int ic_launcher=0x7f0200f1;
        public static final int progressbar_bg=0x7f020164;
        public static final int vpi__tab_indicator=0x7f0201d3;
        public static final int vpi__tab_selected_focused_holo=0x7f0201d4;
        public static final int vpi__tab_selected_holo=0x7f0201d5;
        public static final int vpi__tab_selected_pressed_holo=0x7f0201d6;
        public static final int vpi__tab_unselected_focused_holo=0x7f0201d7;
        public static final int vpi__tab_unselected_holo=0x7f0201d8;
        public static final int vpi__tab_unselected_pressed_holo=0x7f0201d9;
    }
    public static final class id {
        public static final int action_settings=0x7f0f0383;
        public static final int appInfo=0x7f0f0301;
        public static final int bottom=0x7f0f003f;
        public static final int iv_head_arrowImageView=0x7f0f0363;
        public static final int load_more=0x7f0f0368;
        public static final int mListView=0x7f0f0328;
        public static final int none=0x7f0f0029;
        public static final int pb_head_progressBar=0x7f0f0364;
        public static final int pull_to_refresh_progress=0x7f0f0367;
        public static final int rel_head_contentLayout=0x7f0f0362;
        public static final int tvName=0x7f0f0302;
        public static final int tvSize=0x7f0f0304;
        public static final int tvVer=0x7f0f0303;
        public static final int tv_head_lastUpdatedTextView=0x7f0f0366;
        public static final int tv_head_tipsTextView=0x7f0f0365;
        public static final int top=0x7f0f0048;
        public static final int triangle=0x7f0f0060;
        public static final int underline=0x7f0f0061;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f0c0005;
        public static final int default_title_indicator_footer_indicator_style=0x7f0c0006;
        public static final int default_title_indicator_line_position=0x7f0c0007;
        public static final int default_underline_indicator_fade_delay=0x7f0c0008;
        public static final int default_underline_indicator_fade_length=0x7f0c0009;
    }
    public static final class layout {
        public static final int list_item=0x7f0400a3;
        public static final int p_activity_main=0x7f0400af;
        public static final int view_pull_to_refresh_head=0x7f0400c6;
        public static final int view_pull_to_refresh_load_more=0x7f0400c7;
    }
    public static final class menu {
        public static final int main=0x7f100000;
    }
    public static final class string {
        public static final int action_settings=0x7f080060;
        public static final int app_name=0x7f080063;
        public static final int hello_world=0x7f080089;
        public static final int p2refresh_doing_end_refresh=0x7f08009f;
        public static final int p2refresh_doing_head_refresh=0x7f0800a0;
        public static final int p2refresh_end_click_load_more=0x7f0800a1;
        public static final int p2refresh_end_load_more=0x7f0800a2;
        public static final int p2refresh_head_load_more=0x7f0800a3;
        public static final int p2refresh_pull_to_refresh=0x7f0800a4;
        public static final int p2refresh_refresh_lasttime=0x7f0800a5;
        public static final int p2refresh_release_refresh=0x7f0800a6;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000c;
        /**  Application theme. 
         */
        public static final int AppTheme=0x7f0a0098;
        public static final int Theme_PageIndicatorDefaults=0x7f0a0120;
        public static final int TextAppearance_TabPageIndicator=0x7f0a0107;
        public static final int Widget=0x7f0a012a;
        /** 
         Base <code>IconPageIndicator</code> theme.  
     */
        public static final int Widget_IconPageIndicator=0x7f0a017c;
        /** 
         Base <code>TabPageIndicator</code> theme.  
     */
        public static final int Widget_TabPageIndicator=0x7f0a017d;
    }
    public static final class styleable {
        /** Attributes that can be used with a CirclePageIndicator{@link #CirclePageIndicator_android_background <code>android:background</code>}.{@link #CirclePageIndicator_android_orientation <code>android:orientation</code>}.{@link #CirclePageIndicator_centered <code>centered</code>}.{@link #CirclePageIndicator_fillColor <code>fillColor</code>}.{@link #CirclePageIndicator_pageColor <code>pageColor</code>}.{@link #CirclePageIndicator_cradius <code>cradius</code>}.{@link #CirclePageIndicator_snap <code>snap</code>}.{@link #CirclePageIndicator_strokeColor <code>strokeColor</code>}.{@link #CirclePageIndicator_strokeWidth <code>strokeWidth</code>}.
           @see #CirclePageIndicator_android_background
           @see #CirclePageIndicator_android_orientation
           @see #CirclePageIndicator_centered
           @see #CirclePageIndicator_fillColor
           @see #CirclePageIndicator_pageColor
           @see #CirclePageIndicator_cradius
           @see #CirclePageIndicator_snap
           @see #CirclePageIndicator_strokeColor
           @see #CirclePageIndicator_strokeWidth
         */
        public static final int[] CirclePageIndicator = {
            0x010100c4, 0x010100d4, 0x7f010000, 0x7f01000f,
            0x7f0100bd, 0x7f0100be, 0x7f0100bf, 0x7f0100c0,
            0x7f0100c1
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#background}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name android:background
        */
        public static final int CirclePageIndicator_android_background = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#orientation}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>horizontal</code></td><td>0</td><td></td></tr>
<tr><td><code>vertical</code></td><td>1</td><td></td></tr>
</table>
          @attr name android:orientation
        */
        public static final int CirclePageIndicator_android_orientation = 0;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#centered}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:centered
        */
        public static final int CirclePageIndicator_centered = 2;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#cradius}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:cradius
        */
        public static final int CirclePageIndicator_cradius = 6;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#fillColor}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:fillColor
        */
        public static final int CirclePageIndicator_fillColor = 4;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#pageColor}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:pageColor
        */
        public static final int CirclePageIndicator_pageColor = 5;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#snap}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:snap
        */
        public static final int CirclePageIndicator_snap = 7;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#strokeColor}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:strokeColor
        */
        public static final int CirclePageIndicator_strokeColor = 8;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#strokeWidth}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:strokeWidth
        */
        public static final int CirclePageIndicator_strokeWidth = 3;
        /** Attributes that can be used with a LinePageIndicator{@link #LinePageIndicator_android_background <code>android:background</code>}.{@link #LinePageIndicator_centered <code>centered</code>}.{@link #LinePageIndicator_gapWidth <code>gapWidth</code>}.{@link #LinePageIndicator_lineWidth <code>lineWidth</code>}.{@link #LinePageIndicator_selectedColor <code>selectedColor</code>}.{@link #LinePageIndicator_strokeWidth <code>strokeWidth</code>}.{@link #LinePageIndicator_unselectedColor <code>unselectedColor</code>}.
           @see #LinePageIndicator_android_background
           @see #LinePageIndicator_centered
           @see #LinePageIndicator_gapWidth
           @see #LinePageIndicator_lineWidth
           @see #LinePageIndicator_selectedColor
           @see #LinePageIndicator_strokeWidth
           @see #LinePageIndicator_unselectedColor
         */
        public static final int[] LinePageIndicator = {
            0x010100d4, 0x7f010000, 0x7f01000e, 0x7f01000f,
            0x7f010013, 0x7f01012e, 0x7f01012f
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#background}
          attribute's value can be found in the {@link #LinePageIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name android:background
        */
        public static final int LinePageIndicator_android_background = 0;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#centered}
          attribute's value can be found in the {@link #LinePageIndicator} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:centered
        */
        public static final int LinePageIndicator_centered = 1;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#gapWidth}
          attribute's value can be found in the {@link #LinePageIndicator} array.


          <p>Must be a float value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:gapWidth
        */
        public static final int LinePageIndicator_gapWidth = 6;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#lineWidth}
          attribute's value can be found in the {@link #LinePageIndicator} array.
          @attr name com.dy.pulltorefresh:lineWidth
        */
        public static final int LinePageIndicator_lineWidth = 5;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#selectedColor}
          attribute's value can be found in the {@link #LinePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:selectedColor
        */
        public static final int LinePageIndicator_selectedColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#strokeWidth}
          attribute's value can be found in the {@link #LinePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:strokeWidth
        */
        public static final int LinePageIndicator_strokeWidth = 3;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#unselectedColor}
          attribute's value can be found in the {@link #LinePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:unselectedColor
        */
        public static final int LinePageIndicator_unselectedColor = 4;
        /** Attributes that can be used with a TitlePageIndicator{@link #TitlePageIndicator_android_textSize <code>android:textSize</code>}.{@link #TitlePageIndicator_android_textColor <code>android:textColor</code>}.{@link #TitlePageIndicator_android_background <code>android:background</code>}.{@link #TitlePageIndicator_clipPadding <code>clipPadding</code>}.{@link #TitlePageIndicator_footerColor <code>footerColor</code>}.{@link #TitlePageIndicator_footerIndicatorHeight <code>footerIndicatorHeight</code>}.{@link #TitlePageIndicator_footerIndicatorStyle <code>footerIndicatorStyle</code>}.{@link #TitlePageIndicator_footerIndicatorUnderlinePadding <code>footerIndicatorUnderlinePadding</code>}.{@link #TitlePageIndicator_footerLineHeight <code>footerLineHeight</code>}.{@link #TitlePageIndicator_footerPadding <code>footerPadding</code>}.{@link #TitlePageIndicator_linePosition <code>linePosition</code>}.{@link #TitlePageIndicator_selectedBold <code>selectedBold</code>}.{@link #TitlePageIndicator_selectedColor <code>selectedColor</code>}.{@link #TitlePageIndicator_titlePadding <code>titlePadding</code>}.{@link #TitlePageIndicator_topPadding <code>topPadding</code>}.
           @see #TitlePageIndicator_android_textSize
           @see #TitlePageIndicator_android_textColor
           @see #TitlePageIndicator_android_background
           @see #TitlePageIndicator_clipPadding
           @see #TitlePageIndicator_footerColor
           @see #TitlePageIndicator_footerIndicatorHeight
           @see #TitlePageIndicator_footerIndicatorStyle
           @see #TitlePageIndicator_footerIndicatorUnderlinePadding
           @see #TitlePageIndicator_footerLineHeight
           @see #TitlePageIndicator_footerPadding
           @see #TitlePageIndicator_linePosition
           @see #TitlePageIndicator_selectedBold
           @see #TitlePageIndicator_selectedColor
           @see #TitlePageIndicator_titlePadding
           @see #TitlePageIndicator_topPadding
         */
        public static final int[] TitlePageIndicator = {
            0x01010095, 0x01010098, 0x010100d4, 0x7f01000e,
            0x7f0101a0, 0x7f0101a1, 0x7f0101a2, 0x7f0101a3,
            0x7f0101a4, 0x7f0101a5, 0x7f0101a6, 0x7f0101a7,
            0x7f0101a8, 0x7f0101a9, 0x7f0101aa
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textSize}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a dimension value, which is a floating point number appended with a
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (device independent pixels),
sp (scaled device independent pixels), in (inches), and mm (millimeters).
          @attr name android:textSize
        */
        public static final int TitlePageIndicator_android_textSize = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textColor}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name android:textColor
        */
        public static final int TitlePageIndicator_android_textColor = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#background}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name android:background
        */
        public static final int TitlePageIndicator_android_background = 2;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#clipPadding}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:clipPadding
        */
        public static final int TitlePageIndicator_clipPadding = 4;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#footerColor}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:footerColor
        */
        public static final int TitlePageIndicator_footerColor = 5;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#footerIndicatorHeight}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:footerIndicatorHeight
        */
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#footerIndicatorStyle}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>none</code></td><td>0</td><td></td></tr>
<tr><td><code>triangle</code></td><td>1</td><td></td></tr>
<tr><td><code>underline</code></td><td>2</td><td></td></tr>
</table>
          @attr name com.dy.pulltorefresh:footerIndicatorStyle
        */
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#footerIndicatorUnderlinePadding}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:footerIndicatorUnderlinePadding
        */
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#footerLineHeight}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:footerLineHeight
        */
        public static final int TitlePageIndicator_footerLineHeight = 6;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#footerPadding}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:footerPadding
        */
        public static final int TitlePageIndicator_footerPadding = 10;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#linePosition}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>bottom</code></td><td>0</td><td></td></tr>
<tr><td><code>top</code></td><td>1</td><td></td></tr>
</table>
          @attr name com.dy.pulltorefresh:linePosition
        */
        public static final int TitlePageIndicator_linePosition = 11;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#selectedBold}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:selectedBold
        */
        public static final int TitlePageIndicator_selectedBold = 12;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#selectedColor}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:selectedColor
        */
        public static final int TitlePageIndicator_selectedColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#titlePadding}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:titlePadding
        */
        public static final int TitlePageIndicator_titlePadding = 13;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#topPadding}
          attribute's value can be found in the {@link #TitlePageIndicator} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name com.dy.pulltorefresh:topPadding
        */
        public static final int TitlePageIndicator_topPadding = 14;
        /** Attributes that can be used with a UnderlinePageIndicator{@link #UnderlinePageIndicator_android_background <code>android:background</code>}.{@link #UnderlinePageIndicator_fadeDelay <code>fadeDelay</code>}.{@link #UnderlinePageIndicator_fadeLength <code>fadeLength</code>}.{@link #UnderlinePageIndicator_fades <code>fades</code>}.{@link #UnderlinePageIndicator_selectedColor <code>selectedColor</code>}.
           @see #UnderlinePageIndicator_android_background
           @see #UnderlinePageIndicator_fadeDelay
           @see #UnderlinePageIndicator_fadeLength
           @see #UnderlinePageIndicator_fades
           @see #UnderlinePageIndicator_selectedColor
         */
        public static final int[] UnderlinePageIndicator = {
            0x010100d4, 0x7f01000e, 0x7f0101bc, 0x7f0101bd,
            0x7f0101be
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#background}
          attribute's value can be found in the {@link #UnderlinePageIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name android:background
        */
        public static final int UnderlinePageIndicator_android_background = 0;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#fadeDelay}
          attribute's value can be found in the {@link #UnderlinePageIndicator} array.


          <p>Must be an integer value, such as "<code>100</code>".
          @attr name com.dy.pulltorefresh:fadeDelay
        */
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#fadeLength}
          attribute's value can be found in the {@link #UnderlinePageIndicator} array.


          <p>Must be an integer value, such as "<code>100</code>".
          @attr name com.dy.pulltorefresh:fadeLength
        */
        public static final int UnderlinePageIndicator_fadeLength = 4;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#fades}
          attribute's value can be found in the {@link #UnderlinePageIndicator} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:fades
        */
        public static final int UnderlinePageIndicator_fades = 2;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#selectedColor}
          attribute's value can be found in the {@link #UnderlinePageIndicator} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.dy.pulltorefresh:selectedColor
        */
        public static final int UnderlinePageIndicator_selectedColor = 1;
        /** Attributes that can be used with a ViewPagerIndicator{@link #ViewPagerIndicator_vpiCirclePageIndicatorStyle <code>vpiCirclePageIndicatorStyle</code>}.{@link #ViewPagerIndicator_vpiIconPageIndicatorStyle <code>vpiIconPageIndicatorStyle</code>}.{@link #ViewPagerIndicator_vpiLinePageIndicatorStyle <code>vpiLinePageIndicatorStyle</code>}.{@link #ViewPagerIndicator_vpiTabPageIndicatorStyle <code>vpiTabPageIndicatorStyle</code>}.{@link #ViewPagerIndicator_vpiTitlePageIndicatorStyle <code>vpiTitlePageIndicatorStyle</code>}.{@link #ViewPagerIndicator_vpiUnderlinePageIndicatorStyle <code>vpiUnderlinePageIndicatorStyle</code>}.
           @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
           @see #ViewPagerIndicator_vpiIconPageIndicatorStyle
           @see #ViewPagerIndicator_vpiLinePageIndicatorStyle
           @see #ViewPagerIndicator_vpiTabPageIndicatorStyle
           @see #ViewPagerIndicator_vpiTitlePageIndicatorStyle
           @see #ViewPagerIndicator_vpiUnderlinePageIndicatorStyle
         */
        public static final int[] ViewPagerIndicator = {
            0x7f0101c4, 0x7f0101c5, 0x7f0101c6, 0x7f0101c7,
            0x7f0101c8, 0x7f0101c9
        };
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#vpiCirclePageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.dy.pulltorefresh:vpiCirclePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#vpiIconPageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.dy.pulltorefresh:vpiIconPageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#vpiLinePageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.dy.pulltorefresh:vpiLinePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#vpiTabPageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.dy.pulltorefresh:vpiTabPageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#vpiTitlePageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.dy.pulltorefresh:vpiTitlePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        /**
          <p>This symbol is the offset where the {@link com.dy.pulltorefresh.R.attr#vpiUnderlinePageIndicatorStyle}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.dy.pulltorefresh:vpiUnderlinePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    }
}
