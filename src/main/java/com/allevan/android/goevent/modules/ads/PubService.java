/*
 * Runs ad background jobs on an IntentService worker thread, one intent at a time, choosing the
 * job from the EXTRA_JOB_TYPE extra. A display job reports that a pub was shown in a language. A
 * download job stores one image under the pub resource directory and notifies GOPubManager. An XML
 * job fetches the pub list conditionally, saves it, parses it with PubHandler and hands the result
 * to GOPubManager. All jobs share one OkHttpClient, and failures are logged, never rethrown.
 */
package com.allevan.android.goevent.modules.ads;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOPubManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PubService extends IntentService {

    private static final String logTag = PubService.class.getSimpleName();
    protected OkHttpClient httpClient = new OkHttpClient();

    public static final String EXTRA_JOB_TYPE = "com.allevan.android.goevent.extra.JOB_TYPE";
    /**
     * Job codes for EXTRA_JOB_TYPE; the extras declared after each code are the ones its job
     * reads.
     */
    public static final int JOB_TYPE_GET_XML = 1025;
    public static final String EXTRA_LAST_MODIFIED = "com.allevan.android.goevent.extra.LAST_MODIFIED";

    public static final int JOB_TYPE_DOWNLOAD_IMG = 1026;
    public static final String EXTRA_URL = "com.allevan.android.goevent.extra.URL";
    public static final String EXTRA_NAME = "com.allevan.android.goevent.extra.NAME";

    public static final int JOB_TYPE_DISPLAY_IMG = 1027;
    public static final String EXTRA_DENSITY = "com.allevan.android.goevent.extra.DENSITY";
    public static final String EXTRA_ID = "com.allevan.android.goevent.extra.ID";
    public static final String EXTRA_LANGUAGE = "com.allevan.android.goevent.extra.LANGUAGE";

    public PubService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Lowers the priority of the worker thread so the network and file work below competes
        // less with the rest of the app.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // A missing extra reads as -1, which, like any unknown code, falls to the default branch
        // and does nothing.
        switch (intent.getIntExtra(EXTRA_JOB_TYPE, -1)) {
            case JOB_TYPE_DISPLAY_IMG:
                this.displayPub(intent);
                break;
            case JOB_TYPE_DOWNLOAD_IMG:
                this.downloadPub(intent);
                break;
            case JOB_TYPE_GET_XML:
                this.getLastPubXml(intent);
                break;
            default:
                break;
        }
    }

    private void displayPub(Intent intent) {
        String url;
        int pubId = intent.getIntExtra(EXTRA_ID, -1);
        int pubLang = intent.getIntExtra(EXTRA_LANGUAGE, -1);

        // Both id and language must be present; -1 is the getIntExtra default for a missing extra,
        // so otherwise no request is sent.
        if (pubId != -1 && pubLang != -1) {
            url = String.format(GOWebServiceUtils.PUB_PATH_VIEW_PUB, pubId, pubLang, "");


            // FORCE_NETWORK keeps the response cache from answering, so every display reaches the
            // server.
            Request request = new Request.Builder()
                    .url(url)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();

            Response response;
            try {
                response = httpClient.newCall(request).execute();
                // A failed report is only logged; nothing is retried.
                if (!response.isSuccessful()) {
                    Log.e(logTag, "An error occured while trying to send a DISPLAY request to server");
                }
            } catch (Exception e) {
                Log.e(logTag, "An error occured while trying to send a DISPLAY request to server", e);
            }
        }
    }

    private void downloadPub(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        String name = intent.getStringExtra(EXTRA_NAME);

        if (url != null) {
            Request request = new Request.Builder()
                    .url(url)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            Response response;
            try {
                response = httpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    byte data[] = new byte[1024];
                    int count;
                    InputStream input = new BufferedInputStream(response.body().byteStream());
                    // This is the same directory Pub.getBitmap reads from when a pub is not in the
                    // assets; the name may hold subdirectories, which mkdirs creates.
                    File f = new File(GOFileUtils.getPubResPath(this.getApplicationContext()) + File.separator + name);
                    File parent = f.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    OutputStream output = new BufferedOutputStream(new FileOutputStream(f), 8 * 1024);
                    // read returns -1 only at the end of the stream, so the loop copies every
                    // byte; a count of 0 writes nothing.
                    while ((count = input.read(data)) >= 0) {
                        output.write(data, 0, count);
                    }

                    input.close();
                    output.close();

                    // Reached only after the whole file has been written and closed, so the
                    // manager is not notified when an exception interrupts the copy.
                    GOPubManager.from(this).pubDownloaded();
                }
            } catch (Exception e) {
                Log.e(logTag, "An error occured while trying to download the pub", e);
            }
        }

    }

    protected void getLastPubXml(Intent intent){

        GOPubManager pubManager = GOPubManager.from(this);

        String lastModified = intent.getStringExtra(EXTRA_LAST_MODIFIED);
        String url = String.format(GOWebServiceUtils.PUB_PATH_GET_PUBS, "");

        Request.Builder builder = new Request.Builder().url(url);
        // The header is sent only when the caller passed the previous Last-Modified value, so a
        // first fetch is unconditional.
        if (lastModified != null) {
            builder.addHeader("If-Modified-Since", lastModified);
        }

        Response response;
        try {
            response = httpClient.newCall(builder.build()).execute();
            // 304 means the list is unchanged since lastModified: the stored value is kept and no
            // file is rewritten.
            if (response.code() == 304) {
                pubManager.setState(-1, lastModified);
                pubManager.downloadPubs();
            } else if (response.code() == 200){
                // Takes the server's new value, or null if the header is absent; because the
                // variable is reassigned here, the catch block below also records this new value.
                lastModified = response.header("Last-Modified", null);
                int count;
                byte data[] = new byte[1024];
                InputStream input = new BufferedInputStream(response.body().byteStream());
                // The body is written to disk before parsing, so the parsed set comes from the
                // saved file rather than from the network stream.
                File f = new File(GOFileUtils.getPubXmlResPath(this.getApplicationContext()));
                File parent = f.getParentFile();
                if(parent != null) {
                    parent.mkdirs();
                }
                OutputStream output = new BufferedOutputStream(new FileOutputStream(f), 8*1024);
                while ((count = input.read(data)) >= 0) {
                    output.write(data, 0, count);
                }

                input.close();
                output.close();

                PubSet pubs = new PubHandler().parse(new FileInputStream(GOFileUtils.getPubXmlResPath(this.getApplicationContext())),
                        this.getApplicationContext());

                pubManager.setState(-1, lastModified);
                pubManager.save(pubs);
            } else {
                Log.e(logTag, "Unable to get pubs:" + response.code());
                pubManager.setState(-1, lastModified);
            }
        } catch (Exception e){
            Log.e(logTag, "An error occured while retrieving the new pub", e);
            pubManager.setState(-1, lastModified);
        }
    }

}
