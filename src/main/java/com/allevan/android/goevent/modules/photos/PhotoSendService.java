package com.allevan.android.goevent.modules.photos;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.CountingFileRequestBody;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.ixbetra.R;

import java.io.File;
import java.util.Locale;

/**
 * Acts as its own upload progress listener, so the counting request body reports written bytes
 * straight back to this instance.
 */
public class PhotoSendService extends IntentService implements CountingFileRequestBody.ProgressListener {

	private static final String TAG = PhotoSendService.class.getSimpleName();
	
	public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
	
	public static final String EXTRA_PHOTO_TITLE = "com.allevan.android.goevent.extra.EXTRA_PHOTO_TITLE";
	public static final String EXTRA_PHOTO_COPYRIGHT = "com.allevan.android.goevent.extra.EXTRA_PHOTO_COPYRIGHT";
	public static final String EXTRA_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH";
	
	/**
	 * Length of the whole multipart body, set just before the request runs; it is the denominator
	 * for the percentage in transferred.
	 */
	private long totalBytes = 0;
	/**
	 * Time of the last progress notification, used to throttle updates in transferred.
	 */
	private long lastUpdateTime;

    private NotificationManager notificationManager;
    private Handler handler = new Handler();
    private NotificationCompat.Builder notificationBuilder;

    private OkHttpClient client = new OkHttpClient();
	
	public PhotoSendService() {
		// TAG also names the worker thread that IntentService creates.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
        // Assigned here, before any notification is posted, because showProgressNotification,
        // transferred and showResultNotification all use it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		showProgressNotification();

		final String photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);

		// The album id and an empty string fill the placeholders of the shared picture-post URL
		// template.
		String url = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_POST_ALBUM_PICTURE, intent.getStringExtra(EXTRA_ALBUM_ID), "");

		// Stays false unless a response is read, so any exception below leads to the error
		// notification.
		boolean success = false;
		try {

            final File photoToSend = new File(photoPath);
            // Passing this makes the body call transferred as the file's bytes are written to the
            // connection.
            final CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(photoToSend, "image/jpeg", this);
			
			String title = intent.getStringExtra(EXTRA_PHOTO_TITLE);
			String copyright = intent.getStringExtra(EXTRA_PHOTO_COPYRIGHT);

            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("image", photoToSend.getName(), countingFileRequestBody)
                    .addFormDataPart("title", title)
                    .addFormDataPart("copyright", copyright)
                    .build();
            // This is the size of the full multipart body, text parts and boundaries included, not
            // just the file.
            totalBytes = requestBody.contentLength();
            // Starting the clock here means the first percentage update comes at least a second
            // after the request begins.
            lastUpdateTime = System.currentTimeMillis();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.i(TAG, "Photo upload : about to execute");
            // execute blocks until the server answers, which is acceptable because onHandleIntent
            // already runs off the main thread.
            Response response = client.newCall(request).execute();
            Log.i(TAG, "Photo upload : executed");
            Log.i(TAG, "Photo upload : response code: " + response.code());
            // Success is judged by the body text, not the status code: a 200 reply whose body
            // lacks "OK" still counts as a failure.
            success = response.body().string().contains("OK");
		} catch (Exception e) {
			Log.e(TAG, "An error occured while sending photos", e);
		}	

		if (success) {
			
			showResultNotification(GOTextManager.from(this).getString(GOTextManager.StringKey.sendphoto_sent_for_review));
			
			GOMetricsManager.from(this).sendSocial("gomanager", "share_media", String.format(Locale.US, "/media/album/%s/post", intent.getStringExtra(EXTRA_ALBUM_ID) ));

			Bundle bundle = new Bundle();
			bundle.putString("event_service", "gomanager");
			bundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_media"));
			bundle.putString("event_identifier", null);
			GOMetricsManager.from(this).sendUserEvent("share", bundle);
			
		} else {
			showResultNotification(GOTextManager.from(this).getString(GOTextManager.StringKey.sendphoto_error_sending_android));
		}

	}
	
	/**
	 * Posts a dismissible notification and then broadcasts the same message, so an open screen
	 * that registered for the action can also show it.
	 */
	private void showResultNotification(final String message) {
		Notification notification = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_stat_bar)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setContentTitle(getString(R.string.app_name))
		.setContentText(message)
		.setTicker(message)
		.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0))
		.build();
		
		// Uses the same id as the progress notification, so the ongoing progress entry is replaced
		// rather than left behind.
		notificationManager.notify(51966, notification);
		
		Intent intent = new Intent("com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND");
		intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT", message);
		sendBroadcast(intent);
	}

	/**
	 * Starts as an indeterminate bar at 0%; the first throttled transferred call switches it to a
	 * determinate bar.
	 */
	private void showProgressNotification() {
        notificationBuilder = new NotificationCompat.Builder(this)
	        .setSmallIcon(R.drawable.ic_stat_bar)
	        .setWhen(System.currentTimeMillis())
	        .setOngoing(true)
	        .setContentTitle(GOTextManager.from(this).getString(GOTextManager.StringKey.generic_sending))
		    .setContentText(String.format(Locale.US, "%d%%", 0))
	        .setProgress(100, 0, true)
	        .setTicker(GOTextManager.from(this).getString(GOTextManager.StringKey.generic_sending))
	        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0));
		
		notificationManager.notify(51966, notificationBuilder.build());
	}

    @Override
    public void transferred(long num) {
        long now = System.currentTimeMillis();
        // throttle progress notifications to at most one per second
        if (now - this.lastUpdateTime > 1000L) {
            lastUpdateTime = now;
            // Multiplying before dividing keeps integer precision: with totalBytes 2,000,000 and
            // num 500,000, 100 * 500000 / 2000000 gives 25, shown as "25%".
            int progress = (int) (100 * num / totalBytes);
            notificationBuilder.setContentText(String.format(Locale.US, "%d%%", progress));
            notificationBuilder.setProgress(100, progress, false);
            notificationManager.notify(51966, notificationBuilder.build());
        }
    }

}
