/*
 * Holds one friend's data. Gson fills the id, name, picture URL and favorites list from the JSON
 * names on the annotated fields. The position, last location update date and marker id carry no
 * annotation and are set through the constructors and setters. The public static key strings and
 * the date pattern expose names and a format for code that handles these values outside Gson.
 */
package com.allevan.android.goevent.goframework.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Friend {

    public static String JSON_KEY_NAME = "name";
    public static String JSON_KEY_LATITUDE = "latitude";
    public static String JSON_KEY_LONGITUDE = "longitude";
    public static String JSON_KEY_PICTURE = "picture";
    public static String JSON_KEY_LAST_LOC_UPDATE = "last_location_update";

    /**
     * SimpleDateFormat-style pattern in which the quoted T is a literal separator between date and
     * time, with no time zone and no fraction of a second.
     */
    public static String LAST_LOC_UPDATE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The UPID of this friend
     */
    @SerializedName("upid")
    public String upid;


    /**
     * The name of this friend
     */
    @SerializedName("name")
    public String name;

    /**
     * The position of the friend
     */
    private LatLng position;

    /**
     * The URL of the picture of this friend
     */
    @SerializedName("picture")
    public String picture;

    @SerializedName("favorites")
    public List<Favorite> favorites;


    /**
     * The date of the last location update for this friend
     */
    private Date lastLocationUpdateDate;

    /**
     * Only reachable through getMarkerId and setMarkerId, so it stays null until setMarkerId is
     * called.
     */
    private String markerId;

    public Friend() {}

    public Friend(final String upid, final String name, final String picture) {
        super();
        this.upid = upid;
        this.name = name;
        this.picture = picture;
     }


    /**
     * Only constructor that sets position and last update date; the three-argument one leaves both
     * null.
     */
    public Friend(final String upid, final String name, final LatLng postion,
                  final String picture, final Date lastLocationUpdateDate) {
        super();
        this.upid = upid;
        this.name = name;
        this.position = postion;
        this.picture = picture;
        this.lastLocationUpdateDate = lastLocationUpdateDate;
    }

    public String getUpid() {
        return upid;
    }

    public String getName() {
        return name;
    }

    public LatLng getPostion() {
        return position;
    }

    public String getPicture() {
        return picture;
    }

    public Date getLastLocationUpdateDate() {
        return lastLocationUpdateDate;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(final String markerId) {
        this.markerId = markerId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPostion(final LatLng postion) {
        this.position = postion;
    }

    public void setPicture(final String picture) {
        this.picture = picture;
    }

    public void setLastLocationUpdateDate(Date lastLocationUpdateDate) {
        this.lastLocationUpdateDate = lastLocationUpdateDate;
    }

}
