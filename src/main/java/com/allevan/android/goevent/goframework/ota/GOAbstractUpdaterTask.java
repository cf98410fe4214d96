package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.util.Log;

/**
 * Abstract class with all necessary resources to implement an OTA mechanism.
 * Descendants must implement all the primitives to define a unique OTA process.
 * <p>
 * Once the task has been run, the return statements from the descendant will
 * decide what to do from there. Supported values are : <ul>
 * <li>DONE to succeed and carry on</li>
 * <li>ERROR to fail and try again later</li>
 * <li>FATAL_ERROR to fail and display an error to the user before trying again later</li>
 * </ul>
 */
public abstract class GOAbstractUpdaterTask {
    private final String fetchUrl;
    /**
     * The application context.
     */
    protected final Context mContext;

    /**
     * 32 * 256 = 8192 bytes, the buffer size subclasses give their file output streams.
     */
    protected static final int BUFFER_SIZE = 32 * 256;

    /**
     * The task ran successfully. Carry on with next update tasks.
     */
    public final static int DONE = 1;

    /**
     * The task ran unsuccessfully but with no required user input. Try again
     * later if possible.
     */
    public final static int ERROR = -1;

    /**
     * The task ran unsuccessfully and required user input. Attempt to lock the
     * app and then try again later if possible.
     */
    public final static int FATAL_ERROR = -2;

    /**
     * Instantiates a task. This will only keep a reference to the application
     * context
     *
     * @param fetchUrl to fetch the updates
     */
    public GOAbstractUpdaterTask(Context context, String fetchUrl) {
        // Only the application context is kept, so a long-running task never holds on to the
        // caller's context.
        mContext = context.getApplicationContext();
        this.fetchUrl = fetchUrl;
    }

    /**
     * Runs check, fetch and apply in that order. apply runs only when fetch returns DONE, and a
     * false check leaves the result at ERROR. An exception from any step returns FATAL_ERROR
     * instead.
     */
    public final int run() {
        int result = GOAbstractUpdaterTask.ERROR;
        try {
            if (check()) {
                result = fetch();
                if(result == GOAbstractUpdaterTask.DONE)
                {
                    result = apply();
                }
            }
        } catch (Exception e) {
            Log.e(getLogTag(), "Error while checking the OTA. Will retry later.");
            result = GOAbstractUpdaterTask.FATAL_ERROR;
        }
        return result;
    }

    /**
     * Check if data needs to be refreshed.
     *
     * @return true if data needs to be refreshed, false otherwise.
     * @throws Exception If any error occurs during the checking.
     */
    protected abstract boolean check() throws Exception;

    /**
     * Fetch the resources from the server and remember which update to apply
     * later.
     *
     * @return {@link #DONE} if the data was successfully fetched, {@link #ERROR}
     * otherwise.
     * @throws Exception If any error occurs during the fetch.
     */
    protected abstract int fetch() throws Exception;

    /**
     * Apply the new fetched resources.
     *
     * @return {@link #DONE} if the data was successfully applied,
     * {@link #ERROR} otherwise.
     * @throws Exception If any error occurs during applying processes.
     */
    protected abstract int apply() throws Exception;

    /**
     * returns the current ota type.
     */
    protected abstract int getOTAType();

    /**
     * Get the tag for the logs in this class.
     */
    protected abstract String getLogTag();

    protected String getFetchUrl() {
        return this.fetchUrl;
    }
}
