package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * URIs of the user's data that {@link UserDataProvider} stores: favourite actions to sync with the account server,
 * and the music recommender's results.
 */
public class UserDataContract {

    static final String CONTENT_AUTHORITY = "com.ixbetra.userdata";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    static final String PATH_FAVORITE_ACTIONS = "favorite_actions";
    static final String PATH_RECOMMENDATIONS = "recommendations";
    static final String PATH_RECOMMENDATIONS_FROMS = "recommendations_froms";

    public static class FavoriteActions {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITE_ACTIONS).build();
    }

    public static class Recommendations {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RECOMMENDATIONS).build();
    }

    public static class RecommendationsFroms {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RECOMMENDATIONS_FROMS).build();
    }
}
