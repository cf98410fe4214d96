/*
 * Builds every server address the app calls as constant strings, fixed once when the class loads.
 * Each base address picks a preproduction or production host from Build.isServerProductionMode()
 * and passes it through host(), which can redirect it to one local server named by a system
 * property. Endpoint constants append paths to those bases. Many keep %d and %s placeholders for
 * String.format, so callers must pass arguments in the order the placeholders appear.
 */
package com.allevan.android.goevent.goframework.util;

public class GOWebServiceUtils {

	///
	/// PLATFORMS URLs
	///

	public final static int PICTURE_TITLE_MAX_LENGTH = 200;
	public final static int PICTURE_AUTHOR_MAX_LENGTH = 50;

	// Setting: -Dgoevent.server=http://127.0.0.1:8080/ points every base below at one local server, under a folder per host
	private static final String SERVER = System.getProperty("goevent.server");

	// also for the URLs that the database names (rss_url); one of another form than https://host/... stays as it is
	public static String host(String baseUrl) {
		return SERVER == null || !baseUrl.matches("https://[^./]+\\.[^/]+/.*") ? baseUrl : SERVER + baseUrl.replaceFirst("^https://([^./]+)\\.[^/]+/", "$1/");
	}

	/**
	 * Static fields initialise in textual order, so SERVER must stay declared above this first
	 * call to host(); declared below it, host() would read null and skip every redirect.
	 */
	private static final String S3_BASE_URL = host((!Build.isServerProductionMode()) ? "https://preprod-storage.example/" : "https://storage.example/");

	private static final String APP_ROOT_URL = S3_BASE_URL + "demoevent_0a1b2c3d/";

	public static final String OTA_HOST = APP_ROOT_URL + "latest/";
	/**
	 * Regular expression for the schedule file name, e.g. schedule_12.sqlite; keep it matching
	 * what the format below produces.
	 */
	public static final String OTA_FILE_SCHEDULE_SQLITE = "schedule_\\d+.sqlite";
	public static final String OTA_FILE_SCHEDULE_SQLIT_FORMAT = "schedule_%d.sqlite";
	public static final String OTA_PATH_FILE_VERSION = OTA_HOST + "version";
	public static final String OTA_PATH_FILE_SCHEDULE_ZIP = OTA_HOST + "schedule.zip";
	/**
	 * Takes a version number: 3 gives .../latest/data-v3.zip.
	 */
	public static final String OTA_PATH_FILE_DATA_ZIP_FORMAT = OTA_HOST + "data-v%d.zip";

	public static final String TEASER_HOST = APP_ROOT_URL;

	public static final String MAP_HOST = APP_ROOT_URL + "maps/";
	public static final String MAP_PATH_FILE_VERSION = MAP_HOST + "version";
	public static final String MAP_PATH_FILE_DATA_ZIP_FORMAT = MAP_HOST + "maps-v%d.zip";

	public static final String PUSH_BASE_ROOT = host((!Build.isServerProductionMode()) ? "https://preprod-api2.example/" : "https://api2.example/");
	public static final String PUSH_API_BASE_PATH = PUSH_BASE_ROOT + "alerts/android/";
	public static final String PUSH_API_REGISTER_PATH = PUSH_API_BASE_PATH + "register.php";
	public static final String PUSH_API_UNREGISTER_PATH = PUSH_API_BASE_PATH + "unregister.php";

	private static final String API1_BASE_URL = host((!Build.isServerProductionMode()) ? "https://preprod-api1.example/" : "https://api1.example/");

	// photos
	private static final String PHOTOS_BASE_URL = API1_BASE_URL + "photos/demoevent_0a1b2c3d/";
	public static final String PICTURE_PATH_GET_ALBUMS = PHOTOS_BASE_URL + "list/lang-%d/%s/";
	/**
	 * Takes the album as a string first, then the language number, then a final string.
	 */
	public static final String PICTURE_PATH_GET_ALBUM_PICTURES = PHOTOS_BASE_URL + "album-%s/pictures/list/lang-%d/%s/";
	public static final String PICTURE_PATH_POST_ALBUM_PICTURE = PHOTOS_BASE_URL + "album-%s/pictures/add/%s/";

	// videos
	private static final String VIDEOS_BASE_URL = API1_BASE_URL + "videos/demoevent_0a1b2c3d/";
	public static final String VIDEOS_PATH_GET_VIDEOS = VIDEOS_BASE_URL + "list/lang-%d/%s/";

	// newsletters
	private static final String NEWSLETTERS_BASE_URL = API1_BASE_URL + "newsletters/demoevent_0a1b2c3d/";
	public static final String NEWSLETTER_PATH_ADD_EMAIL = NEWSLETTERS_BASE_URL + "add/%s/";

	// news feed
	public static final String NEWS_BASE = API1_BASE_URL + "news/demoevent_0a1b2c3d/rss/lang-%d/%s/";

	// forms
	private static final String FORMS_BASE_URL = API1_BASE_URL + "forms/demoevent_0a1b2c3d/";
	public static final String FORM_PATH_GET = FORMS_BASE_URL + "form-0/lang-%d/%s/";

	// pubs
	private static final String PUBS_BASE_URL = API1_BASE_URL + "pubs/demoevent_0a1b2c3d/";
	public static final String PUB_PATH_GET_PUBS = PUBS_BASE_URL + "list/%s/";
	/**
	 * Two integers come first, the pub number and then the language number, followed by a string.
	 */
	public static final String PUB_PATH_VIEW_PUB = PUBS_BASE_URL + "pub-%d/view/lang-%d/%s/";
	public static final String PUB_PATH_URL_PUB = PUBS_BASE_URL + "pub-%d/url/lang-%d/%s/";

	// twitter
	private static final String TWITTER_BASE_URL = API1_BASE_URL + "twitter/demoevent_0a1b2c3d/list/";
	public static final String TWITTER_USER_TIMELINE = TWITTER_BASE_URL + "userId-%s/limit-30/%s/";
	public static final String TWITTER_SEARCH = TWITTER_BASE_URL + "search-%s/limit-30/%s/";

	///
	/// PLATFORM URLs
	///

	private static final String API3_BASE_URL = host((!Build.isServerProductionMode()) ? "https://preprod-api3.example/" : "https://api3.example/");

	// accounts
	private static final String GC_ACCOUNT_BASE_URL = API3_BASE_URL + "account/demoevent_0a1b2c3d";
	/**
	 * The account base has no trailing slash, so each path below starts with one.
	 */
	public static final String GC_ACCOUNT_LOGIN_BASE = GC_ACCOUNT_BASE_URL + "/user/";
	public static final String GC_ACCOUNT_FAVORITES_LIST = GC_ACCOUNT_BASE_URL + "/user-%s/favorites/list/";
	public static final String GC_ACCOUNT_FAVORITES_UPDATE = GC_ACCOUNT_BASE_URL + "/user-%s/favorites/update/";
	public static final String GC_ACCOUNT_FRIENDS_FAVORITES = GC_ACCOUNT_BASE_URL + "/user-%s/favorites/friends/";

	// music recommender
	public static final String MR_BASE_URL = API3_BASE_URL + "musicrecommender/demoevent_0a1b2c3d";
	/**
	 * Unlike the account paths, the user here is formatted with %d, so it must be an integer type.
	 */
	public static final String MR_FB_LIKES = MR_BASE_URL + "/user-%d/likes/";
	public static final String MR_USER_RECOMMENDATIONS = MR_BASE_URL + "/user-%d/recommendations/";
	public static final String MR_RECOMMENDATIONS = MR_BASE_URL + "/recommendations/";

    // friend finder
	public static final String FF_BASE_URL = API3_BASE_URL + "friendfinder/demoevent_0a1b2c3d/user/%s/";
	/**
	 * FF_BASE_URL already holds the %s user placeholder, so these paths each take one argument.
	 */
	public static final String FF_FRIENDS_LIST = FF_BASE_URL + "friends/";
	public static final String FF_UPDATE_LOCATION = FF_BASE_URL + "location/";

	// spotify
	private static final String SPOTIFY_BASE_URL = API3_BASE_URL + "spotify/";
	public static final String SPOTIFY_TOKEN_SWAP = SPOTIFY_BASE_URL + "swap";
	public static final String SPOTIFY_TOKEN_REFRESH = SPOTIFY_BASE_URL + "refresh";

	// s3 platform images
	public static final String S3_IMAGES_BASE = host((!Build.isServerProductionMode()) ? "https://preprod-images.example/" : "https://images.example/");
	public static final String S3_IMAGES = S3_IMAGES_BASE + "demoevent_0a1b2c3d/3afd51ca/";
	/**
	 * The single %s fills the file name in front of the .jpg extension.
	 */
	public static final String S3_IMAGE_SCHEDULE = S3_IMAGES + "mobile/%s.jpg";

	// CDN Alerts
	private static final String CDN_API1_BASE_URL = host((!Build.isServerProductionMode()) ? "https://preprod-api1.example/" : "https://cdn-api1.example/");

	/**
	 * In preproduction this resolves to the same host as API1_BASE_URL; only production uses a
	 * separate CDN host.
	 */
	private static final String ALERTS_BASE_URL = CDN_API1_BASE_URL + "alerts/demoevent_0a1b2c3d/";
	public static final String ALERT_PATH_GET_LIST = ALERTS_BASE_URL + "list/lang-%d/%s/";
	public static final String ALERT_PATH_GET_ITEM = ALERTS_BASE_URL + "alert-%s/lang-%d/%s/";

}
