package com.allevan.android.goevent.modules.rssfeed;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Downloads an RSS feed and stores its items through the feed handler.
 */
public class RssService extends GCSyncService {
    /**
     * A constant used to pass the FEED_TYPE as intent parameter.
     */
    public final static String EXTRA_FEED_TYPE = "com.allevan.android.goevent.extra.FEED_TYPE";

    /**
     * Logging
     */
    private static final String logTag = RssService.class.getSimpleName();

    /**
     * Constructor.
     */
    public RssService() {
        super(logTag);
    }

    /**
     * The intent must carry a FeedType extra. It is read before the try block, so a missing one is
     * not reported through the receiver.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        /**
         * Report progress of the sync status
         */
        ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        if (receiver != null) {
            // The receiver is optional. Every status send below is guarded the same way.
            receiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }

        // Get the feed type
        FeedType feedType = (FeedType) intent.getSerializableExtra(EXTRA_FEED_TYPE);
        // Get the right handler for the feed type
        FeedHandler handler = feedType.getHandler(getApplicationContext());

        // Get the feed url
        String feedUrl = handler.getUrl();
        // Request for the feed
        Request request = new Request.Builder()
            .url(feedUrl)
            .build();

        /**
         * Perform the call and download. This uses OkHttp.
         * The objective here is to make the request.
         */
        try {
            // This is a blocking call that runs on the service's worker thread.
            Response httpResponse = getHttpClient().newCall(request).execute();

            // A non-2xx response is reported as an error carrying the code, e.g. "Http error 404",
            // and nothing is parsed.
            if (!httpResponse.isSuccessful()) {
                //We need to report that the HTTP call failed
                GOMetricsManager.from(this).sendException("Rss Service - HTTP response - " + httpResponse.code(), false);
                if (receiver != null) {
                    Bundle gcBundle = new Bundle();
                    gcBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + httpResponse.code());
                    receiver.send(STATUS_ERROR, gcBundle);
                }
            } else {
                /**
                 * Parse the feed data and store it
                 */
                int nbNewItems = handler.parseAndApply(httpResponse.body().byteStream(), getContentResolver());

                /**
                 * Report completion
                 */
                if (receiver != null) {
                    Bundle finishedBundle = new Bundle();
                    // The count is returned under the key that RssListFragment reads when creating
                    // its loader.
                    finishedBundle.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", nbNewItems);
                    receiver.send(STATUS_FINISHED, finishedBundle);
                }
            }

        } catch (Throwable throwable) {
            // We're being as robust as we can be.
            // We already failed to
            // 1) get the feed over the network. Or 2) parse it properly.
            if (receiver != null) {
                // The error is logged and sent to the receiver only when a receiver exists; the
                // metrics report below is always sent.
                Log.e(logTag, "An error occured while retrieving RSS", throwable);
                // We report the error
                Bundle gcBundle = new Bundle();
                gcBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", throwable.toString());
                receiver.send(STATUS_ERROR, gcBundle);
            }

            // getMessage() may be null, which yields "Rss Service - error - null".
            GOMetricsManager.from(this).sendException("Rss Service - error - " + throwable.getMessage(), false);
        }
    }
}
