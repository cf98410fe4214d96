package com.allevan.android.goevent.goframework;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;

public class GODetailsIntent {
    public static final String EXTRA_GOEVENT_ID = "com.allevan.android.goevent.extra.GOEVENT_ID";
    public static final String EXTRA_GOEVENT_TYPE = "com.allevan.android.goevent.extra.GOEVENT_TYPE";

    /**
     * The codes are private to this class; createIntent translates them into event types.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.ixbetra.schedule", "artists/*", 1024);
        uriMatcher.addURI("com.ixbetra.schedule", "events/*", 1280);
        uriMatcher.addURI("com.ixbetra.schedule", "venues/*", 1536);
    }

    private GODetailsIntent() { }

    /**
     * Convenient method to open details using provided uri in the right section
     * @param context Context
     * @param uri Uri
     * @return Intent for matching details
     */
    public static Intent createIntent(Context context, Uri uri) {
        int eventType;
        switch (uriMatcher.match(uri)) {
            case 1024:
                eventType = 2;
                break;
            case 1280:
                eventType = 0;
                break;
            case 1536:
                eventType = 4;
                break;
            default:
                return null;
        }
        // parseId reads the last path segment; a non-numeric segment throws. The long is narrowed
        // to int, so ids beyond int range wrap. Example: .../artists/42 gives type 2, id 42.
        int eventId = (int) ContentUris.parseId(uri);
        return createIntent(context, eventType, eventId);
    }

    /**
     * Convenient method to open details in the right section
     * @param context Context
     * @param eventType int type of event
     * @param eventId int id of event
     * @return Intent for matching details
     */
    public static Intent createIntent(Context context, int eventType, int eventId) {
        return createIntent(context, eventType, eventId, null);
    }

    /**
     * Convenient method to open details in the right section
     * @param context Context
     * @param eventType int type of event
     * @param eventId int id of event
     * @param extras Bundle
     * @return Intent for matching details
     */
    public static Intent createIntent(Context context, int eventType, int eventId, Bundle extras) {
        // A caller's bundle is modified in place, and any existing id or type keys are
        // overwritten.
        if (extras == null)
            extras = new Bundle();
        extras.putInt(EXTRA_GOEVENT_ID, eventId);
        extras.putInt(EXTRA_GOEVENT_TYPE, eventType);
        // The detail activity depends only on eventType.
        Class detailClass = DetailViewConfiguration.getDetailClassForType(eventType);
        return FeatureHelper.createModalFragmentActivity(context, detailClass, extras);
    }

    /**
     * Create a Fragment Intent for the details
     * @param context Context
     * @param eventType int type of event
     * @param eventId int id of event
     * @return Intent for matching details
     */
    public static FeatureHelper.FragmentIntent createFragmentIntent(Context context, int eventType, int eventId) {
        // Returns null when no detail class is configured for eventType.
        FeatureHelper.FragmentIntent intent = null;
        Class detailClass = DetailViewConfiguration.getDetailClassForType(eventType);
        if (detailClass != null) {
            Bundle b = new Bundle();
            b.putInt(EXTRA_GOEVENT_ID, eventId);
            b.putInt(EXTRA_GOEVENT_TYPE, eventType);
            intent = new FeatureHelper.FragmentIntent(detailClass, b);
        }
        return intent;
    }
}
