package com.allevan.android.goevent.goframework.tag;

/**
 * Tag filtering contract for requests built by the date manager, kept apart from ListTagFormatter.
 */
public interface DateTagFormatter {

    /**
     * Replace the inserted tag in the date manager SQL request
     *
     * @param request The SQL request built by the date manager
     * @return the SQL request where the tag filter string is replaced
     */
    public String replaceTagFilterInDateManagerRequest(String request);

}
