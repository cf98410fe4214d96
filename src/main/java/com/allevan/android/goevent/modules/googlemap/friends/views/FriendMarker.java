/*
 * Wraps a Google Maps Marker for one Friend and draws its icon. The friend's picture, rounded by a
 * Picasso transformation, is scaled and drawn under a shadow frame; the normal and selected
 * shadows are shared by every instance. create adds the marker at the friend's position with a
 * default icon, stores the marker id on the Friend, and starts the picture download, and the
 * loaded bitmap replaces the icon through MarkerIconTarget. updateFriendInfos copies new data into
 * the held Friend, reloads the picture and animates the marker to the new position. setSelected
 * redraws the icon with the selected shadow.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.GoogleMapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ixbetra.R;

public class FriendMarker {

    /**
     * Decoded once by create and kept for the process. composeIcon uses them, so create must have
     * run at least once before any icon is composed.
     */
    private static Bitmap shadowNormalBitmap, shadowSelectedBitmap;
    /**
     * The picture used for composing: the default resource until Picasso delivers the downloaded
     * one.
     */
    private Bitmap icon;
    private Marker marker;
    private Friend friend;
    private Boolean selected = false;
    private Context context;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. It is reused for
     * later reloads.
     */
    private MarkerIconTarget iconTarget;
    /**
     * Shared by all markers and created on the first create call.
     */
    private static GoogleMapUtils.LatLngInterpolator positionInterpolator;

    public static FriendMarker create(Context context, GoogleMap map, final Friend friend) {

        if (positionInterpolator == null) {
            positionInterpolator = new GoogleMapUtils.LatLngInterpolator.Linear();
        }

        // Both shadows are loaded together, only when neither is set yet.
        if (shadowNormalBitmap == null && shadowSelectedBitmap == null) {
            shadowNormalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.friends_finder_shadow_normal);
            shadowSelectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.friends_finder_shadow_selected);
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(friend.getPostion());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.facebook_friend_default));

        FriendMarker newMarker = new FriendMarker(context, map.addMarker(markerOptions), friend);
        // The Friend gets its marker id here, and updateFriendInfos later copies it to replacement
        // Friend objects.
        friend.setMarkerId(newMarker.getId());
        return newMarker;
    }

    public FriendMarker(Context context, Marker marker, Friend friend) {
        this.marker = marker;
        this.friend = friend;
        this.context = context;

        // icon download
        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.facebook_friend_default);
        iconTarget = new MarkerIconTarget(this.marker);
        Picasso.with(context).load(friend.getPicture()).placeholder(R.drawable.facebook_friend_default).transform(new RoundedImageTransformation()).into(iconTarget);
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public void updateFriendInfos(Friend updatedFriend) {
        // Copying the marker id first keeps the caller's new Friend tied to this marker. The
        // fields then go into the held Friend, which stays the instance getFriend returns.
        updatedFriend.setMarkerId(this.friend.getMarkerId());

        this.friend.setName(updatedFriend.getName());
        this.friend.setPicture(updatedFriend.getPicture());
        this.friend.setLastLocationUpdateDate(updatedFriend.getLastLocationUpdateDate());
        this.friend.setPostion(updatedFriend.getPostion());

        Picasso.with(context).load(this.friend.getPicture()).placeholder(R.drawable.facebook_friend_default).transform(new RoundedImageTransformation()).into(iconTarget);
        // Animates from the marker's current position to the new one with the shared linear
        // interpolator.
        GoogleMapUtils.animateMarker(marker, updatedFriend.getPostion(), positionInterpolator);
    }

    public String getId() {
        return this.marker.getId();
    }

    public Marker getMarker() {
        return this.marker;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
        // An IllegalArgumentException from building the descriptor is swallowed, and the old icon
        // stays.
        try {
            this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(this.composeIcon(icon, this.selected)));
        }catch (IllegalArgumentException e){
            // ignored
        }
    }

    private class MarkerIconTarget implements Target {

        private Marker marker;

        public MarkerIconTarget(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Stored so later setSelected calls compose with the downloaded picture. This callback
            // always composes the unselected look, even if the marker is selected.
            icon = bitmap;
            try {
                this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(composeIcon(icon, false)));
            }catch(IllegalArgumentException e){
                // ignored
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
    }

    private Bitmap composeIcon(Bitmap userPicture, Boolean selected) {

        // shadow
        Bitmap shadowBitmap = (selected) ? shadowSelectedBitmap : shadowNormalBitmap;
        int shadowWidth = (selected) ? shadowSelectedBitmap.getWidth() : shadowNormalBitmap.getWidth();
        // The picture takes 73% of the shadow width when selected and 90% otherwise, and delta
        // centres it. For a 100 px shadow, selected gives 73 px with delta 13, and normal gives 90
        // px with delta 5.
        int markerWidth = (selected) ? (int)(shadowWidth * 0.73) : (int)(shadowWidth * 0.90);
        int delta = (shadowWidth - markerWidth) / 2;
        // Scaled to a square, so a non-square picture is stretched; filtering is off.
        Bitmap scaledUserPicture = Bitmap.createScaledBitmap(userPicture, markerWidth, markerWidth, false);

        Bitmap result = Bitmap.createBitmap(shadowBitmap.getWidth(), shadowBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // picture first, shadow drawn over it
        canvas.drawBitmap(scaledUserPicture, delta, 2, null);
        canvas.drawBitmap(shadowBitmap, 0, 0, null);

        return result;
    }
}
