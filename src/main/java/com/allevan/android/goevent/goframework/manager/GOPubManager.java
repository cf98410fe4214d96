package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.ads.Pub;
import com.allevan.android.goevent.modules.ads.PubHandler;
import com.allevan.android.goevent.modules.ads.PubService;
import com.allevan.android.goevent.modules.ads.PubSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This is a manager that is used to handle the pubs
 */
public class GOPubManager implements GOManager {
    /**
     * Any state other than PUB_STATE_PROCESSING lets checkUpdate start a new check.
     */
    public static final int PUB_STATE_UNKNOWN = -1;
    public static final int PUB_STATE_PROCESSING = 0;

    // singleton instance
    private static GOPubManager instance;

    private PubSet pubSet;
    private Context context;

    private long lastCheckTime = -1;
    private int checkState = PUB_STATE_UNKNOWN;


    private GOPubManager(Context context) {
        // Only the application context is kept, so a passed-in activity is not retained by the
        // singleton.
        this.context = context.getApplicationContext();
        if (!TextUtils.isEmpty("")) {
            InputStream pubXmlStream = null;
            try {
                File file = new File(GOFileUtils.getPubXmlResPath(this.context));
                // A downloaded pub XML takes precedence over the copy bundled in assets.
                if (file.exists() && !file.isDirectory()) {
                    pubXmlStream = new FileInputStream(file);
                } else {
                    pubXmlStream = context.getAssets().open(GOFileUtils.getPubXmlAssetsPath());
                }
                if (pubXmlStream != null) {
                    PubHandler pubHandler = new PubHandler();
                    pubSet = pubHandler.parse(pubXmlStream, this.context);

                    updatePubSetWithDownloadedImaged(this.context, pubSet, false);
                }
            } catch (Exception e) {
            } finally {
                if (pubXmlStream != null) {
                    try {
                        pubXmlStream.close();
                    } catch (IOException e) {
                    }

                }
            }
        }
    }

    /**
     * @param context - the context use to build
     * @return the instance of the manager
     */
    public static GOPubManager from(Context context) {

        // if the instance is not build yet : build it
        if (instance == null) {
            instance = new GOPubManager(context);
        }

        // return the instance
        return instance;
    }

    /**
     * This method is used to check for update on the server
     */
    public synchronized void checkUpdate() {

        // the current state
        switch (checkState) {
            // if we already processing the data : do nothing
            case PUB_STATE_PROCESSING:
                // nothing to do
                break;
            // Checks at most once per 30 min (30 * 60 * 1000 = 1,800,000 ms). lastCheckTime is
            // only advanced by setState, and the state stays PROCESSING until setState is called,
            // which blocks further checks.
            default:
                // if we have no update time or if it has been more than 30 min since last update :
                // check for update
                if (lastCheckTime == -1 || lastCheckTime + 30 * 60 * 1000 < System.currentTimeMillis()) {

                    // set the current state as processing
                    setCheckState(PUB_STATE_PROCESSING);

                    // call the service to check for update
                    Intent i = new Intent(Intent.ACTION_SYNC, null, context, PubService.class);

                    i.putExtra(PubService.EXTRA_JOB_TYPE, PubService.JOB_TYPE_GET_XML);

                    // add the date of the last update
                    SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);

                    // Passes the last-modified value from the previous check; it is null before
                    // the first successful one.
                    i.putExtra("com.allevan.android.goevent.extra.LAST_MODIFIED", prefs.getString(GOUtils.getPubKey(), null));

                    context.startService(i);
                }
                break;
        }
    }

    private void setCheckState(int state) {
        checkState = state;
    }

    /**
     * This method is called to save the new state
     *
     * @param state        - the new state
     * @param lastModified - the last modification date returned by the server
     */
    public synchronized void setState(int state, String lastModified) {

        // we save the state
        setCheckState(state);
        // and the last modification date
        SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);

        // commit() writes synchronously. A null lastModified removes the stored key.
        prefs.edit().putString(GOUtils.getPubKey(), lastModified).commit();

        // we update the last check time to now
        lastCheckTime = System.currentTimeMillis();
    }


    /**
     * This method is used to get a random pub
     *
     * @return the random pub
     */
    public synchronized Pub getPub(int language) {
        return pubSet == null ? null : pubSet.getRandomPubInSet(language);
    }

    /**
     * This method is used to get the timing
     *
     * @return the time between each pub
     */
    public synchronized long getDisplayTime() {
        // Multiplies the set's value by 1000, e.g. 8 gives 8000.
        return pubSet == null ? 0 : pubSet.getDisplayTime() * 1000;
    }

    /**
     * This method is called to save the data
     *
     * @param set - the set of pub
     */
    public void save(PubSet set) {
        // Runs before taking the lock; only the swap of pubSet is synchronized.
        updatePubSetWithDownloadedImaged(context, set, true);

        synchronized (this) {
            pubSet = set;
        }
    }

    /**
     * For each pub and language, a URL that is not http(s) is treated as a bundled asset. A file
     * already cached or found in assets clears the URL, so later passes skip it. Otherwise a
     * download starts only when allowDL is set, and only for the current language.
     */
    public static void updatePubSetWithDownloadedImaged(Context context, PubSet set, boolean allowDL) {
        ArrayList<Pub> pubs = set.getPubArray();
        int currentLang = GOLocaleManager.from(context).getLanguage();
        for (Pub pub : pubs) {
            for (int code : pub.getLanguages()) {
                String url = pub.getImageUrl(code);
                if (url != null) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        pub.setImageUrl(null, code);
                        pub.setInAssets();
                    } else {
                        String name = pub.getFileName(code);

                        if (isPubCached(context, name)) {
                            pub.setImageUrl(null, code);
                        } else if (isPubInAssets(context, name)) {
                            pub.setImageUrl(null, code);
                            pub.setInAssets();
                        } else if (allowDL) {
                            if (currentLang == code) {
                                // start the service to download the pub
                                Intent i = new Intent(Intent.ACTION_SYNC, null, context, PubService.class);

                                i.putExtra(PubService.EXTRA_JOB_TYPE, PubService.JOB_TYPE_DOWNLOAD_IMG);
                                i.putExtra("com.allevan.android.goevent.extra.URL", url);
                                i.putExtra("com.allevan.android.goevent.extra.NAME", name);

                                // and call it
                                context.startService(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method is used to know if we already have a pub in our cache
     *
     * @param context - the context use to check
     * @param url     - the file name of the pub
     * @return true if we have it in our cache, false otherwise
     */
    private static boolean isPubCached(Context context, String url) {
        // build the absolute path of the pub
        String cacheName = new File(GOFileUtils.getPubResPath(context)).getAbsolutePath() + File.separator + url;

        // check if it's on the disk
        return new File(cacheName).exists();
    }


    /**
     * A failure to list the assets counts as not present.
     */
    private static boolean isPubInAssets(Context context, String url) {
        boolean rc = false;
        try {
            List<String> assets = Arrays.asList(context.getAssets().list(GOFileUtils.getPubResAssetsPath()));
            rc = (assets.contains(url));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rc;
    }


    /**
     * This method is called to notify that we display the pub to the user
     *
     * @param pub - the pub we display
     */
    public void onDisplayPub(Pub pub, int currentLang) {
        // send a metrics view
        GOMetricsManager.from(context).sendView(String.format(Locale.US, "/pub/view/%s", pub.getId()));

        // start a service to tell the server
        Intent i = new Intent(Intent.ACTION_SYNC, null, context, PubService.class);

        i.putExtra(PubService.EXTRA_JOB_TYPE, PubService.JOB_TYPE_DISPLAY_IMG);
        i.putExtra("com.allevan.android.goevent.extra.ID", pub.getId());
        i.putExtra("com.allevan.android.goevent.extra.LANGUAGE", currentLang);
        context.startService(i);
    }

    /**
     * Method used to track the click on the pub
     *
     * @param pub - the pub we clicked on
     * @param currentLang
     * @return the url matching the pub
     */
    public String getClickUrl(Pub pub, int currentLang) {

        // Formats the tracking URL with the pub id, the language and an empty third argument.
        String url = String.format(Locale.US, GOWebServiceUtils.PUB_PATH_URL_PUB, pub.getId(), currentLang, "");

        // send also a metrics event
        GOMetricsManager.from(context).sendEvent(
                "entertainment_pub",
                "clic",
                url,
                null);

        // return it
        return url;
    }

    /**
     * This method is called to download the current pub
     */
    public synchronized void downloadPubs() {
        // Starts downloads for any missing images of the current language.
        if (pubSet != null)
            updatePubSetWithDownloadedImaged(context, pubSet, true);
    }

    /**
     * this method is called to notify the pub manager that we DL the pub
     */
    public synchronized void pubDownloaded() {
        // Re-runs without downloads so newly cached files clear their URLs.
        if (pubSet != null)
            updatePubSetWithDownloadedImaged(context, pubSet, false);
    }

    @Override
    public void flush(Context context) {

    }
}
