package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * URIs of the news, RSS and Twitter items that {@link FeedProvider} stores.
 */
public class FeedContract {

    static final String CONTENT_AUTHORITY = "com.ixbetra.feed";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    static final String PATH_RSS = "rss";
    static final String PATH_TWEETS = "tweets";

    public static class Rss {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RSS).build();
    }

    public static class Tweets {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TWEETS).build();
    }
}
