/*
 * Serializable holder for a date plus its start and end date-times.
 */
package com.allevan.android.goevent.goframework.manager.model;

import java.io.Serializable;
import java.util.Date;

public class DateInfo implements Serializable
{
    public Date date;
    public Date startDateTime;
    public Date endDateTime;
}
