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
                message = GOTextManager.from(context).getUSString(50707,
                        GOTextManager.from(context).getString(132));
                break;

            case PERMISSION:
                Log.e(TAG, "Unable to get the right permission!");
                message = GOTextManager.from(context).getUSString(50707,
                        GOTextManager.from(context).getString(132));
                break;

            default:
                message = textManager.getString(112);
                break;
        }
        return message;
    }
}
