/*
 * Background sync that downloads the videos feed for the current language and stores it through
 * VideosHandler. Progress goes to an optional ResultReceiver taken from the Intent: STATUS_RUNNING
 * first, then STATUS_FINISHED after the rows are inserted, or STATUS_ERROR with an
 * ERROR_DESCRIPTION string. The HTTP call is synchronous, so onHandleIntent blocks its thread
 * until the request and the database write complete.
 */
package com.allevan.android.goevent.modules.videos;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.Locale;

public class VideosService extends GCSyncService {

    private static final String LOG_TAG = VideosService.class.getSimpleName();

    public VideosService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

        if (receiver != null) {
            // sync started
            receiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }

        // The format takes the language code and an empty string as its two arguments; Locale.US
        // keeps the formatting independent of the device locale.
        String url = String.format(Locale.US, GOWebServiceUtils.VIDEOS_PATH_GET_VIDEOS, GOLocaleManager.from(this).getLanguage(), "");
        Log.i(LOG_TAG, "API URL : "+url);

        Request request = new Request.Builder()
                .url(url)
                        .build();

        try {
            Call call = getHttpClient().newCall(request);
            Response res = call.execute();
            // isSuccessful is true only for 2xx codes; a 404, for example, reports "Http error
            // 404".
            if (!res.isSuccessful()) {
                Bundle i_bundle = new Bundle();
                i_bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + res.code());
                // sync failed
                receiver.send(STATUS_ERROR, i_bundle);
            } else {
                InputStream is = res.body().byteStream();

                final VideosHandler handler = new VideosHandler();
                // FINISHED is only sent after parseAndApply returns without throwing.
                handler.parseAndApply(is, getContentResolver());
                if (receiver != null) {
                    // sync finished
                    receiver.send(STATUS_FINISHED, Bundle.EMPTY);
                }
            }
        } catch (Throwable t) {
            // Catching Throwable routes network, parse and database failures alike into
            // STATUS_ERROR, described by the exception's toString().
            if (receiver != null) {
                Log.e(LOG_TAG, "An error occured while retrieving videos", t);
                Bundle bundle = new Bundle();
                bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", t.toString());
                // sync failed
                receiver.send(STATUS_ERROR, bundle);
            }
        }
    }
}
