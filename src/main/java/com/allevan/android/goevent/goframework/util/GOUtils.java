/*
 * Supplies fixed preference file names and keys, and maps content type codes to names. Each getter
 * returns a constant key string, most sharing one suffix; two build keys from an argument.
 * typeNames is filled once in a static block and links the BaseType codes to the Name strings for
 * the two lookups at the end.
 */
package com.allevan.android.goevent.goframework.util;

import android.util.SparseArray;

import com.allevan.android.goevent.goframework.manager.GOTutorialManager;

public class GOUtils {
	
	public static final String SHARED_PREFS = "goevent";

	// General preferences
    public static String getApplicationVersionKey() { return "application_version_samplefest_30f99529"; };
    public static String getGCMPrefs() { return "gcm_samplefest_30f99529"; }
    public static String getFavoriteKey() { return "favorites_samplefest_30f99529"; }
    public static String getTermOfUseKey() { return "termsofuse_samplefest_30f99529"; }
    public static String getAlertTimeKey() { return "alert_time_before_samplefest_30f99529"; }
    public static String getStartingStateKey() { return "state_samplefest_30f99529"; }
    public static String getTeaserKey() { return "teaser_displayed_samplefest_30f99529"; }
    public static String getFbPlacesOnMapKey() { return "fb_places_first_time_samplefest_30f99529"; }
    public static String getPubKey() { return "pubs_samplefest_30f99529"; }
    public static String getMapLocalKey() { return "map_version_key_samplefest_30f99529"; }
    public static String getMapServerKey() { return "map_server_key_samplefest_30f99529"; }
    /**
     * The tutorial type's toString is part of the key, so each type keeps its own flag; type must
     * not be null.
     */
    public static String getTutorialKey(GOTutorialManager.Type type) { return "tutorial_displayed_" + type.toString() + "_samplefest_30f99529"; }
    public static String getDeviceId() { return "device_id_samplefest_30f99529"; }
    public static String getAudioQuizBestScore() { return "audio_quiz_best_score_samplefest_30f99529"; }
    /**
     * bundleName is appended after the suffix, giving one key per bundle: "x" yields
     * "taquin_samplefest_30f99529_x".
     */
    public static String getTaquin(String bundleName) { return "taquin_samplefest_30f99529_" + bundleName; }
    public static String getDeezer() { return "deezer_samplefest_30f99529"; }
    public static String getLanguage() { return "language_samplefest_30f99529"; }
    public static String getNotification() { return "notification_samplefest_30f99529"; }
    public static String getNotificationSound() { return "notification_sound_samplefest_30f99529"; }
    public static String getNotificationVibration() { return "notification_vibration_samplefest_30f99529"; }
    public static String getSound() { return "sound_samplefest_30f99529"; }
	public static String getGcUser() { return "gc_user_samplefest_30f99529"; }
	/**
	 * Returned without the suffix the other keys carry.
	 */
	public static String getGcUserIdKey() { return "gc_user_id"; }
	public static String getMusicRecommenderHasBeenUsed() { return "music_recommender_has_been_used_samplefest_30f99529"; }
	public static String getMusicRecommenderHasResults() { return "music_recommender_has_results_samplefest_30f99529"; }
	public static String getFirstFavoriteAnimationPerformed() { return "favorite_reminder_animation_performed_samplefest_30f99529"; }
	public static String getFacebookPrefId() { return "facebook_samplefest_30f99529"; }
	public static String getRdioAccessToken() { return "rdio_access_token_samplefest_30f99529"; }
	public static String getRdioAccessTokenSecret() { return "rdio_access_token_secret_samplefest_30f99529"; }
	public static String getMetricsKey() { return "metrics_samplefest_30f99529"; }
	public static String getMetricsFacebookIdKey() { return "metrics_facebook_id_samplefest_30f99529"; }
	public static String getMetricsFacebookIdentityTimeKey() { return "metrics_facebook_identity_time_samplefest_30f99529"; }
	public static String getSpotifyAccessToken() { return "spotifyAccessToken_samplefest_30f99529"; }
	public static String getSpotifyTokenExpiration() { return "spotiftTokenExpiration_samplefest_30f99529"; }
	public static String getSpotifyIsPremium() { return "spotifyIsPremium_samplefest_30f99529";}
	public static String getFriendsFinderOnboardingStageKey() {return "friends_finder_onboarding_stage_samplefest_30f99529";}
	public static String getFriendsFinderSharingActivated() {return "friends_finder_sharing_activated_samplefest_30f99529";}
	public static String getFriendsFinderMaxFiendsOnMapKey() {return "friends_finder_max_friends_on_map_samplefest_30f99529";}
	public static String getSpotifyRefreshToken() { return "spotifyRefreshToken_samplefest_30f99529"; }
	public static String getColocatorDisable() {return "colocatorDisable_samplefest_30f99529"; }
    public static String getOnBoardingIsFinishedKey() {return "onboarding_is_finished_samplefest_30f99529"; }
    public static String getFiendsFavoritePrefsKey () {return "friends_favorites_prefs_key_samplefest_30f99529"; }
    /**
     * Also returned without the shared suffix.
     */
    public static String getLocationNeverAskAgain() {return "location_never_ask_again"; };
	public static String getShareFavoritesKey() { return "share_favorites_samplefest_30f99529"; }

	// Beacons preferences
	public static final String BEACON_PREFS = "beacons";

	// Notifications preferences
	public static final String NOTIFICATION_PREFS = "notifications";

	/**
	 * String names stored as values in typeNames and matched with equals in getTypeForName.
	 */
	public interface Name {
        String EVENT = "event";
        String SHOW = "show";
        String ARTIST = "artist";
        String PERFORMANCE = "performance";
        String VENUE = "venue";
    }

    /**
     * Numeric type codes; 5 is not used, and DATE and HTML have no entry in typeNames.
     */
    public interface BaseType {
        int EVENT = 0;
        int SHOW = 1;
        int ARTIST = 2;
        int PERFORMANCE = 3;
        int VENUE = 4;
        int DATE = 6;
        int HTML = 7;
    }

    /**
     * SparseArray keeps its keys sorted, so scans run in code order: event, show, artist,
     * performance, venue.
     */
    private static SparseArray<String> typeNames = new SparseArray<String>();
    static {
        typeNames.put(BaseType.ARTIST, Name.ARTIST);
        typeNames.put(BaseType.EVENT, Name.EVENT);
        typeNames.put(BaseType.VENUE, Name.VENUE);
        typeNames.put(BaseType.PERFORMANCE, Name.PERFORMANCE);
        typeNames.put(BaseType.SHOW, Name.SHOW);
    }

	/**
	 * Scans the five entries, comparing each stored name to the argument; "venue" returns 4. An
	 * unknown or null name returns 0, the same value as BaseType.EVENT, so callers cannot tell it
	 * apart from "event".
	 */
	public static int getTypeForName(String name) {

		int size = typeNames.size();

		for (int i = 0; i < size; i++) {
			if (typeNames.valueAt(i).equals(name)) {
				return typeNames.keyAt(i);
			}
		}

		return 0;
	}

	/**
	 * Returns null for codes without an entry, such as DATE (6), HTML (7) or any other number.
	 */
	public static String getNameForType(int type) {
		return typeNames.get(type);
	}
}
