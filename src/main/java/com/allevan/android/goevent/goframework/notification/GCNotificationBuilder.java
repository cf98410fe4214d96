/*
 * Builds a notification from a GC payload whose type picks the path. Type 0 becomes a notification
 * straight from the payload's id and message. Type 1 first fetches rich content over HTTP and
 * wraps the first item of the returned JSON array, and any other type fails. buildNotification
 * performs the fetch on the calling thread, while buildAsyncNotification hands it to the task
 * field. Both store the listener in a field that the task's callback reads later.
 */
package com.allevan.android.goevent.goframework.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.notification.model.notification.GCAdvancedNotification;
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification;
import com.allevan.android.goevent.goframework.notification.model.payload.GCNotificationPayload;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class GCNotificationBuilder extends AbsNotificationBuilder<GCNotificationPayload> {

    /**
     * Supplied as the last format argument of both alert URL templates.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Set by both build methods before any work starts, because the async task reports to
     * whichever listener is stored here when its result arrives.
     */
    private NotificationBuildListener listener;

    /**
     * TypeToken keeps the generic element type that erasure would drop, so Gson builds
     * GCAdvancedNotification objects rather than generic maps.
     */
    private Type responseType = new TypeToken<ArrayList<GCAdvancedNotification>>(){} .getType();

    /**
     * A single task instance per builder; an Android AsyncTask can be executed only once, so the
     * async type 1 path can run once per builder, in line with one payload per builder.
     */
    private AsyncTask<Call,Integer,GCAdvancedNotification> asyncTask = new AsyncTask<Call,Integer,GCAdvancedNotification>() {

        @Override
        protected GCAdvancedNotification doInBackground(Call ...calls) {
            return fetchNotification(calls[0]);
        }

        @Override
        protected void onPostExecute(GCAdvancedNotification result) {
            // onPostExecute runs on the main thread, so the listener is notified there.
            onNotificationFetched(result);
        }

        protected void onNotificationFetched(GCAdvancedNotification notification) {
            // Null means fetchNotification met an HTTP error, an empty or null array, or an
            // exception.
            if(notification != null) {
                listener.onNotificationBuildSuccess(new GCNotification(payload.getId(), payload.getMessage(), notification, true));
            } else {
                listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Error fetching the notification rich content in an async manner"));
            }
        }

    };

    public GCNotificationBuilder(final GCNotificationPayload payload) {
        super(payload);
    }

    @Override
    public void buildNotification(final Context context, final NotificationBuildListener listener) {
        this.listener = listener;
        switch (payload.getType()) {
            case 0:
                //Simple notification, don't need to fetch rich data on the api
                listener.onNotificationBuildSuccess(new GCNotification(payload.getId(),payload.getMessage(),true));
                break;
            case 1:
                //Notification with rich content, fetch the notification in the api
                final String url;
                // A null or empty id selects the list path, which takes language and key;
                // otherwise the item path also takes the id as its first argument.
                if(TextUtils.isEmpty(payload.getId())) {
                    url = String.format(Locale.US, GOWebServiceUtils.ALERT_PATH_GET_LIST,
                            GOLocaleManager.from(context).getLanguage(),
                            API_KEY);
                } else {
                    url = String.format(Locale.US, GOWebServiceUtils.ALERT_PATH_GET_ITEM,
                            payload.getId(),
                            GOLocaleManager.from(context).getLanguage(),
                            API_KEY);
                }
                // The call built from this request runs on the calling thread inside
                // fetchNotification, so this branch returns only after the network round trip and
                // parsing finish.
                final Request request = new Request.Builder()
                        .url(url)
                        .build();
                //Synchronous request on the calling thread
                final GCAdvancedNotification advancedNotification = fetchNotification(GCSyncService.getHttpClient(context).newCall(request));
                if(advancedNotification != null) {
                    listener.onNotificationBuildSuccess(new GCNotification(payload.getId(),payload.getMessage(),advancedNotification,true));
                } else {
                    listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Error fetching the notification rich content"));
                }
                break;
            default:
                // Any type other than 0 or 1 fails without touching the network.
                listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Cannot recognize notification type"));
                break;
        }
    }

    @Override
    public void buildAsyncNotification(final Context context, final NotificationBuildListener listener) {
        this.listener = listener;
        // Only type 1 needs the network; type 0 and unknown types go straight to
        // buildNotification, which answers at once.
        if(payload.getType() == 1) {
            //Execute async notification fetching
            final String url;
            if(TextUtils.isEmpty(payload.getId())) {
                url = String.format(Locale.US, GOWebServiceUtils.ALERT_PATH_GET_LIST,
                        GOLocaleManager.from(context).getLanguage(),
                        API_KEY);
            } else {
                url = String.format(Locale.US, GOWebServiceUtils.ALERT_PATH_GET_ITEM,
                        payload.getId(),
                        GOLocaleManager.from(context).getLanguage(),
                        API_KEY);
            }
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            // The request and the call are created on the calling thread; only call.execute and
            // parsing move to the background in doInBackground.
            asyncTask.execute(GCSyncService.getHttpClient(context).newCall(request));
        } else {
            //A simple notification is quick, we do it directly
            buildNotification(context, listener);
        }
    }

    /**
     * Returns the first alert of a JSON array response, or null. A non-2xx status, a null or empty
     * array, and any Throwable raised while calling, reading or parsing all collapse into null, so
     * callers only check for null.
     */
    private GCAdvancedNotification fetchNotification(final Call call) {
        GCAdvancedNotification advancedNotification = null;
        try {
            final Response response = call.execute();
            if(!response.isSuccessful()) {
                //An error occured, return null
                return null;
            }
            final InputStream in = response.body().byteStream();
            final InputStreamReader reader = new InputStreamReader(in,"UTF-8");

            // Uses the base class date format yyyy-MM-dd HH:mm:ss, so date strings in the response
            // must match it or parsing fails and null is returned.
            final Gson gson = getGsonBuilderInstance().create();
            final ArrayList<GCAdvancedNotification> alerts = gson.fromJson(reader, responseType);
            advancedNotification = alerts != null && !alerts.isEmpty() ? alerts.get(0) : null;

        } catch (Throwable t) {
            //Any failure results in no notification
            advancedNotification = null;
        }
        return advancedNotification;
    }

}
