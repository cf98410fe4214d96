package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.util.ArrayList;

/**
 * Resolves the tags of one object from its string form rather than from a list cursor.
 */
public interface DetailViewTagFormatter {

    /**
     * Call this method to get a list of tags for a given object
     *
     * @param context    Any Android context
     * @param dataString The string representing the object
     * @return The list of tags.
     */
    public ArrayList<GOTagManager.Tag> getTags(final Context context, final String dataString);

}
