package com.allevan.android.goevent.modules.timeline;

import java.util.Date;

/**
 * Simple data object holding data for date headers.
 * 
 */
public class DateHeaderContent {

    public Date    date;
    public String  value;
    public boolean checked;

    /**
     * The constructor only stores the references; all fields stay public and mutable.
     */
    public DateHeaderContent(final Date d, final String text, final boolean ischecked) {
        value = text;
        date = d;
        checked = ischecked;
    }
}
