/*
 * Loads the app's UI texts from the Texts SQLite table into memory and serves them by integer key,
 * using the foreign_id values in StringKey and the type values in StringType.Base. A lazily
 * created single instance runs two queries in load. General texts (type 0) go into one
 * SparseArray, and plural variants (types 1 to 3) go into three-slot lists per key. Both maps are
 * assigned to the fields at the end, so a reload through flush replaces them together. General
 * texts and plurals are answered from memory, while every other type, such as the HTML ones, is
 * read from the database on each call. Every getter returns an empty string rather than null when
 * nothing is found.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GOTextManager implements GOManager {
    // ------------------------------------------------------------
    // <editor-fold desc="Nested Classes">

    public interface StringType {
        /**
         * Values of the Texts.type column. GENERAL rows are cached in strings by load, and the
         * three PLURAL rows are cached in pluralStrings.
         */
        public interface Base {
            /**
             * GENERAL is the type that getString(key) and getUSString read, always from the cache
             * and never from the database.
             */
            static final int GENERAL = 0;
            /**
             * PLURAL_NONE, PLURAL_ONE and PLURAL_OTHER map to slots 0, 1 and 2 of each
             * pluralStrings list. getStringQuantity picks the slot from a count of 0, 1 or
             * anything else.
             */
            static final int PLURAL_NONE = 1;
            static final int PLURAL_ONE = 2;
            static final int PLURAL_OTHER = 3;

            /**
             * HTML and HTML_TITLE are never cached, so getString with one of these as index runs
             * its own SELECT every time it is called.
             */
            static final int HTML = 4;
            static final int HTML_TITLE = 5;
        }
    }

    /**
     * Values of the Texts.foreign_id column, used as lookup keys by every getter. Keys are not
     * unique per name: generic_close and modaldialog_button_close_accessibility are both 105, and
     * audioPlayer_loading equals generic_loading at 110, so each pair returns the same text.
     * Values are not in declaration order either, so a new key needs a number checked against the
     * whole interface. The trailing comments only show sample text; the returned text is whatever
     * the database holds for the key.
     */
    public interface StringKey {
        static final int generic_ok = 100; // OK
        static final int generic_cancel = 101; // Cancel
        static final int generic_delete = 102; // Delete
        static final int generic_title = 103; // GENERIC
        static final int generic_description = 104; // Description
        /**
         * Shares 105 with generic_close on the next line, so both names read the same row.
         */
        static final int modaldialog_button_close_accessibility = 105; //close
        static final int generic_close = 105;
        static final int generic_refresh_pull_down = 106;
        static final int generic_refresh_release = 107;
        static final int generic_loading = 110; // Loading...
        static final int generic_updating = 111;
        static final int generic_error_title = 112; // Error
        static final int generic_no_information = 113; // No Information
        static final int generic_share = 114; // Share
        static final int generic_warning = 115; // Warning
        static final int generic_no_application = 117; // No Application
        static final int generic_see_more = 120; // see more...
        static final int generic_express_yourself = 122; // express yourself...
        /**
         * generic_sending is 121 but is listed after 122, one of many places where position and
         * number differ.
         */
        static final int generic_sending = 121; // Sending...
        static final int generic_connect = 123; //connect
        static final int generic_yes = 125;
        static final int generic_no = 126;
        static final int generic_send = 127;
        static final int generic_about = 140;
        static final int generic_settings = 139;
        static final int generic_rdio = 135;
        static final int generic_instagram = 134;
        static final int generic_twitter = 133;
        static final int generic_facebook = 132;
        static final int generic_deezer = 136;
        static final int generic_spotify = 137;
        static final int generic_soundcloud = 138;
        static final int generic_next = 143;
        static final int generic_previous_iOS = 142;
        static final int generic_search_iOS = 141;

        // Project specific
        static final int project_name = 1;
        static final int project_share_messageFormat = 5;
        static final int project_url = 2;

        // DateFormats
        static final int dateformat_EEEEdMMMMyyyyHHmm = 10005;
        /**
         * This block is not ordered by value (10005 is declared first), so pick a free number by
         * checking every dateformat key, not just the last line.
         */
        static final int dateformat_EEEEdMMMyyyy = 10001;
        static final int dateformat_EEEdMMMM = 10002;
        static final int dateformat_EEd = 10003;

        // DateFormats
        static final int dateformat_HHmm = 10004;
        static final int dateformat_EEEdMMM = 10014;
        static final int dateformat_EEdMMMMHHmm = 10006;
        static final int dateformat_dMMM = 10011;
        static final int dateformat_dMMMMyyyy = 10010;
        static final int dateformat_InHHhmm = 10013;
        static final int dateformat_MMMdd = 10015;
        static final int dateformat_HHh = 10012;
        static final int dateformat_EEE = 10016;

        //menubar
        static final int menuBar_button_leftMenu_accessibility = 100100;
        static final int menuBar_button_leftArrow_accessibility = 100101;
        static final int menuBar_button_whatsOn_accessibility = 100102;
        static final int menuBar_button_rightMenu_accessibility = 100103;
        static final int menuBar_button_audioPlayer_accessibility = 100104;

        /**
         * Separators for keys whose text packs structured data into one string. The four-argument
         * getString parses sensible_html_lists with HtmlListsSeparator.
         */
        interface Sensible {
            interface TagsFilterSeparator {
                public enum FilterType {
                    R, F, E
                }

                /**
                 * Written as a regex with the pipe escaped so it suits String.split, where a bare
                 * pipe would match the empty string and split between every character.
                 */
                static final String TYPE_SEPARATOR = "\\|";
                /**
                 * Colon and comma need no escaping, since neither has a special meaning in a
                 * regex.
                 */
                static final String LETTER_STRING_KEY = ":";
                static final String MAP = ",";
            }

            /**
             * ELEMENTS_SEPARATOR and SEPARATOR are the two this class reads. The first splits the
             * sensible_html_lists text into elements, and the second cuts one element down to its
             * first part.
             */
            interface HtmlListsSeparator {
                static final String SEPARATOR = ",";
                /**
                 * Dollar and pipe are regex metacharacters, hence the escaping; the hyphen, colon
                 * and comma need none for String.split.
                 */
                static final String SECTIONS_SEPARATOR = "\\$";
                static final String SECTIONS_ITEMS_SEPARATOR = "\\|";
                static final String ITEMS_SEPARATOR = "-";
                static final String ELEMENTS_SEPARATOR = ":";
            }

            interface MapsSeparator {
                public enum MapType {
                    M, G
                }

                /**
                 * Each value is a single character, and none of the four needs escaping when
                 * passed to String.split.
                 */
                static final String ARGS = "/";
                static final String SECTION = ";";
                static final String LIST = ":";
                static final String MAP = ",";
            }
        }

        // Plurial
        static final int plural_photo = 20000;
        /**
         * Plural keys are meant for getStringQuantity. getString(key) only sees GENERAL rows, so
         * it returns the empty string for a key that has only plural rows.
         */
        static final int plural_event = 20002;

        static final int plural_whatson_day = 20004;
        static final int plural_whatson_hour = 20005;
        static final int plural_whatson_minute = 20006;

        static final int plural_local_push_choice_hour = 20008;
        static final int plural_local_push_choice_minute = 20009;
        static final int plural_local_push_notif_hour = 20010;
        static final int plural_local_push_notif_minute = 20011;
        static final int plural_relative_hour = 20014;
        static final int plural_relative_minute = 20013;
        static final int plural_relative_news = 20016;

        static final int plural_relative_tweets = 20015;
        static final int plural_relative_second = 20012;

        static final int plural_quiz_pts = 20018;

        // Sensible
        static final int sensible_html_lists = 20051;

        /**
         * Unlike sensible_html_lists (20051), this key gets no special parsing in this class and
         * reads like any other general text.
         */
        static final int sensible_maps_list = 20101;

        /**
         * The sample text holds a %d placeholder. getStringQuantity picks the variant from count
         * but does not feed count into the format, so callers pass the number again among the
         * args.
         */
        static final int plural_mr_matches = 20021; // "%d match. Swipe to the left to favorite one!"
        static final int plural_mr_recommendations = 20022; // "%d recommendation!"

        /** Bottom WhatsOn buttons **/
        static final int whatsonPopup_button_timetableText = 50201; // "See timetable"
        static final int whatsonPopup_sectionHeader_forcedMessage = 50200; // "Everyone is listening to"
        static final int whatsonPopup_empty_nextShow = 50202; // "Next show:"
        static final int whatsonPopup_empty_showTime_today = 50203; // "today at"
        static final int whatsonPopup_empty_showTime_tomorrow = 50204; // "tomorrow at"
        /**
         * Positional placeholders let a translation reorder its arguments: %1$s is always the
         * first argument and %2$s the second, wherever they appear in the text.
         */
        static final int whatsonPopup_empty_showTime_timeFormat = 50205; // "%1$s, %2$s"
        static final int whatsonPopup_empty_event_is_over = 50206; // "The event is over. Thanks for coming!"
        static final int whatsonPopup_item_until_format = 50207; // "until %1$s"
        static final int whatsonPopup_item_at_format = 50208; // "@"
        static final int whatsonPopup_item_onair = 50209; // "On Air"

        /** Tags and overview header buttons **/
        static final int filterTab_button_sortByHourText = 50900; // "Time"
        static final int filterTab_button_sortByVenueText = 50901; // "Venue"
        static final int filterTab_button_sortByDistanceText = 50902; // "Distance"
        static final int filterTab_button_sortByAZText = 50903; // "A-Z"
        static final int filterTab_button_sortByHeadlinerText = 50904; // "Headliner"

        /** AudioPlayerPopup **/
        static final int audioPlayerPopup_button_seeFullPlayerText = 50300; // "Web radios"

        /** AudioPlayerButton **/
        static final int audioPlayerButton_button_playpause_accessibility = 50401;

        /** empty**/
        static final int empty_coming_soon = 50700; // "Coming soon"
        static final int empty_no_internet_connection = 50701; // "No Internet Connection"
        static final int empty_unable_to_load = 50702; // "Unable to load"
        static final int empty_no_location_service = 50703; // "No location service"
        static final int empty_no_results = 50704; // "No Results"
        static final int empty_picture = 50705; // "No picture"
        static final int empty_no_information_available = 50706; // "No information available"
        static final int empty_service_error_format = 50707; //"%1$s service appear to be unavailable"
        static final int empty_service_error_parsing_data = 50708; //"It seems that something went wrong while parsing data"
        static final int empty_filters_no_results = 50709; //No results could be found with the current filters, please try again with other filters.

        /** Filter Picker **/
        static final int filterPicker_allText = 51300;
        static final int filterPicker_tagNotSelectedText = 51301;
        static final int filterPicker_tagTitle = 51302;
        static final int filterPicker_venuesNotSelectedText = 51303;
        static final int filterPicker_venueTitle = 51304;

        // Details //
        static final int details_default_copyright = 51503;
        // Details -> Shows
        static final int details_shows_title = 51532;
        // Details -> Shows -> Shows Date
        static final int details_shows_tickets = 51535;

        // Details -> Performers
        static final int details_performers_title = 51536;

        // Details -> Links
        static final int details_links_title = 51522;
        static final int details_links_official_website = 51523;
        static final int details_links_other_website = 51524;
        static final int details_links_facebook_page = 51526;
        static final int details_links_twitter_page = 51527;
        static final int details_links_myspace_page = 51528;
        static final int details_links_video = 51530;

        // Details -> Events
        static final int details_events_title = 51539;

        // Details -> Listen
        static final int details_listen_title = 51521;
        static final int details_listen_soundcloud_set = 51504;
        static final int details_listen_soundcloud_tracks = 51505;
        static final int details_listen_deezer_top_tracks = 51506;
        static final int details_listen_deezer_radio = 51507;
        static final int details_listen_deezer_playlist = 51508;
        static final int details_listen_deezer_album = 51509;
        static final int details_listen_spotify_playlist = 51510;
        static final int details_listen_spotify_album = 51511;
        static final int details_listen_spotify_track = 51512;
        static final int details_listen_spotify_top_tracks = 51513;
        static final int details_listen_arteLiveWeb_full_concert = 51515;
        static final int details_listen_rdio_playlist = 51516;
        static final int details_listen_rdio_album = 51517;

        // Details -> Other friends wants to attend action
        static final int details_friends_favorites_title = 51546;

        static final int details_locate = 51540;
        static final int details_share_subject_format = 51541;
        static final int details_share_format_plain = 51543;

        // Share
        static final int share_on_facebook = 51600;
        static final int share_on_twitter = 51601;
        static final int share_error = 51602;
        static final int share_title = 51603;
        static final int share_send_mail = 51604;
        static final int share_facebook_format_favorites = 51605;
        static final int share_email_format_textplain_android = 51607;
        static final int share_success = 51608;

        //POI Options
        static final int map_interactive_alert_title_ios = 102700;
        static final int map_pin_default_title = 102701;
        static final int map_user_position_title_ios = 102702;
        static final int map_add_marker = 102703;
        static final int map_actions_title_ios = 102704;
        static final int map_unable_to_locate = 102705;
        static final int map_locate_button_ios = 102706;
        static final int maps_sync_merge_confirm_now_ios = 102707;
        static final int maps_sync_merge_confirm_later_ios = 102708;
        static final int maps_data_update_message_notif = 102709;
        static final int maps_data_update_message = 102710;
        static final int maps_data_update_status_merging = 102711;
        static final int maps_data_update_message_title_ios = 102712;
        static final int map_search_result_for_android = 102713;
        static final int maps_data_update_error_message_android = 102714;
        static final int maps_data_update_download_title_android = 102715;
        static final int maps_itinary_error = 102716;
        static final int maps_itinary_exit_app = 102717;
        static final int maps_itinary_title = 102718;
        static final int maps_fbplaces_accessibility_android = 102719;

        // Right menu //
        static final int rightMenu_favoritesCount_message = 100500;
        static final int rightMenu_favorites_segment_title = 100501;
        static final int rightMenu_favoritesZone_noFavorites = 100515;
        static final int rightMenu_favoritesZone_favoriteInMMMinute = 100503;
        static final int rightMenu_favoritesZone_noCheckins = 100507;

        static final int rightMenu_button_sponsor_link = 100516;
        static final int rightMenu_button_sponsor_accessibility = 100517;

        static final int rightmenu_popup_favoritesSettings = 100514;

        static final int rightmenu_favoriteszone_button_facebooklogin_accessibility = 100518;
        static final int rightmenu_actionszone_button_share_accessibility = 100509;
        static final int rightmenu_actionszone_button_checkin_accessibility = 100508;
        static final int rightmenu_actionszone_button_photo_accessibility = 100510;
        static final int rightmenu_actionszone_button_playlist_accessibility = 100511;
        static final int rightmenu_actionszone_button_musicrecommender_accessibility = 100512;
        static final int rightmenu_userinfozone_button_settings_accessibility = 100513;

        static final int rightmenu_switch_friends_favorites = 100527;
        static final int rightmenu_button_musicrecommender = 100520;
        static final int rightmenu_button_syncfavorites = 100519;
        static final int rightmenu_button_cashless = 100526;

        // Left menu //
        static final int leftMenu_button_features = 100400;
        static final int leftMenu_button_sponsor_link = 100401;
        static final int leftMenu_button_sponsor_accessibility = 100402;

        // Searchbar //
        static final int search_title = 51100;
        static final int search_loading = 51101;

        // Location //
        static final int location_distance_far = 51700;
        static final int location_distance_medium_format = 51701;
        static final int location_distance_near_format = 51702;

        // Favorites //
        static final int favorites_add = 51800;
        static final int favorites_local_push_title = 51802;
        static final int favorites_local_push_no_reminder = 51804;

        // Venue //
        static final int venues_map = 100600;
        static final int venues_list = 100601;
        static final int venues_itinerary_android = 100602;

        /** audioPlayer **/
        static final int audioPlayer_loading = 110;
        static final int audioPlayer_button_openArtistPage = 101100;
        static final int audioPlayer_button_shareTrack = 101101;
        static final int audioPlayer_button_shareRadio = 101102;
        static final int audioPlayer_error_title = 101105;
        static final int audioPlayer_error_message = 101106;
        static final int audioPlayer_button_shareRadioMessage = 101107;

        // Radio //
        static final int audioPlayer_radio_error_message_ios = 101108;
        static final int audioPlayer_radio_inProgress_android = 101112;

        // Rdio //
        static final int audioPlayer_rdio_popup_ios = 101109;
        static final int audioPlayer_rdio_signin_login_ios = 101110;
        static final int audioPlayer_playlist_install_format_android = 101113;
        static final int audioPlayer_playlist_play_in_format_android = 101114;
        static final int audioPlayer_playlist_title_web_android = 101115;

        static final int checkins_places_geolocalizing = 101300; // "Discovering available places..."
        static final int checkins_places_empty_title = 101301; // "No place found"
        static final int checkins_places_empty_subtitle = 101302; // "Sorry we didn't find any places near you. Try Again ?"
        static final int checkins_places_geolocate_error_title = 101303; // "Your location cannot be retrieved"
        static final int checkins_places_geolocate_error_subtitle = 101304;
        static final int checkins_generic_error_subtitle = 101305; //"A problem occurred while performing your request. Do you want to retry ?"
        static final int checkins_fb_notconnect_error_title = 101306; // "Information required"
        static final int checkins_fb_notconnect_error_subtitle = 101307; // Information required. The Checkins feature utilise only public Facebook information. For this, please log in Facebook..."
        static final int checkins_message = 101308; // Message requester if image can be associated with an event
        static final int checkins_andyou_button = 101309; // -And You -
        static final int checkins_friends = 101310; // 	Friends Checked In
        static final int checkins_no_friend = 101311; // When you friends check in, you will see them here
        static final int checkins_empty = 101312; // Checkins are not available.
        static final int checkins_error = 101313; // Error while sending the Checkin
        static final int checkins_fbplaces_maps_loading = 101314;
        static final int checkins_fbplaces_maps_helper = 101315;
        static final int checkins_fbplaces_share_position_title = 101316;
        static final int checkins_facebook_connected = 101317; // You are connected
        static final int checkins_success = 101318; // Checkin cool but too soon
        static final int checkins_facebook_login_message_title = 101319; //"Facebook login"
        static final int checkins_facebook_login_message_text = 101320; //"Please log in Facebook to share your checkin"

        // Quiz
        static final int quiz_welcome = 103300;
        static final int quiz_start = 103301;
        static final int quiz_error = 103302;
        static final int quiz_title = 103303;

        // Augmented reality
        static final int augmentedReality_footer_no_venue = 103600;
        static final int augmentedReality_footer_nogeoloc_enabled = 103601;
        static final int augmentedReality_footer_venue_no_show = 103602;
        static final int augmentedReality_footer_geolocalizing = 103603;

        static final int pushNotification_title = 103900; // Notifications
        static final int pushNotification_empty = 103901; // Sorry, you have no notification for now
        static final int pushNotification_button = 103902; // clear

        static final int photobooth_take_picture = 106000; //take picture
        static final int photobooth_user_gallery = 106001; //your gallery
        static final int photobooth_cant_connect_camera_android = 106105;
        static final int photobooth_no_storage_android = 106106; // Please insert an SD card to use the photo booth
        static final int photoboth_save_message_android = 106107;

        static final int temsapproval_photobooth_text = 105100;

        static final int albumphotos_title = 102100; // Your photos
        static final int albumphotos_take_a_picture = 102103; // Take a photo

        static final int sendphoto_share_gallery = 102402; // PHOTO GALLERY
        static final int sendphoto_share_feed_email_subject = 102404; // I just took an awesome picture at %1$s. Check it out
        static final int sendphoto_share_feed_facebook_body = 102406; // I JUST TOOK AN AWESOME PICTURE AT %1$s. CHECK IT OUT!
        static final int sendphoto_photo_form_title = 102407; // NAME THE PHOTO
        static final int sendphoto_photo_form_name = 102408; // EXAMPLE: YOUR NAME
        static final int sendphoto_photo_form_author = 102409; // EXAMPLE: NICK
        static final int sendphoto_photo_form_date = 102410; // EXAMPLE: JUNE 2013
        static final int sendphoto_photo_form_album = 102411; // EXAMPLE: MY HOLIDAY AT THE FESTIVAL
        static final int sendphoto_photo_form_need_title_author = 102412; //Title and author are always needed
        /**
         * The sample text uses {maxLength}, which String.format does not treat as a placeholder
         * and leaves untouched.
         */
        static final int sendphoto_photo_form_maximum_title_author = 102413; //Your title/author is too long, maximum is {maxLength} characters
        static final int sendphoto_sent_for_review = 102414; // Your photo is now waiting for review. It will be posted as onto the web site soon.
        static final int sendphoto_error_sending_android = 102420; //"An error has occurred, please try again"
        static final int sendphoto_photo_form_time = 102422; // EXAMPLE: 03:00

        //About
        static final int html_about = 1656; //about in html

        // Error form
        static final int form_error_subtitle = 105300; // The following fields are not valid

        // Video Player
        static final int media_tab_albums = 102000;//Photos albums
        static final int media_tab_videos = 102001;//Video
        static final int videos_empty = 105800;

        // Discover
        static final int discover_featuredItem_button_play_accessibility = 101700;

        // Twitter
        static final int twitter_empty = 105600; // Event not started yet
        static final int twitter_newtweet = 105601; //newTweet
        static final int twitter_error1 = 105602; //nessageNonValid
        static final int twitter_error4 = 105603; // unauthorizedTwitt
        static final int twitter_labelchecking = 105604; // Checking Twitter
        static final int twitter_send_template = 105605; // the string to put in the twitt

        // App errors
        static final int generic_alert_error_phone_ios = 128;
        static final int generic_alert_error_email_ios = 129;
        static final int generic_alert_error_link_ios = 130;
        static final int generic_alert_error_sms_ios = 131;

        static final int generic_alert_error_compass = 146;
        static final int generic_alert_error_autofocus_ios = 145;
        static final int generic_alert_error_camera_ios = 144;
        static final int generic_alert_error_camera_permission_android = 147;

        // Spotify
        static final int spotify_title_android = 106300;
        static final int spotify_button_get_android = 106301;
        static final int spotify_button_play_android = 106302;
        static final int spotify_authentication_required_title = 106303;
        static final int spotify_authentication_required_subtitle = 106304;

        // Qr code
        static final int qrCode_scan = 103700; //qr code scan
        static final int qrCode_help = 103701; //Questions about wristbands
        static final int qrCode_unrecognized_error = 103702; //Unable to recognize the QR code

        //Game Slidding puzzle
        static final int sliddingPuzzle_moves = 104000; // Moves
        static final int sliddingPuzzle_score = 104001; // Puzzle score
        static final int sliddingPuzzle_time = 104002; // In
        static final int sliddingPuzzle_best = 104003; // Your best score is %1$s
        static final int sliddingPuzzle_play = 104004; //Play!
        static final int sliddingPuzzle_restart = 104005; //Restart
        static final int sliddingPuzzle_result = 104006;
        static final int sliddingPuzzle_share_short_format = 104007;
        static final int sliddingPuzzle_welcome = 104008;
        static final int sliddingPuzzle_never_solved = 104009; //When you solve the puzzle in less than 5 minutes, you automatically unlock short credit. The fastest you solve the puzzle, the more you win.
        static final int sliddingPuzzle_continue_android = 104010;
        static final int sliddingPuzzle_win = 104011; ////You won! You put the track title in %1$s and in %2$s move. Do you want to play to unlock short credit?\nYes, baby, I want short credit!
        static final int sliddingPuzzle_iOS = 104012; //iOS only
        static final int sliddingPuzzle_refresh_android = 104013;
        // Game QR code
        static final int game_score = 104200; // Score
        static final int game_your_score = 104201; // You scored
        static final int game_best_score_on_max_format = 104202;  // Best Score On %1$s
        static final int game_share_score = 104203; // Share the Score
        static final int game_contest_button = 104204; // Contest !
        static final int game_play_again = 104205; //Play again
        static final int game_share_plain_format = 104206;
        static final int game_share_html_format_android = 104207;

        //MusicRecommender
        static final int musicRecommenderAnalysis_title = 104500; // "Analyzing 2 000 connections"

        /*Music Recommender welcome panel*/
        static final int musicRecommenderWelcome_title = 104400;
        static final int musicRecommenderWelcome_body = 104401; // "We will look through your Facebook likes to recommend you great acts this year, swipe the remaining descriptions to go deeper."
        static final int musicRecommenderWelcome_button_start = 104402; // "Start!
        static final int musicRecommenderWelcome_sources_title = 104403; // "We will use:"
        static final int musicRecommenderWelcome_source_myFavorites = 104404; // "My favorites for this edition"
        static final int musicRecommenderWelcome_source_myFacebookLikes = 104405; // "My Facebook likes"
        static final int musicRecommenderWelcome_button_begin = 104406; // "Begin"

        /*Music Recommender results panel*/
        static final int musicRecommenderResults_title = 104600; // "Your perfect match"
        static final int musicRecommenderResults_similar_to = 104601; //"Similar To:"
        static final int musicRecommenderResults_no_connection = 104602; // Error
        static final int musicRecommenderResults_retry = 104603; // Retry

        //Friend finder
        static final int friend_finder_location_prerequisite_title = 106502;
        static final int friend_finder_location_prerequisite_message = 106504;
        static final int friend_finder_location_prerequisite_subtitle = 106505;
        static final int friend_finder_login_facebook = 106503; // Log in with Facebook
        static final int friend_finder_drop_down_title = 106501;
        static final int friend_finder_dismiss_friends = 106524;
        static final int friend_finder_onboarding_dismiss = 106507;
        static final int friend_finder_onboarding_skip = 106512;
        static final int friend_finder_onboarding_location_title = 106508;
        static final int friend_finder_onboarding_location_cta = 106509;
        static final int friend_finder_onboarding_location_failure = 106510;
        static final int friend_finder_onboarding_location_solution = 106511;
        // Facebook login
        static final int friend_finder_facebook_prerequisite_title = 106513;
        static final int friend_finder_facebook_prerequisite_subtitle = 106536;
        static final int friend_finder_facebook_prerequisite_subtitle2 = 106514;
        static final int friend_finder_facebook_prerequisite_failure = 106515;
        static final int friend_finder_facebook_prerequisite_solution = 106516;
        static final int friend_finder_sharing_prerequisite_title = 106517;
        static final int friend_finder_sharing_prerequisite_subtitle = 106518;
        // GPS off
        static final int friend_finder_gps_off_subtitle_android = 106519;
        static final int friend_finder_gps_off_subtitle2_android = 106520;
        static final int friend_finder_location_time_recent = 106521;
        static final int friend_finder_location_time_old = 106522;
        static final int friend_finder_nearby = 106523;

        // Show my friends screen
        static final int friend_finder_activate_sharing_to_see_friends  = 106526;
        static final int friend_finder_empty_no_friends_visible  = 106527;
        static final int friend_finder_empty_no_during_festival  = 106529;
        static final int friend_finder_distance_time  = 106530;
        static final int friend_finder_toggle_share = 106525;
        static final int friend_finder_show_my_friends = 106537;

        // Location manager error
        static final int string_beacon_activate_bluetooth_title = 106601;
        static final int string_beacon_activate_bluetooth_message = 106602;
        // Onboarding
        static final int onboarding_facebook_favorite_only_title = 106901;
        static final int onboarding_facebook_body_favorite_only_message = 106902;
        static final int onboarding_facebook_button = 106903;
        static final int onboarding_facebook_skip = 106904;
        static final int onboarding_facebook_multi_feature_title = 106905;
        static final int onboarding_facebook_continue_button = 106925;
        static final int onboarding_facebook_friends_favorite = 106906;
        static final int onboarding_facebook_music_recommender = 106907;
        static final int onboarding_facebook_friend_finder = 106908;
        static final int onboarding_facebook_web_sync = 106909;
        static final int onboarding_wristband_title = 106911;
        static final int onboarding_wristband_body_message = 106912;
        static final int onboarding_wristband_button = 106913;
        static final int onboarding_wristband_skip = 106914;
        static final int onboarding_wristband_url = 106915;
        static final int onboarding_location_title = 106931;
        static final int onboarding_location_title_off = 106932;
        static final int onboarding_location_body_message = 106934;
        static final int onboarding_location_body_message_off = 106935;
        static final int onboarding_location_button_default = 106937;
        static final int onboarding_location_button_off = 106938;
        static final int onboarding_location_skip = 106940;

        // Notifications
        static final int notification_inbox_segment_title = 106801;
        static final int notification_inbox_empty_title = 106802;
        static final int notification_inbox_empty_subtitle = 106803;
        static final int notification_inbox_disabled_title = 106804;
        static final int notification_inbox_disabled_subtitle = 106805;

        // RSS Feed
        static final int rss_empty = 102900;

        // Settings
        static final int settings_language = 104900;
        static final int settings_account = 104901;
        static final int settings_logout = 104902;
        static final int settings_sound = 104903;
        static final int settings_notification = 104904;
        static final int settings_vibration = 104905;
        static final int settings_general = 104906;
        static final int settings_sound_summary = 104907;
        static final int settings_notification_registered = 104908;
        static final int settings_notification_unregistered = 104909;
        static final int settings_language_summary = 104912;
        static final int settings_confidentiality = 104913;
        static final int settings_analytics_title = 104914;
        static final int settings_analytics_subtitle = 104915;
        static final int settings_privacy_policy = 104916;
        static final int settings_privacy_policy_url = 104917;
        static final int settings_favorites = 104918;
        static final int settings_favoriteReminder_subtitle = 104919;
        static final int settings_notification_registering = 104910;
        static final int settings_notification_unregistering = 104911;

        // Colocator settings
        static final int settings_colocator_title = 106701;
        static final int settings_colocator_subtitle = 106702;

    }

    // </editor-fold>
    // ------------------------------------------------------------
    // <editor-fold desc="Member Fields">

    private static GOTextManager instance;

    /**
     * General texts keyed by foreign_id. A missing key reads as null from SparseArray, and the
     * getters turn that into the empty string.
     */
    private SparseArray<String> strings;
    /**
     * Plural texts keyed by foreign_id, each value a fixed-size list of three slots in
     * PLURAL_NONE, PLURAL_ONE, PLURAL_OTHER order. A slot stays null when its row is missing or
     * empty.
     */
    private SparseArray<List<String>> pluralStrings;

    // </editor-fold>
    // ------------------------------------------------------------
    // <editor-fold desc="Initialization">

    private GOTextManager(Context context) {
        super();
        // Loading happens in the constructor, so the instance returned by from already has both
        // maps filled before any getter runs.
        load(context);
    }

    /**
     * Builds fresh maps in local variables and assigns the fields only at the end. The old maps
     * stay in place until both queries have finished, and the new ones replace them in one step.
     */
    private void load(Context context) {
        System.currentTimeMillis();

        SparseArray<String> strings = new SparseArray<String>();
        SparseArray<List<String>> pluralStrings = new SparseArray<List<String>>();

        // The database comes from the GOSQLiteProvider instance for this context. The query text
        // is built with Locale.US so the type number is written with ASCII digits whatever the
        // device locale.
        SQLiteDatabase database = GOSQLiteProvider.getInstance(context).getDatabase();
        Cursor cursor = GCSQLiteUtils.rawQuery(database,
                String.format(Locale.US, "SELECT foreign_id, value FROM Texts WHERE type=%d ", GOTextManager.StringType.Base.GENERAL));

        // A null cursor leaves the general map empty, and every general lookup then returns the
        // empty string.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int text_foreign_id = cursor.getInt(0);
                String text_value = cursor.getString(1);

                // Null or empty values are skipped, so that key is absent from the map and reads
                // as the empty string. If several GENERAL rows share a foreign_id, the last row
                // read wins, because put replaces the earlier value.
                if (!TextUtils.isEmpty(text_value)) {
                    // Turns each two-character sequence of backslash plus n into a real line
                    // break. The Java literal is the regex \\n, which matches one backslash
                    // followed by the letter n. A stored value of Hello, backslash, n, World thus
                    // becomes Hello and World on two lines.
                    text_value = text_value.replaceAll("\\\\n", "\n");
                    strings.put(text_foreign_id, text_value);
                }
            }
            cursor.close();
        }

        // Ordering by foreign_id and then type keeps all rows of one key next to each other, and
        // the grouping below depends on that. Without it, a key split across the result would get
        // a new list each time and lose its earlier slots.
        cursor = GCSQLiteUtils.rawQuery(database,
                String.format(Locale.US, "SELECT foreign_id, type, value FROM Texts WHERE type IN (%1$d, %2$d, %3$d) ORDER BY foreign_id ASC, type ASC",
                        GOTextManager.StringType.Base.PLURAL_NONE, GOTextManager.StringType.Base.PLURAL_ONE, GOTextManager.StringType.Base.PLURAL_OTHER));

        // -1 means no group has started yet, so the first row with a non-negative id opens a new
        // list.
        int current_id = -1;
        List<String> current_strings = null;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int text_foreign_id = cursor.getInt(0);
                // A change of id starts a new three-slot list and stores it at once. A key whose
                // plural rows are all empty therefore still gets an entry, with every slot null.
                if (text_foreign_id != current_id) {
                    current_id = text_foreign_id;
                    // Arrays.asList returns a fixed-size list backed by an array: set works but
                    // add would throw, which keeps the three-slot layout intact.
                    current_strings = Arrays.asList(null, null, null);
                    pluralStrings.put(current_id, current_strings);
                }

                String text_value = cursor.getString(2);
                int text_type = cursor.getInt(1);

                // Empty values leave their slot null. The switch has only the three plural cases,
                // and the query's IN clause lets no other type through.
                if (!TextUtils.isEmpty(text_value)) {
                    text_value = text_value.replaceAll("\\\\n", "\n");
                    switch (text_type) {
                        case GOTextManager.StringType.Base.PLURAL_NONE:
                            current_strings.set(0, text_value);
                            break;
                        case GOTextManager.StringType.Base.PLURAL_ONE:
                            current_strings.set(1, text_value);
                            break;
                        case GOTextManager.StringType.Base.PLURAL_OTHER:
                            current_strings.set(2, text_value);
                            break;
                    }
                }
            }
            cursor.close();
        }

        // Runs on every load, at first creation and on each flush, after both queries and before
        // the fields change.
        GCDateUtils.flushFormatters();

        // Assigning both fields together replaces general and plural texts as one step. A query
        // that finds nothing yields empty maps rather than null fields, so the getters can always
        // call get.
        this.strings = strings;
        this.pluralStrings = pluralStrings;
    }

    /**
     * Lazily creates the single instance on the first call. The context is used only then; later
     * calls return the same instance whatever context they pass. Reloading goes through flush, not
     * through a new instance.
     */
    public static GOTextManager from(Context context) {
        if (instance == null) {
            instance = new GOTextManager(context);
        }
        return instance;
    }

    // </editor-fold>
    // ------------------------------------------------------------
    // <editor-fold desc="Getters">

    public String getString(final int key) {
        // Shortcut for cached general texts. Passing a null context works only because the GENERAL
        // branch never touches the database.
        return getString(key, GOTextManager.StringType.Base.GENERAL, null);
    }

    /**
     * Reads a text of any type; index is a StringType.Base value, not a position. GENERAL comes
     * from the cache. Any other type comes from a fresh query whose first row is used, with the
     * same backslash-n conversion that load applies. For example, getString(k, HTML, ctx) runs one
     * SELECT per call and needs a non-null context.
     */
    public String getString(int key, int index, Context context) {
        String text = "";

        switch (index) {
            case StringType.Base.GENERAL:
                text = strings.get(key);
                if (text == null) {
                    text = "";
                }
                break;
            default:
                // Both numbers are formatted with Locale.US to keep the SQL digits ASCII. Key and
                // index are ints, so nothing but digits enters the query text.
                String query = String.format(Locale.US, "SELECT value FROM Texts WHERE foreign_id=%d AND type=%d ", key, index);
                Cursor cursor = GCSQLiteUtils
                        .rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), query);

                if (cursor != null) {
                    // Only the first matching row is read. If several rows share key and type,
                    // which one comes first is up to SQLite, because the query has no ORDER BY.
                    if (cursor.moveToFirst()) {
                        text = cursor.getString(0);
                    }
                    cursor.close();
                }

                // No row or a NULL column leaves text null here, and it becomes the empty string.
                // Unlike the cache, an empty stored value is returned as the empty string
                // directly.
                if (text != null) {
                    text = text.replaceAll("\\\\n", "\n");
                } else {
                    text = "";
                }
                break;
        }

        return text;
    }

    /**
     * Adds a sub-element selector. For sensible_html_lists with sub >= 0, the cached general text
     * is split on the colon, whatever index says. Element sub - 1 is taken, so sub counts from 1,
     * and it is cut before its first comma. Example: cached text a,b:c,d with sub 2 splits into
     * a,b and c,d, picks c,d and returns c. A sub past the last element gives the empty string.
     * Other keys, or a negative sub, fall back to the three-argument getString.
     */
    public String getString(int key, int index, int sub, Context context) {
        String text = null;
        if (sub >= 0) {
            switch (key) {
                case StringKey.sensible_html_lists:{
                    // If the key has no cached text, text stays null through this branch and
                    // becomes the empty string at the end.
                    String sensibleListText = strings.get(key);

                    if (sensibleListText != null) {
                        // split takes a regex, but a colon is a plain character there. split also
                        // drops trailing empty elements, so a text ending in a colon has one
                        // element fewer.
                        String[] sections = sensibleListText.split(StringKey.Sensible.HtmlListsSeparator.ELEMENTS_SEPARATOR);
                        // The check keeps sub - 1 below the array length: with three elements, sub
                        // up to 3 is accepted and 4 gives the empty string.
                        if (sections.length > sub - 1) {
                            text = sections[sub - 1];
                            // indexOf searches for the plain comma, not a regex, and an element
                            // without a comma is returned whole.
                            final int separatorIndex = text.indexOf(StringKey.Sensible.HtmlListsSeparator.SEPARATOR);
                            if (separatorIndex != -1) {
                                text = text.substring(0, separatorIndex);
                            }
                        } else {
                            text = "";
                        }
                    }
                    break;
                }
                default:
                    text = getString(key, index, context);
                    break;
            }
        } else {
            // A negative sub ignores the selector entirely and reads by key and index only, even
            // for sensible_html_lists.
            text = getString(key, index, context);
        }
        // Final guard so every path, including a key with no cached text, returns a non-null
        // string.
        if (text == null) {
            text = "";
        }
        return text;
    }

    public String getUSString(int key, Object... args) {
        String baseText = getString(key);
        // Formats with Locale.US, so numbers keep ASCII digits and a dot as decimal separator on
        // any device: %.1f with 1.5 gives 1.5, not 1,5. A missing key yields the empty string,
        // which formats to the empty string whatever the args.
        return String.format(Locale.US, baseText, args);
    }

    // </editor-fold>
    // ------------------------------------------------------------
    // <editor-fold desc="Plurals">

    public String getStringQuantity(int aMessageId, int count, Object... args) {
        // count chooses the slot: 0 gives slot 0 (PLURAL_NONE), 1 gives slot 1 (PLURAL_ONE), and
        // every other value, negatives included, gives slot 2. For example, count 3 on a key whose
        // slot 2 is %d photos, called with args 3, yields 3 photos.
        int index;
        switch (count) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            default:
                index = 2;
                break;
        }

        // A key with no plural rows, or no text for the chosen slot, returns the empty string.
        // There is no fallback to another slot, so count 0 on a key with only ONE and OTHER rows
        // gives the empty string.
        List<String> stringList = pluralStrings.get(aMessageId);
        if (stringList != null && stringList.get(index) != null) {
            // Unlike getUSString, this formats with the device's default locale, so digits and
            // separators follow the device settings.
            return String.format(stringList.get(index), args);
        }

        return "";
    }

    // </editor-fold>
    // ------------------------------------------------------------
    // <editor-fold desc="Overriden methods">

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TextManager [\n");
        int id;
        // Lists only general texts, one key=>text per line, in ascending key order because
        // SparseArray keeps its keys sorted. Plural texts are left out.
        for (int i = 0, count = strings.size(); i < count; ++i) {
            id = strings.keyAt(i);
            sb.append(id);
            sb.append("=>");
            sb.append(strings.get(id));
            sb.append("\n");
        }
        sb.append("]");
        return sb.toString();
    }


    // <editor-fold desc="GOManager">

    @Override
    public void flush(Context context) {
        // Rebuilds both maps from the database on the same instance, so texts changed in the Texts
        // table appear on the next lookup without calling from again.
        load(context);
    }

    // </editor-fold>

    // </editor-fold>
}
