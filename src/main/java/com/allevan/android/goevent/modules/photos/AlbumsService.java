/*
 * Background job that downloads the album list XML for the current language, stores it through
 * AlbumsHandler, and reports progress to the ResultReceiver passed in the intent. The receiver
 * gets STATUS_RUNNING first, then STATUS_FINISHED after the rows are written, or STATUS_ERROR with
 * a description.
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

public class AlbumsService extends GCSyncService {

    private static final String TAG = AlbumsService.class.getSimpleName();

    public AlbumsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The receiver is optional; without it the job still downloads and stores albums.
        final ResultReceiver statusReceiver = (ResultReceiver) intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        if (statusReceiver != null) {
            statusReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }

        String url = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_GET_ALBUMS,
                GOLocaleManager.from(this).getLanguage(),
                "");
        Log.i(TAG, "API URL : " + url);

        final Request request = new Request.Builder().url(url).build();

        try {
            final Response response = getHttpClient().newCall(request).execute();
            // A non-2xx status sends STATUS_ERROR with a text such as "Http error 404", and the
            // body is not parsed.
            if (!response.isSuccessful()) {
                final Bundle resultData = new Bundle();
                resultData.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
                statusReceiver.send(STATUS_ERROR, resultData);
            } else {
                InputStream xmlInputStream = response.body().byteStream();
                // Parsing and the database write both finish within this call, so STATUS_FINISHED
                // is sent only after the rows are in the provider.
                new AlbumsHandler().parseAndApply(xmlInputStream, this.getContentResolver());
                if (statusReceiver != null) {
                    statusReceiver.send(STATUS_FINISHED, Bundle.EMPTY);
                }
            }

        } catch (Throwable e) {
            if (statusReceiver != null) {
                Log.e(TAG, "An error occured while retrieving albums", e);
                Bundle resultData = new Bundle();
                resultData.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", e.toString());
                statusReceiver.send(STATUS_ERROR, resultData);
            }
        }
    }
}
