/*
 * Downloads the photo list of one album over HTTP and stores it locally, running as a
 * GCSyncService that handles one intent at a time. onHandleIntent builds the URL from the string
 * album id and the current language, runs a blocking OkHttp call and passes the response stream to
 * PhotosHandler, which writes the rows for the int album id through the content resolver. Progress
 * goes back through an optional ResultReceiver as STATUS_RUNNING, then STATUS_FINISHED or
 * STATUS_ERROR with an error description.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.Locale;

public class PhotosService extends GCSyncService {

    private static final String LOG_TAG = PhotosService.class.getSimpleName();

    /**
     * The id of the album to load photos from
     */
    public static final String EXTRA_ALBUM_ID = PhotosListFragment.EXTRA_ALBUM_ID;

    /**
     * The goevent id of the album to load photos from
     */
    public static final String EXTRA_ALBUM_GOEVENT_ID = PhotosListFragment.EXTRA_ALBUM_GOEVENT_ID;

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver is optional; when it is absent the sync still runs but reports nothing.
        final ResultReceiver receiver = intent
                .getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

        if (receiver != null)
            receiver.send(STATUS_RUNNING, Bundle.EMPTY);

        final int language = GOLocaleManager.from(this).getLanguage();
        final String fragment = intent.getStringExtra(EXTRA_ALBUM_GOEVENT_ID);
        // The URL template takes the album id, the language code and an empty third argument,
        // formatted with Locale.US so digits are not localized.
        final String geoEventPath = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_GET_ALBUM_PICTURES, fragment,
                language, "");

        final Request request = new Request.Builder().url(geoEventPath).build();

        try {
            final Response response = getHttpClient().newCall(request).execute();

            if (!response.isSuccessful()) {
                final Bundle bundle = new Bundle();
                // A non-2xx reply is reported as, for example, "Http error 404", and nothing is
                // parsed.
                bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
                receiver.send(STATUS_ERROR, bundle);
                return;
            }

            final InputStream input = response.body().byteStream();

            // -1 when the extra is missing; PhotosHandler then receives -1 as the album to attach
            // rows to.
            final int albumId = intent.getIntExtra(EXTRA_ALBUM_ID, -1);

            final PhotosHandler handler = new PhotosHandler(albumId);
            handler.parseAndApply(input, getContentResolver());

            if (receiver != null)
                receiver.send(STATUS_FINISHED, Bundle.EMPTY);
        } catch (Throwable th) {
            if (receiver != null) {
                Log.e(LOG_TAG, "An error occured while retrieving photos", th);

                final Bundle bundle = new Bundle();
                bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", th.toString());

                receiver.send(STATUS_ERROR, bundle);
            }
        }

    }

    /**
     * Default constructor.
     */
    public PhotosService() {
        super(LOG_TAG);
    }

}
