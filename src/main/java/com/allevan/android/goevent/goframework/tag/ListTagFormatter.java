package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.util.ArrayList;

/**
 * Non-empty tag lists loaded in this package start with a null entry. Choosing it as current tag
 * means no single-tag filter, and getMainSelectorText labels it. In AbstractScheduleTagFormatter
 * the second parameter of replaceTagFilterInRequest set to true means the filter is joined with
 * AND.
 */
public interface ListTagFormatter extends ListCellTagFormatter {

    /**
     * Replace the tag filter placeholder in the request
     *
     * @param request                The request were the tag filter will be placed
     * @param tagFilterInWhereClause True if the tag filter is appended with AND instead of starting a WHERE clause
     * @return The request with the tag filter, or null if the request is null
     */
    public String replaceTagFilterInRequest(String request, boolean tagFilterInWhereClause);

    /**
     * Retrieve the tags list
     *
     * @return The tag list
     */
    public ArrayList<GOTagManager.Tag> getTagList();

    /**
     * Override this method to give the text of the main selector
     * @param context
     * @return The text of the main selector
     */
    public String getMainSelectorText(Context context);

    /**
     * Get the current tag
     *
     * @return The current tag
     * @see #setCurrentTag(com.allevan.android.goevent.goframework.manager.GOTagManager.Tag)
     */
    public GOTagManager.Tag getCurrentTag();

    /**
     * Define the current selected tag
     *
     * @param currentTag The current selected tag
     * @see #getTagList()
     */
    public void setCurrentTag(GOTagManager.Tag currentTag);

}
