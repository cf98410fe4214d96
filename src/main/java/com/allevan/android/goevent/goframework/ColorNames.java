/*
 * Holds the string keys used to look up colors by name. GOBackground passes
 * application_general_background to GOColorManager.getColor. Every constant's value is its own
 * field name, spelled exactly, so the identifier and the key always read the same. The class has
 * no logic, only String constants grouped by screen or widget. Using these fields rather than
 * typed literals keeps call sites on the same key set, since a mistyped literal would simply name
 * a different key.
 */
package com.allevan.android.goevent.goframework;

/**
 * Every member is static final, so callers write ColorNames.text and similar without creating an
 * instance.
 */
public class ColorNames {

	public static final String app_background_android = "app_background_android";
	/**
	 * This is the default key for all three GOBackground.setBackground overloads. The fragment and
	 * activity forms can replace it through EXTRA_BACKGROUND_CUSTOM_NAME; the plain-view form
	 * cannot.
	 */
	public static final String application_general_background = "application_general_background";

	public static final String holo_theme = "holo_theme";
	public static final String menubar_global = "menubar_global";

	/**
	 * facebook_alt is a key of its own, separate from the facebook key further down; neither is
	 * derived from the other here.
	 */
	public static final String facebook_alt = "facebook_alt";

	public static final String onboarding_background = "onboarding_background";
	public static final String onboarding_main_color = "onboarding_main_color";
	public static final String onboarding_alt_color = "onboarding_alt_color";
	
	/**
	 * The venue header background is split into separate _even and _odd keys, each looked up on
	 * its own.
	 */
	public static final String timeline_cell_border = "timeline_cell_border";
	public static final String timeline_hour_header_background = "timeline_hour_header_background";
	public static final String timeline_hour_header_text = "timeline_hour_header_text";
	public static final String timeline_venue_header_background_even = "timeline_venue_header_background_even";
	public static final String timeline_venue_header_background_odd = "timeline_venue_header_background_odd";
	public static final String timeline_venue_header_text = "timeline_venue_header_text";
	public static final String timeline_cell_background = "timeline_cell_background";
	public static final String timeline_content_title = "timeline_content_title";
	public static final String timeline_content_text = "timeline_content_text";
	public static final String timeline_whatson = "timeline_whatson";
	public static final String timeline_whatson_text = "timeline_whatson_text";
	
	public static final String popup_background = "popup_background";
	public static final String popup_overlay_behind = "popup_overlay_behind";

	public static final String spotify = "spotify";
	
	/**
	 * State variants share a base prefix and differ only by suffix, as with _text and
	 * _text_disabled or _background and _pressed_background. Each is a distinct key, and nothing
	 * in this class makes a variant fall back to its base.
	 */
	public static final String scheduledatecontainer_text = "scheduledatecontainer_text";
	public static final String scheduledatecontainer_text_disabled = "scheduledatecontainer_text_disabled";
	public static final String scheduledatecontainer_background = "scheduledatecontainer_background";
	public static final String scheduledatecontainer_pressed_background = "scheduledatecontainer_pressed_background";
	public static final String scheduledatecontainer_selector = "scheduledatecontainer_selector";
	
	public static final String leftmenu_item_autocolor_pressed = "leftmenu_item_autocolor_pressed";
	public static final String autocolor_pressed = "autocolor_pressed";
	
	/**
	 * Case is part of the key. rightMenu_favoritesZone_text and rightmenu_actionszone_button
	 * capitalize the same prefix differently, and a lookup string must match the constant exactly.
	 */
	public static final String rightMenu_favoritesZone_text = "rightMenu_favoritesZone_text";
	public static final String rightMenu_userInfoZone_text = "rightMenu_userInfoZone_text";
	public static final String rightmenu_actionszone_button = "rightmenu_actionszone_button";
	
	/**
	 * The tablet keys use camelCase prefixes, so a lowercase spelling of them would be a
	 * different, unrelated key.
	 */
	public static final String tabletHeaderRightMenu_background = "tabletHeaderRightMenu_background";
	public static final String tabletIcon_text = "tabletIcon_text";
	public static final String tabletIcon_background = "tabletIcon_background";
	public static final String tabletIcon_selected = "tabletIcon_selected";
	public static final String tabletController_background = "tabletController_background";
	
	public static final String mapDeleteZone_disabled = "mapDeleteZone_disabled";
	public static final String mapDeleteZone_selected = "mapDeleteZone_selected";
	
	/**
	 * The streaming-service button background has three keys, for the normal, pressed and selected
	 * states; the track info text has a single key.
	 */
	public static final String audioPlayerFull_trackInfo_text = "audioPlayerFull_trackInfo_text";
	public static final String audioPlayerFull_streamingService_buttonBackground_normal = "audioPlayerFull_streamingService_buttonBackground_normal";
	public static final String audioPlayerFull_streamingService_buttonBackground_pressed = "audioPlayerFull_streamingService_buttonBackground_pressed";
	public static final String audioPlayerFull_streamingService_buttonBackground_selected = "audioPlayerFull_streamingService_buttonBackground_selected";

	public static final String audioPlayerPopup_trackInfo_text = "audioPlayerPopup_trackInfo_text";
	
	/**
	 * The tracks-zone cell keys end in BackgroundColor, unlike the _background suffix used
	 * elsewhere. Callers must copy the exact constant rather than follow the usual pattern.
	 */
	public static final String audioPlayer_tracksZone_cellItem_pressedBackgroundColor = "audioPlayer_tracksZone_cellItem_pressedBackgroundColor";
	public static final String audioPlayer_tracksZone_cellItem_selectedBackgroundColor = "audioPlayer_tracksZone_cellItem_selectedBackgroundColor";
	public static final String audioPlayer_artistAndTrack_text_disabled = "audioPlayer_artistAndTrack_text_disabled";
	public static final String audioPlayer_artistAndTrack_text_selected = "audioPlayer_artistAndTrack_text_selected";
	public static final String audioPlayer_artistAndTrack_text = "audioPlayer_artistAndTrack_text";
	
	public static final String audioPlayerWidgetFull_radialCounter_elapsedTime = "audioPlayerWidgetFull_radialCounter_elapsedTime";
	public static final String audioPlayerWidgetFull_radialCounter_totalTime = "audioPlayerWidgetFull_radialCounter_totalTime";
	
	public static final String audioPlayerWidget_cell_sepataror = "audioPlayerWidget_cell_sepataror";
	
	public static final String discover_sectionHeader_text = "discover_sectionHeader_text";
	public static final String discover_sectionHeader_background = "discover_sectionHeader_background";
	
	public static final String barcontainer_text = "barcontainer_text";
	public static final String barcontainer_background_pressed = "barcontainer_background_pressed";
	public static final String barcontainer_background = "barcontainer_background";
	
	public static final String detail_header_background = "detail_header_background";
	
	/**
	 * These generic text keys have no screen prefix and are separate from the prefixed *_text keys
	 * above and below.
	 */
	public static final String text = "text";
	public static final String text_link = "text_link";
	public static final String text_hint = "text_hint";
	public static final String text_pressed = "text_pressed";

	public static final String toolbar_background = "toolbar_background";
	public static final String toolbar_icon = "toolbar_icon";
	public static final String toolbar_icon_pressed = "toolbar_icon_pressed";
	public static final String toolbar_icon_disabled = "toolbar_icon_disabled";
	
	public static final String filterbar_text_selected = "filterbar_text_selected";
	public static final String filterbar_button_selected = "filterbar_button_selected";
	
	public static final String notification_unread_indicator = "notification_unread_indicator";
    
    public static final String barcontainer_selector = "barcontainer_selector";
    
    /**
     * segment is a key on its own, next to segment_text and segment_background; the three are
     * looked up independently.
     */
    public static final String segment = "segment";
    public static final String segment_text = "segment_text";
    public static final String segment_text_pressed = "segment_text_pressed";
    public static final String segment_background = "segment_background";
    
    /**
     * Button keys cover text and background in the normal, pressed and disabled states. Only the
     * background also has a _selected key; there is no button_text_selected.
     */
    public static final String button_text = "button_text";
    public static final String button_text_pressed = "button_text_pressed";
    public static final String button_text_disabled = "button_text_disabled";
    public static final String button_background = "button_background";
    public static final String button_background_pressed = "button_background_pressed";
    public static final String button_background_disabled = "button_background_disabled";
    public static final String button_background_selected = "button_background_selected";
    
    public static final String overlay_text = "overlay_text";
    
    public static final String searchcontainer_text = "searchcontainer_text";
    public static final String searchcontainer_background_pressed = "searchcontainer_background_pressed";
    public static final String searchcontainer_background = "searchcontainer_background";
    
    public static final String timeline_day_background = "timeline_day_background";
    public static final String timeline_day_text = "timeline_day_text";
    
    /**
     * The tag picker background has an _opened state in addition to _pressed, and the text has a
     * _selected state.
     */
    public static final String tagpickercontainer_background = "tagpickercontainer_background";
    public static final String tagpickercontainer_background_opened = "tagpickercontainer_background_opened";
    public static final String tagpickercontainer_background_pressed = "tagpickercontainer_background_pressed";
    public static final String tagpickercontainer_text = "tagpickercontainer_text";
    public static final String tagpickercontainer_text_selected = "tagpickercontainer_text_selected";

    /**
     * The month container text has pressed and selected variants, while its background has only
     * one key.
     */
    public static final String monthcontainer_background = "monthcontainer_background";
    public static final String monthcontainer_text = "monthcontainer_text";
    public static final String monthcontainer_text_pressed = "monthcontainer_text_pressed";
    public static final String monthcontainer_text_selected = "monthcontainer_text_selected";
    public static final String monthcontainer_separator = "monthcontainer_separator";
    
    public static final String list_cell_text = "list_cell_text";
    public static final String list_cell_text_pressed = "list_cell_text_pressed";
    public static final String list_cell_title = "list_cell_title";
    public static final String list_cell_title_pressed = "list_cell_title_pressed";
    public static final String list_cell_separator = "list_cell_separator";
    public static final String list_cell_pressed = "list_cell_pressed";
    
    public static final String tutorial_background = "tutorial_background";
    
    public static final String audioquiz_big_score_text = "audioquiz_big_score_text";
    public static final String audioquiz_progress_bar = "audioquiz_progress_bar";
    
    public static final String news_important = "news_important";
	
    /**
     * These palette keys are named by tone rather than by screen: the grey levels are numbered 1
     * to 3 and the dark grey levels 1 to 2.
     */
    public static final String master_white = "master_white";
    public static final String master_grey_1 = "master_grey_1";
    public static final String master_grey_2 = "master_grey_2";
    public static final String master_grey_3 = "master_grey_3";
    public static final String master_dark_grey_1 = "master_dark_grey_1";
    public static final String master_dark_grey_2 = "master_dark_grey_2";
    public static final String red = "red";
    public static final String orange = "orange";
    public static final String pinOnMap_background = "pinOnMap_background";
    public static final String pinOnMap_border = "pinOnMap_border";
	public static final String facebook = "facebook";

	/**
	 * The number after black_ or white_ is only part of the name. This class gives it no value,
	 * and the whole string is the key.
	 */
	public static final String black = "black";
	public static final String black_75 = "black_75";
	public static final String black_33 = "black_33";
	public static final String black_11 = "black_11";
	public static final String black_00 = "black_00";
	public static final String white = "white";
	public static final String white_77 = "white_77";
	public static final String white_33 = "white_33";
	public static final String transparent = "transparent";
}
