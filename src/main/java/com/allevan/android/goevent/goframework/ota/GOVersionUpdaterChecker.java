package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An update task that runs when the server holds a newer version than the one installed.
 * The server's version is the number on the first line of the version file; the installed one is kept in the
 * preference of the given key, which the descendant writes once it has applied the update.
 */
public abstract class GOVersionUpdaterChecker extends GOAbstractUpdaterTask {

    private final String checkUrl;
    private final String key;
    private int serverVersion = GOUpdateService.SCHEDULE_VERSION_NOT_SET;

    /**
     * @param checkUrl the version file
     * @param fetchUrl to fetch the updates
     * @param key the preference that holds the installed version
     */
    public GOVersionUpdaterChecker(Context context, String checkUrl, String fetchUrl, String key) {
        super(context, fetchUrl);
        this.checkUrl = checkUrl;
        this.key = key;
    }

    /**
     * Reads the server's version.
     *
     * @return true if it is newer than the installed one
     */
    @Override
    protected boolean check() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(checkUrl).openConnection();
        connection.setUseCaches(false);
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        try {
            serverVersion = Integer.parseInt(reader.readLine().trim());
        } finally {
            reader.close();
        }
        return serverVersion > getLocalVersion();
    }

    /**
     * @return the installed version, or {@link GOUpdateService#SCHEDULE_VERSION_NOT_SET}
     */
    protected int getLocalVersion() {
        return mContext.getSharedPreferences("goevent", Context.MODE_PRIVATE).getInt(key, GOUpdateService.SCHEDULE_VERSION_NOT_SET);
    }

    /**
     * @return the server's version, as read by {@link #check()}
     */
    protected int getServerVersion() {
        return serverVersion;
    }

    /**
     * @return the preference that holds the installed version
     */
    protected String getKey() {
        return key;
    }
}
