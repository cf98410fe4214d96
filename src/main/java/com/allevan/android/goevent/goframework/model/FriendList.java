/*
 * Gson target for a response holding a share_favorites string and a list of friends.
 */
package com.allevan.android.goevent.goframework.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendList {

    @SerializedName("share_favorites")
    public String shareFavorites;

    @SerializedName("friends")
    public List<Friend> friends;

}
