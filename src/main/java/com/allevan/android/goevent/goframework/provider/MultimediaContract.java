package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * URIs of the photo albums, their photos and the videos that {@link MultimediaProvider} stores.
 */
public class MultimediaContract {

    static final String CONTENT_AUTHORITY = "com.ixbetra.multimedia";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    static final String PATH_ALBUMS = "albums";
    static final String PATH_PHOTOS = "photos";
    static final String PATH_VIDEOS = "videos";

    public static class Albums {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALBUMS).build();
    }

    public static class Photos {
        /** The photos of the album whose local _id is albumId: content://com.ixbetra.multimedia/albums/&lt;id&gt;/photos */
        public static Uri buildPhotosForAlbumUri(int albumId) {
            return Albums.CONTENT_URI.buildUpon().appendPath(String.valueOf(albumId)).appendPath(PATH_PHOTOS).build();
        }
    }

    public static class Videos {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VIDEOS).build();
    }
}
