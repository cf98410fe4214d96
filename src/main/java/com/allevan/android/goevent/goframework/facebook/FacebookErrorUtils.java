/*
 * Maps a Facebook request error category to a localized toast message. Session, request, client,
 * server and permission errors get the service error format filled with the Facebook name; any
 * other category gets the generic error title.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * Helper to convert the error objects returned by FBs' sdk into
 * user displayable messages
 */
public class FacebookErrorUtils {
    private static final String TAG = FacebookErrorUtils.class.getSimpleName();

    /**
     * Converts a category to a displayable string
     */
    public static String getErrorMessage(Context context, FacebookRequestError.Category categoryError) {

        String message = null;
        GOTextManager textManager = GOTextManager.from(context);
        switch (categoryError) {

            case AUTHENTICATION_RETRY:
                // fall through
            case AUTHENTICATION_REOPEN_SESSION:
                // fall through
            case BAD_REQUEST:
                // fall through
            case CLIENT:
                // fall through
            case SERVER:
                // These five categories share one message, built by filling the service error
                // format with the localized Facebook label.
                message = GOTextManager.from(context).getUSString(GOTextManager.StringKey.empty_service_error_format,
                        GOTextManager.from(context).getString(GOTextManager.StringKey.generic_facebook));
                break;

            case PERMISSION:
                // Permission errors show the same message but are also logged.
                Log.e(TAG, "Unable to get the right permission!");
                message = GOTextManager.from(context).getUSString(GOTextManager.StringKey.empty_service_error_format,
                        GOTextManager.from(context).getString(GOTextManager.StringKey.generic_facebook));
                break;

            default:
                // Categories not listed above fall back to the generic error title.
                message = textManager.getString(GOTextManager.StringKey.generic_error_title);
                break;
        }
        return message;
    }
}
