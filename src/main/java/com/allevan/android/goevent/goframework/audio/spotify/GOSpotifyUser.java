package com.allevan.android.goevent.goframework.audio.spotify;

/**
 * The signed-in Spotify user, as the Web API's profile (/v1/me) describes it.
 */
public class GOSpotifyUser {

    public enum SPTProduct {
        UNKNOWN,
        FREE,
        PREMIUM,
        UNLIMITED
    }

    public final String id;
    public final String uri;
    public final String emailAddress;
    public final String country;
    public final String displayName;
    public final SPTProduct product;

    public GOSpotifyUser(String id, String uri, String emailAddress, String country, String displayName, SPTProduct product) {
        this.id = id;
        this.uri = uri;
        this.emailAddress = emailAddress;
        this.country = country;
        this.displayName = displayName;
        this.product = product;
    }
}
