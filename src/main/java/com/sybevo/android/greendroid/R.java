package com.sybevo.android.greendroid;

public final class R {
    public static final class attr {
        public static final int gdActionBarItemColorAlt = 0x7f010002;
        public static final int gdActionBarItemColorNormal = 0x7f010003;
        public static final int gdDescriptionItemViewStyle = 0x7f010004;
        public static final int gdDrawableHeight = 0x7f010005;
        public static final int gdDrawableItemViewStyle = 0x7f010006;
        public static final int gdDrawableItemViewStyleDrawable = 0x7f010007;
        public static final int gdDrawableItemViewStyleText = 0x7f010008;
        public static final int gdDrawableMargin = 0x7f010009;
        public static final int gdDrawableWidth = 0x7f01000a;
        public static final int gdItemViewPreferredHalfHeight = 0x7f01000b;
        public static final int gdItemViewPreferredHeight = 0x7f01000c;
        public static final int gdItemViewPreferredPaddingLeft = 0x7f01000d;
        public static final int gdLongTextItemViewStyle = 0x7f01000e;
        public static final int gdPageIndicatorStyle = 0x7f01000f;
        public static final int gdProgressBarHeight = 0x7f010010;
        public static final int gdProgressBarMargin = 0x7f010011;
        public static final int gdProgressBarStyle = 0x7f010012;
        public static final int gdProgressBarWidth = 0x7f010013;
        public static final int gdProgressItemViewStyle = 0x7f010014;
        public static final int gdProgressItemViewStyleProgressBar = 0x7f010015;
        public static final int gdProgressItemViewStyleText = 0x7f010016;
        public static final int gdSeparatorItemViewPreferredHeight = 0x7f010017;
        public static final int gdSeparatorItemViewStyle = 0x7f010018;
        public static final int gdSubtextItemViewStyle = 0x7f010019;
        public static final int gdSubtextItemViewStyleSubtext = 0x7f01001a;
        public static final int gdSubtextItemViewStyleText = 0x7f01001b;
        public static final int gdSubtitleItemViewStyle = 0x7f01001c;
        public static final int gdSubtitleItemViewStyleSubtitle = 0x7f01001d;
        public static final int gdSubtitleItemViewStyleText = 0x7f01001e;
        public static final int gdTextAppearance = 0x7f01001f;
        public static final int gdTextAppearanceLarge = 0x7f010020;
        public static final int gdTextAppearanceMedium = 0x7f010021;
        public static final int gdTextAppearanceSeparator = 0x7f010022;
        public static final int gdTextAppearanceSmall = 0x7f010023;
        public static final int gdTextItemViewStyle = 0x7f010024;
        public static final int gdThumbnailItemViewStyle = 0x7f010025;
        public static final int gdThumbnailItemViewStyleSubtitle = 0x7f010026;
        public static final int gdThumbnailItemViewStyleText = 0x7f010027;
        public static final int gdThumbnailItemViewStyleThumbnail = 0x7f010028;
        public static final int activeDot = 0x7f010056;
        public static final int dotCount = 0x7f010055;
        public static final int dotDrawable = 0x7f010057;
        public static final int dotSpacing = 0x7f010058;
        public static final int dotType = 0x7f01005a;
        public static final int defaultSrc = 0x7f010033;
        public static final int drawable = 0x7f010036;
        public static final int enabled = 0x7f010037;
        public static final int gd_subtitle = 0x7f01007b;
        public static final int gravity = 0x7f010059;
        public static final int inDensity = 0x7f010035;
        public static final int isInProgress = 0x7f01005b;
        public static final int subtext = 0x7f01007a;
        public static final int text = 0x7f01007c;
        public static final int thumbnail = 0x7f01007d;
        public static final int thumbnailURL = 0x7f01007e;
        public static final int url = 0x7f010034;
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
        public static final int gd_arrow_offset = 0x7f0a0050;
        public static final int gd_drawable_height = 0x7f0a0051;
        public static final int gd_drawable_margin = 0x7f0a0052;
        public static final int gd_drawable_width = 0x7f0a0053;
        public static final int gd_item_view_half_height = 0x7f0a0054;
        public static final int gd_item_view_height = 0x7f0a0055;
        public static final int gd_item_view_padding_left = 0x7f0a0056;
        public static final int gd_progress_bar_height = 0x7f0a0057;
        public static final int gd_progress_bar_margin = 0x7f0a0058;
        public static final int gd_progress_bar_width = 0x7f0a0059;
        public static final int gd_separator_item_view_height = 0x7f0a005a;
        public static final int gd_separator_item_view_padding_left = 0x7f0a005b;
    }
    public static final class drawable {
        public static final int gd_action_bar_add = 0x7f020119;
        public static final int gd_action_bar_all_friends = 0x7f02011a;
        public static final int gd_action_bar_compass = 0x7f02011b;
        public static final int gd_action_bar_compose = 0x7f02011c;
        public static final int gd_action_bar_edit = 0x7f02011d;
        public static final int gd_action_bar_export = 0x7f02011e;
        public static final int gd_action_bar_eye = 0x7f02011f;
        public static final int gd_action_bar_gallery = 0x7f020120;
        public static final int gd_action_bar_group = 0x7f020121;
        public static final int gd_action_bar_help = 0x7f020122;
        public static final int gd_action_bar_home = 0x7f020123;
        public static final int gd_action_bar_info = 0x7f020124;
        public static final int gd_action_bar_item_focused = 0x7f020125;
        public static final int gd_action_bar_item_pressed = 0x7f020126;
        public static final int gd_action_bar_list = 0x7f020127;
        public static final int gd_action_bar_locate = 0x7f020128;
        public static final int gd_action_bar_locate_myself = 0x7f020129;
        public static final int gd_action_bar_mail = 0x7f02012a;
        public static final int gd_action_bar_refresh = 0x7f02012b;
        public static final int gd_action_bar_search = 0x7f02012c;
        public static final int gd_action_bar_settings = 0x7f02012d;
        public static final int gd_action_bar_share = 0x7f02012e;
        public static final int gd_action_bar_slideshow = 0x7f02012f;
        public static final int gd_action_bar_sort_alpha = 0x7f020130;
        public static final int gd_action_bar_sort_by_size = 0x7f020131;
        public static final int gd_action_bar_star = 0x7f020132;
        public static final int gd_action_bar_take_photo = 0x7f020133;
        public static final int gd_action_bar_talk = 0x7f020134;
        public static final int gd_action_bar_trashcan = 0x7f020135;
        public static final int gd_page_indicator_dot = 0x7f020136;
        public static final int gd_page_indicator_dot_focused = 0x7f020137;
        public static final int gd_page_indicator_dot_normal = 0x7f020138;
        public static final int gd_page_indicator_dot_normal_focused = 0x7f020139;
        public static final int gd_page_indicator_dot_normal_normal = 0x7f02013a;
        public static final int gd_page_indicator_dot_normal_pressed = 0x7f02013b;
        public static final int gd_page_indicator_dot_pressed = 0x7f02013c;
        public static final int gd_page_indicator_dot_selected = 0x7f02013d;
        public static final int gd_page_indicator_dot_selected_focused = 0x7f02013e;
        public static final int gd_page_indicator_dot_selected_normal = 0x7f02013f;
        public static final int gd_page_indicator_dot_selected_pressed = 0x7f020140;
        public static final int map_pin_holed = 0x7f02015a;
        public static final int map_pin_holed_border = 0x7f02015b;
    }
    public static final class id {
        public static final int bottom = 0x7f0f004a;
        public static final int center = 0x7f0f004e;
        public static final int center_horizontal = 0x7f0f004f;
        public static final int center_vertical = 0x7f0f0050;
        public static final int gd_drawable = 0x7f0f00e7;
        public static final int gd_description = 0x7f0f00e6;
        public static final int gd_progress_bar = 0x7f0f00e9;
        public static final int gd_separator_text = 0x7f0f00ea;
        public static final int gd_subtext = 0x7f0f00eb;
        public static final int gd_subtitle = 0x7f0f00ec;
        public static final int gd_text = 0x7f0f00e8;
        public static final int gd_thumbnail = 0x7f0f00ed;
        public static final int hdpi = 0x7f0f003d;
        public static final int ldpi = 0x7f0f003e;
        public static final int left = 0x7f0f004b;
        public static final int mdpi = 0x7f0f003f;
        public static final int multiple = 0x7f0f0051;
        public static final int normal = 0x7f0f0045;
        public static final int right = 0x7f0f004c;
        public static final int single = 0x7f0f0052;
        public static final int top = 0x7f0f004d;
        public static final int xhdpi = 0x7f0f0040;
    }
    public static final class integer {
    }
    public static final class layout {
        public static final int gd_description_item_view = 0x7f040039;
        public static final int gd_drawable_item_view = 0x7f04003a;
        public static final int gd_long_text_item_view = 0x7f04003b;
        public static final int gd_progress_item_view = 0x7f04003c;
        public static final int gd_separator_item_view = 0x7f04003d;
        public static final int gd_subtext_item_view = 0x7f04003e;
        public static final int gd_subtitle_item_view = 0x7f04003f;
        public static final int gd_text_item_view = 0x7f040040;
        public static final int gd_thumbnail_item_view = 0x7f040041;
    }
    public static final class string {
        public static final int gd_add = 0x7f090023;
        public static final int gd_all_friends = 0x7f090024;
        public static final int gd_compass = 0x7f090025;
        public static final int gd_compose = 0x7f090026;
        public static final int gd_edit = 0x7f090027;
        public static final int gd_export = 0x7f090028;
        public static final int gd_eye = 0x7f090029;
        public static final int gd_gallery = 0x7f09002a;
        public static final int gd_go_home = 0x7f09002b;
        public static final int gd_group = 0x7f09002c;
        public static final int gd_help = 0x7f09002d;
        public static final int gd_info = 0x7f09002e;
        public static final int gd_list = 0x7f09002f;
        public static final int gd_locate = 0x7f090030;
        public static final int gd_locate_myself = 0x7f090031;
        public static final int gd_mail = 0x7f090032;
        public static final int gd_pick_photo = 0x7f090033;
        public static final int gd_refresh = 0x7f090034;
        public static final int gd_search = 0x7f090035;
        public static final int gd_settings = 0x7f090036;
        public static final int gd_share = 0x7f090037;
        public static final int gd_slideshow = 0x7f090038;
        public static final int gd_sort_alpha = 0x7f090058;
        public static final int gd_sort_by_size = 0x7f090039;
        public static final int gd_star = 0x7f09003a;
        public static final int gd_take_photo = 0x7f09003b;
        public static final int gd_talk = 0x7f09003c;
        public static final int gd_trashcan = 0x7f09003d;
    }
    public static final class style {
        public static final int GreenDroid = 0x7f0c0028;
        public static final int GreenDroid_Widget = 0x7f0c0029;
        public static final int GreenDroid_Widget_ItemView = 0x7f0c002a;
        public static final int GreenDroid_Widget_ItemView_DescriptionItemView = 0x7f0c002b;
        public static final int GreenDroid_Widget_ItemView_DrawableItemView = 0x7f0c002c;
        public static final int GreenDroid_Widget_ItemView_DrawableItemView_Drawable = 0x7f0c002d;
        public static final int GreenDroid_Widget_ItemView_DrawableItemView_Text = 0x7f0c002e;
        public static final int GreenDroid_Widget_ItemView_LongTextItemView = 0x7f0c002f;
        public static final int GreenDroid_Widget_ItemView_ProgressItemView = 0x7f0c0030;
        public static final int GreenDroid_Widget_ItemView_ProgressItemView_ProgressBar = 0x7f0c0031;
        public static final int GreenDroid_Widget_ItemView_ProgressItemView_Text = 0x7f0c0032;
        public static final int GreenDroid_Widget_ItemView_SeparatorItemView = 0x7f0c0033;
        public static final int GreenDroid_Widget_ItemView_SubtextItemView = 0x7f0c0034;
        public static final int GreenDroid_Widget_ItemView_SubtextItemView_Subtext = 0x7f0c0035;
        public static final int GreenDroid_Widget_ItemView_SubtextItemView_Text = 0x7f0c0036;
        public static final int GreenDroid_Widget_ItemView_SubtitleItemView = 0x7f0c0037;
        public static final int GreenDroid_Widget_ItemView_SubtitleItemView_Subtitle = 0x7f0c0038;
        public static final int GreenDroid_Widget_ItemView_SubtitleItemView_Text = 0x7f0c0039;
        public static final int GreenDroid_Widget_ItemView_TextItemView = 0x7f0c003a;
        public static final int GreenDroid_Widget_ItemView_ThumbnailItemView = 0x7f0c003b;
        public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Subtitle = 0x7f0c003c;
        public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Text = 0x7f0c003d;
        public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Thumbnail = 0x7f0c003e;
        public static final int GreenDroid_Widget_PageIndicator = 0x7f0c003f;
        public static final int TextAppearance = 0x7f0c005b;
        public static final int TextAppearance_Large = 0x7f0c007e;
        public static final int TextAppearance_Medium = 0x7f0c007f;
        public static final int TextAppearance_Separator = 0x7f0c008f;
        public static final int TextAppearance_Small = 0x7f0c0090;
        public static final int TextAppearance_TabIndicator = 0x7f0c0095;
        public static final int Theme_GreenDroid = 0x7f0c0098;
        public static final int Theme_GreenDroid_Light = 0x7f0c0099;
        public static final int Theme_GreenDroid_Light_NoTitleBar = 0x7f0c009a;
        public static final int Theme_GreenDroid_NoTitleBar = 0x7f0c009b;
    }
    public static final class styleable {
        /**
         * <p></p>
         * @attr ref com.sybevo.android.greendroid.R.styleable#AsyncImageView:defaultSrc com.sybevo.android.greendroid:defaultSrc
         * @attr ref com.sybevo.android.greendroid.R.styleable#AsyncImageView:url com.sybevo.android.greendroid:url
         * @attr ref com.sybevo.android.greendroid.R.styleable#AsyncImageView:inDensity com.sybevo.android.greendroid:inDensity
         */
        public static final int[] AsyncImageView = {
            0x7f010033, 0x7f010034, 0x7f010035
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#defaultSrc}
         * 	  attribute's value can be found in the {@link #AsyncImageView} array.</p>
         * @attr name com.sybevo.android.greendroid:defaultSrc
         */
        public static final int AsyncImageView_defaultSrc = 0;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#inDensity}
         * 	  attribute's value can be found in the {@link #AsyncImageView} array.</p>
         * @attr name com.sybevo.android.greendroid:inDensity
         */
        public static final int AsyncImageView_inDensity = 2;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#url}
         * 	  attribute's value can be found in the {@link #AsyncImageView} array.</p>
         * @attr name com.sybevo.android.greendroid:url
         */
        public static final int AsyncImageView_url = 1;
        public static final int[] DescriptionItem = {
        };
        /**
         * @attr ref com.sybevo.android.greendroid.R.styleable#DrawableItem:drawable com.sybevo.android.greendroid:drawable
         */
        public static final int[] DrawableItem = {
            0x7f010036
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#drawable}
         * 	  attribute's value can be found in the {@link #DrawableItem} array.</p>
         * @attr name com.sybevo.android.greendroid:drawable
         */
        public static final int DrawableItem_drawable = 0;
        /**
         * @attr ref com.sybevo.android.greendroid.R.styleable#Item:enabled com.sybevo.android.greendroid:enabled
         */
        public static final int[] Item = {
            0x7f010037
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#enabled}
         * 	  attribute's value can be found in the {@link #Item} array.</p>
         * @attr name com.sybevo.android.greendroid:enabled
         */
        public static final int Item_enabled = 0;
        public static final int[] LongTextItem = {
        };
        /**
         * @attr ref com.sybevo.android.greendroid.R.styleable#PageIndicator:dotCount com.sybevo.android.greendroid:dotCount
         * @attr ref com.sybevo.android.greendroid.R.styleable#PageIndicator:activeDot com.sybevo.android.greendroid:activeDot
         * @attr ref com.sybevo.android.greendroid.R.styleable#PageIndicator:dotDrawable com.sybevo.android.greendroid:dotDrawable
         * @attr ref com.sybevo.android.greendroid.R.styleable#PageIndicator:dotSpacing com.sybevo.android.greendroid:dotSpacing
         * @attr ref com.sybevo.android.greendroid.R.styleable#PageIndicator:gravity com.sybevo.android.greendroid:gravity
         * @attr ref com.sybevo.android.greendroid.R.styleable#PageIndicator:dotType com.sybevo.android.greendroid:dotType
         */
        public static final int[] PageIndicator = {
            0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#activeDot}
         * 	  attribute's value can be found in the {@link #PageIndicator} array.</p>
         * @attr name com.sybevo.android.greendroid:activeDot
         */
        public static final int PageIndicator_activeDot = 1;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#dotCount}
         * 	  attribute's value can be found in the {@link #PageIndicator} array.</p>
         * @attr name com.sybevo.android.greendroid:dotCount
         */
        public static final int PageIndicator_dotCount = 0;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#dotDrawable}
         * 	  attribute's value can be found in the {@link #PageIndicator} array.</p>
         * @attr name com.sybevo.android.greendroid:dotDrawable
         */
        public static final int PageIndicator_dotDrawable = 2;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#dotSpacing}
         * 	  attribute's value can be found in the {@link #PageIndicator} array.</p>
         * @attr name com.sybevo.android.greendroid:dotSpacing
         */
        public static final int PageIndicator_dotSpacing = 3;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#dotType}
         * 	  attribute's value can be found in the {@link #PageIndicator} array.</p>
         * @attr name com.sybevo.android.greendroid:dotType
         */
        public static final int PageIndicator_dotType = 5;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#gravity}
         * 	  attribute's value can be found in the {@link #PageIndicator} array.</p>
         * @attr name com.sybevo.android.greendroid:gravity
         */
        public static final int PageIndicator_gravity = 4;
        /**
         * @attr ref com.sybevo.android.greendroid.R.styleable#ProgressItem:isInProgress com.sybevo.android.greendroid:isInProgress
         */
        public static final int[] ProgressItem = {
            0x7f01005b
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#isInProgress}
         * 	  attribute's value can be found in the {@link #ProgressItem} array.</p>
         * @attr name com.sybevo.android.greendroid:isInProgress
         */
        public static final int ProgressItem_isInProgress = 0;
        public static final int[] SeparatorItem = {
        };
        /**
         * @attr ref com.sybevo.android.greendroid.R.styleable#SubtextItem:subtext com.sybevo.android.greendroid:subtext
         */
        public static final int[] SubtextItem = {
            0x7f01007a
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#subtext}
         * 	  attribute's value can be found in the {@link #SubtextItem} array.</p>
         * @attr name com.sybevo.android.greendroid:subtext
         */
        public static final int SubtextItem_subtext = 0;
        /**
         * @attr ref com.sybevo.android.greendroid.R.styleable#SubtitleItem:gd_subtitle com.sybevo.android.greendroid:gd_subtitle
         */
        public static final int[] SubtitleItem = {
            0x7f01007b
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#gd_subtitle}
         * 	  attribute's value can be found in the {@link #SubtitleItem} array.</p>
         * @attr name com.sybevo.android.greendroid:gd_subtitle
         */
        public static final int SubtitleItem_gd_subtitle = 0;
        /**
         * @attr ref com.sybevo.android.greendroid.R.styleable#TextItem:text com.sybevo.android.greendroid:text
         */
        public static final int[] TextItem = {
            0x7f01007c
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#text}
         * 	  attribute's value can be found in the {@link #TextItem} array.</p>
         * @attr name com.sybevo.android.greendroid:text
         */
        public static final int TextItem_text = 0;
        /**
         * @attr ref com.sybevo.android.greendroid.R.styleable#ThumbnailItem:thumbnail com.sybevo.android.greendroid:thumbnail
         * @attr ref com.sybevo.android.greendroid.R.styleable#ThumbnailItem:thumbnailURL com.sybevo.android.greendroid:thumbnailURL
         */
        public static final int[] ThumbnailItem = {
            0x7f01007d, 0x7f01007e
        };
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#thumbnail}
         * 	  attribute's value can be found in the {@link #ThumbnailItem} array.</p>
         * @attr name com.sybevo.android.greendroid:thumbnail
         */
        public static final int ThumbnailItem_thumbnail = 0;
        /**
         * <p>This symbol is the offset where the {@link com.sybevo.android.greendroid.R.attr#thumbnailURL}
         * 	  attribute's value can be found in the {@link #ThumbnailItem} array.</p>
         * @attr name com.sybevo.android.greendroid:thumbnailURL
         */
        public static final int ThumbnailItem_thumbnailURL = 1;
    };
}
