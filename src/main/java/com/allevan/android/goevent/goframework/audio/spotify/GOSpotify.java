/*
 * Connects the app to Spotify in three ways: it turns spotify: URIs into Web API request URLs, it
 * parses the API's JSON into lists of GOAudioTrackItem, and it runs the login flow. Login opens an
 * authorization-code request, and the activity result goes to onLoginActivityResult. A background
 * task then swaps the code for tokens, and a profile task fetches the user, stores the premium
 * flag, sends metrics and starts a paging task for followed artists. The access token, its expiry,
 * the refresh token and the premium flag all live in one private SharedPreferences file named
 * "goevent", which the token checks read and logout clears. The parsing methods append to a list
 * the caller supplies, and their isLoggedIn flag chooses between full-track URIs and preview URLs.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOSpotify {
    /**
     * computeUrl fills this template with the artist id and the fixed country code "US".
     */
    public static final String ARTIST_URL = "https://api.spotify.com/v1/artists/%s/top-tracks?country=%s";

    /**
     * Each pattern is used with matches(), so the whole string must begin with the given prefix
     * and have at least one character after it; the playlist pattern also accepts an optional
     * user:<id>: segment before playlist.
     */
    private static final Pattern trackPattern = Pattern.compile("(spotify:track:.+)");
    private static final Pattern albumPattern = Pattern.compile("(spotify:album:.+)");
    private static final Pattern artistPattern = Pattern.compile("(spotify:artist:.+)");
    private static final Pattern playlistPattern = Pattern.compile("(spotify:(user:.+:)?playlist:.+)");

    // Spotify Login / Logout
    private static final String[] authScopes = new String[] {"streaming", "user-read-private", "user-read-email", "user-follow-read"};
    /**
     * Passed to the login activity and checked again in onLoginActivityResult, so activity results
     * for any other request code are ignored.
     */
    public static final int SPOTIFY_LOGIN_REQUEST_CODE = 3;
    /**
     * These codes reach GOSpotifyListener callbacks: OK after a complete login, FAIL on an auth
     * error, a failed swap or a failed profile load, and DISMISS for any other auth response type.
     */
    public static final int SPOTIFY_LOGIN_RESULT_CODE_OK = 1;
    public static final int SPOTIFY_LOGIN_RESULT_CODE_FAIL = 0;
    public static final int SPOTIFY_LOGIN_RESULT_CODE_DISMISS = 2;
    public static final String NEED_SPOTIFY_LOGIN_ARG_KEY = "needLoginKey";


    /**
     * Key names that the parsing methods below read from Spotify Web API JSON.
     */
    public interface JSONNodes {
        String ITEMS = "items";
        String TRACK = "track";
        String TRACKS = "tracks";
        String ALBUM = "album";
        String ARTISTS = "artists";
        String NAME  = "name";
        String ID = "id";
        String TRACK_URI = "uri";
        String DURATION = "duration_ms";
        String IMAGES = "images";
        String URL = "url";
        String PREVIEW_URL = "preview_url";
        String SPOTIFY = "spotify";
        String EXTERNAL_URLS = "external_urls";
    }

    public static boolean isPlaylistUrl(String apiURL) {
        Matcher match = playlistPattern.matcher(apiURL);
        return match.matches();
    }

    public static boolean isAlbumUrl(String apiURL) {
        Matcher match = albumPattern.matcher(apiURL);
        return match.matches();
    }

    public static boolean isTrackUrl(String apiURL) {
        Matcher match = trackPattern.matcher(apiURL);
        return match.matches();
    }

    public static boolean isArtistUrl(String apiURL) {

        Matcher match = artistPattern.matcher(apiURL);
        return match.matches();
    }

    /**
     * Builds the Web API URL for a spotify: URI from its colon-separated parts, then rebases it
     * onto getApiUrl; a URI that matches none of the patterns yields an empty string.
     */
    public static String computeUrl(String apiURL, Context cxt) {
        String url = "";

        // For example, "spotify:album:abc" splits into three parts, so id is "abc" and the result
        // is the albums/abc endpoint.
        String[] parts = apiURL.split(":");

        String id = "";
        if (parts.length >= 3) {
            id = parts[2];
        }

        String pid = "";
        // A fifth part exists only in the user form, so pid stays empty for every other kind of
        // URI.
        if (parts.length >= 5) {
            pid = parts[4];
        }

        if (isAlbumUrl(apiURL)) {
            url = String.format(Locale.US, "https://api.spotify.com/v1/albums/%s", id);
        } else if (isTrackUrl(apiURL)) {
            url = String.format(Locale.US, "https://api.spotify.com/v1/tracks/%s", id);
        } else if (isArtistUrl(apiURL)) {
            url = String.format(Locale.US, ARTIST_URL, id, "US");
        } else if (isPlaylistUrl(apiURL) && parts.length < 5) {
            url = String.format(Locale.US, "https://api.spotify.com/v1/playlists/%s/tracks", id);
        } else if (isPlaylistUrl(apiURL)) {
            // For "spotify:user:u1:playlist:p1", id is "u1" (part 2) and pid is "p1" (part 4),
            // which gives users/u1/playlists/p1/tracks.
            url = String.format(Locale.US, "https://api.spotify.com/v1/users/%s/playlists/%s/tracks", id, pid);
        }
        // The replacement only changes the host prefix; an empty url stays empty.
        return url.replace("https://api.spotify.com/", getApiUrl());
    }

    /** Base URL of the Spotify Web API; the system property goevent.spotify.api_url may point it at another server. */
    public static String getApiUrl() {
        // Callers append paths such as "v1/me" directly to this value, so a replacement base must
        // end with a slash.
        return System.getProperty("goevent.spotify.api_url", "https://api.spotify.com/");
    }

    /**
     * Reads a playlist-tracks page, where each entry of items wraps a track object that must
     * contain an album object; if either is missing, getJSONObject throws JSONException, and the
     * items already added stay in valuesArray.
     */
    public static void computeJSONPlaylist(final String channelTitle, final JSONObject JSONValues, final ArrayList<GOAudioTrackItem> valuesArray, boolean isLoggedIn) throws JSONException {
        JSONArray items = JSONValues.getJSONArray(JSONNodes.ITEMS);

        for (int j = 0; j < items.length(); j++) {
            JSONObject track = items.getJSONObject(j).getJSONObject(JSONNodes.TRACK);

            GOAudioTrackItem values = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSpotify, channelTitle);

            // Track fields come first, then album name and images; computeOneArtist then joins
            // every artist name onto the same item.
            values = computeOneTrack(values, track, isLoggedIn);
            values = computeOneAlbum(values,track.getJSONObject(JSONNodes.ALBUM));

            if(!track.isNull(JSONNodes.ARTISTS)) {
                final JSONArray stringArray = track.getJSONArray(JSONNodes.ARTISTS);
                for (int i = 0; i < stringArray.length(); i++) {
                    values = computeOneArtist(values,stringArray.getJSONObject(i));
                }
            }
            valuesArray.add(values);
        }
    }

    /**
     * Adds a track only when id, name and preview_url are all present and non-null, so a track
     * without a preview is skipped even for a logged-in user.
     */
    public static final void computeJSONTrack(final String channelTitle, final JSONObject JSONValues, final ArrayList<GOAudioTrackItem> valuesArray, boolean isLoggedIn) throws JSONException {
        if(!JSONValues.isNull(JSONNodes.ID) && !JSONValues.isNull(JSONNodes.NAME) && !JSONValues.isNull(JSONNodes.PREVIEW_URL)) {
            GOAudioTrackItem values = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSpotify, channelTitle);

            values = computeOneTrack(values, JSONValues, isLoggedIn);

            if(!JSONValues.isNull(JSONNodes.ALBUM)) {
                values = computeOneAlbum(values,JSONValues.getJSONObject(JSONNodes.ALBUM));
            }

            if(!JSONValues.isNull(JSONNodes.ARTISTS)) {
               final JSONArray stringArray = JSONValues.getJSONArray(JSONNodes.ARTISTS);
                for (int i = 0; i < stringArray.length(); i++) {
                    values = computeOneArtist(values,stringArray.getJSONObject(i));
                }
            }
            valuesArray.add(values);
        }
    }

    /**
     * Reads an artist top-tracks response, where tracks is a plain array; each entry goes through
     * computeJSONTrack, so the same preview_url filter applies.
     */
    public static final void computeJSONArtist(final String channelTitle, final JSONObject JSONValues, final ArrayList<GOAudioTrackItem> valuesArray, boolean isLoggedIn) throws JSONException {
        if(!JSONValues.isNull(JSONNodes.TRACKS)) {
            final JSONArray stringArray = JSONValues.getJSONArray(JSONNodes.TRACKS);
            for (int i = 0; i < stringArray.length(); i++) {
                JSONObject jsonObject = stringArray.getJSONObject(i);
                computeJSONTrack(channelTitle, jsonObject, valuesArray, isLoggedIn);
            }
        }
    }

    /**
     * Reads an album response, where tracks is a paging object holding items; each track is built
     * into its own item, and valuesArray gets nothing when tracks or items is absent.
     */
    public static final void computeJSONAlbum(final String channelTitle, final JSONObject JSONValues, final ArrayList<GOAudioTrackItem> valuesArray, boolean isLoggedIn) throws JSONException {
        if(!JSONValues.isNull(JSONNodes.TRACKS)) {
            final JSONObject jsonObjectTrack = JSONValues.getJSONObject(JSONNodes.TRACKS);
            if(!jsonObjectTrack.isNull(JSONNodes.ITEMS)) {
                final JSONArray stringArray = jsonObjectTrack.getJSONArray(JSONNodes.ITEMS);
                for (int i = 0; i < stringArray.length(); i++) {
                    final JSONObject track = stringArray.getJSONObject(i);

                    GOAudioTrackItem values = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSpotify,channelTitle);

                    values = computeOneTrack(values, track, isLoggedIn);
                    // Album name and images come from the outer album object passed as JSONValues,
                    // not from the track entry.
                    values = computeOneAlbum(values,JSONValues);

                    if(!track.isNull("artists")) {
                        final JSONArray JSONartist = track.getJSONArray("artists");
                        for (int j = 0; j < JSONartist.length(); j++) {
                            final JSONObject item = JSONartist.getJSONObject(j);
                            values = computeOneArtist(values,item);
                        }
                    }
                    valuesArray.add(values);
                }
            }
        }
    }

    /**
     * Fills the track fields on values and returns the same instance; isLoggedIn chooses a full
     * spotify URI with the real duration, or a preview URL with a fixed 30000 ms duration.
     */
    public static final GOAudioTrackItem computeOneTrack(GOAudioTrackItem values, final JSONObject JSONValues, boolean isLoggedIn) throws JSONException {
        if(!JSONValues.isNull(JSONNodes.ID)) {
            // The string id is reduced to its hashCode, so two different ids can map to the same
            // int.
            values.setTrackId(JSONValues.getString(JSONNodes.ID).hashCode());
        }
        if(!JSONValues.isNull(JSONNodes.NAME)) {
            values.setTrackName(JSONValues.getString(JSONNodes.NAME));
        }
        // The playback URL depends on login state: a logged-in user gets the uri field, and anyone
        // else gets preview_url.
        if(isLoggedIn) {
            if(!JSONValues.isNull(JSONNodes.TRACK_URI)) {
                values.setTrackUrl(JSONValues.getString(JSONNodes.TRACK_URI));
            }
        } else {
            if(!JSONValues.isNull(JSONNodes.PREVIEW_URL)) {
                values.setTrackUrl(JSONValues.getString(JSONNodes.PREVIEW_URL));
            }
        }

        if(!JSONValues.isNull(JSONNodes.EXTERNAL_URLS)) {
            final JSONObject JSONobject = JSONValues.getJSONObject(JSONNodes.EXTERNAL_URLS);
            if(!JSONobject.isNull(JSONNodes.SPOTIFY)) {
                values.setShareURL(JSONobject.getString(JSONNodes.SPOTIFY));
            }
        }

        // getInt throws JSONException if duration_ms is absent, so a logged-in parse needs that
        // field on every track.
        if(isLoggedIn) {
            values.setTrackDuration(JSONValues.getInt(JSONNodes.DURATION));
        } else {
            values.setTrackDuration(30000L);
        }

        return values;
    }

    /**
     * Sets the album name and picks images by position: index 1 becomes the album image and index
     * 2 the thumbnail.
     */
    public static final GOAudioTrackItem computeOneAlbum(GOAudioTrackItem values,final JSONObject JSONValues) throws JSONException {
        if(!JSONValues.isNull(JSONNodes.NAME)) {
            values.setAlbumName(JSONValues.getString(JSONNodes.NAME));
        }
        if(!JSONValues.isNull(JSONNodes.IMAGES)) {
            final JSONArray JSONimage = (JSONArray) JSONValues.get(JSONNodes.IMAGES);
            // JSONArray.isNull is true for an index past the end, so an array with fewer than two
            // or three images just leaves those fields unset.
            if(!JSONimage.isNull(1)) {
                final JSONObject JSONputImage = (JSONObject) JSONimage.get(1);
                if(!JSONputImage.isNull(JSONNodes.URL)) {
                    values.setAlbumImageURL(JSONputImage.getString(JSONNodes.URL));
                }
            }

            if(!JSONimage.isNull(2)) {
                final JSONObject JSONputImage = (JSONObject) JSONimage.get(2);
                if(!JSONputImage.isNull(JSONNodes.URL)) {
                    values.setAlbumThumbnailURL(JSONputImage.getString(JSONNodes.URL));
                }
            }
        }
        return values;
    }

    /**
     * Adds one artist name to the item; the first name is stored as it is, and each later one is
     * appended after " - ", so two artists "A" and "B" become "A - B".
     */
    public static final GOAudioTrackItem computeOneArtist(GOAudioTrackItem values, final JSONObject artist) throws JSONException {
        if(!artist.isNull(JSONNodes.NAME)) {
            if(values.getArtistName() != null && values.getArtistName() != "") {
                values.setArtistName(values.getArtistName() + " - " + artist.getString(JSONNodes.NAME));
            } else {
                values.setArtistName(artist.getString(JSONNodes.NAME));
            }
        }

        return values;
    }

    /**
     * With no stored expiry the default of 0 makes this false, so the token counts as valid only
     * before the saved expiry time in milliseconds.
     */
    public static boolean isTokenValid(final Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        long expiration = settings.getLong(GOUtils.getSpotifyTokenExpiration(), 0);

        return new Date().getTime() < expiration;
    }

    public static String getToken(final Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        return settings.getString(GOUtils.getSpotifyAccessToken(), "");
    }

    private static String getRefreshToken(final Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        return settings.getString(GOUtils.getSpotifyRefreshToken(), "");
    }

    /**
     * True only when a non-empty refresh token is stored and the access token's expiry has passed;
     * a token that is still valid returns false.
     */
    public static boolean canRefreshToken(final Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        String refreshToken = settings.getString(GOUtils.getSpotifyRefreshToken(), null);
        if (TextUtils.isEmpty(refreshToken)) {
            return false;
        } else {
            long expiration = settings.getLong(GOUtils.getSpotifyTokenExpiration(), 0);
            return new Date().getTime() >= expiration;
        }
    }

    /**
     * Swap code for spotify token.
     * @param listener Token swap callback.
     */
    public static final void swapCodeForToken(Context ctx, String code, TokenSwapListener listener) {
        swapOrRefreshToken(ctx, GOWebServiceUtils.SPOTIFY_TOKEN_SWAP, "code", code, listener);
    }

    /**
     * Renew spotify token.
     * @param listener Token swap callback.
     */
    public static final void refreshToken(Context ctx, TokenSwapListener listener) {
        // Sends the stored refresh token, or an empty string if none is stored.
        swapOrRefreshToken(ctx, GOWebServiceUtils.SPOTIFY_TOKEN_REFRESH, "refresh_token", getRefreshToken(ctx), listener);
    }

    /**
     * Posts a single form field to serviceUrl on a background thread, then saves the returned
     * tokens and calls the listener on the main thread in onPostExecute; the same flow serves both
     * code swap and refresh.
     */
    public static final void swapOrRefreshToken(final Context ctx, final String serviceUrl, final String parameterName, final String parameterValue, final TokenSwapListener listener) {
        new AsyncTask<Void, Void, JSONObject>() {
            protected JSONObject requestToken(Void... params) {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = new FormEncodingBuilder().add(parameterName, parameterValue).build();
                Request request = new Request.Builder().url(serviceUrl).post(body).build();
                try {
                    Response response = client.newCall(request).execute();
                    // A response that is not 2xx, or any exception, returns null, and saveToken
                    // then treats null as a failure.
                    if (response.isSuccessful()) {
                        return new JSONObject(response.body().string());
                    }
                } catch (Exception e) {
                    Log.e("Token swap", "Exception", e);
                }
                return null;
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                return requestToken(params);
            }

            // If the access token can't be read, for example because token is null or lacks
            // access_token, the exception is logged and accessToken stays empty, which makes the
            // listener report onFailure.
            protected void saveToken(JSONObject token) {
                super.onPostExecute(token);
                String accessToken = "";
                try {
                    accessToken = token.getString("access_token");
                    // expires_in is in seconds, so a value of 3600 gives an expiry of now plus
                    // 3,600,000 ms, matching the millisecond clock that isTokenValid compares
                    // against.
                    long expiration = System.currentTimeMillis() + token.getLong("expires_in") * 1000;

                    // Save the token and expiration date, and optionally a refresh token.
                    SharedPreferences settings = ctx.getSharedPreferences("goevent", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(GOUtils.getSpotifyAccessToken(), accessToken);
                    editor.putLong(GOUtils.getSpotifyTokenExpiration(), expiration);
                    // When the response carries no refresh_token, the previously stored refresh
                    // token is kept.
                    if (token.has("refresh_token")) {
                        editor.putString(GOUtils.getSpotifyRefreshToken(), token.getString("refresh_token"));
                    }
                    // commit writes synchronously, so the token is already stored when onSwapped
                    // runs and UserProfileTask reads it through getToken.
                    editor.commit();
                } catch (Exception e) {
                    Log.e("Token swap", "Exception", e);
                }
                if (listener != null) {
                    if (TextUtils.isEmpty(accessToken)) {
                        listener.onFailure();
                    } else {
                        listener.onSwapped();
                    }
                }
            }

            @Override
            protected void onPostExecute(JSONObject token) {
                saveToken(token);
            }
        }.execute();
    }

    /**
     * False until a profile load has stored the premium flag, and false again after logout removes
     * it.
     */
    public static final boolean isUserPremium(final Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        return settings.getBoolean(GOUtils.getSpotifyIsPremium(), false);
    }

    /**
     * Starts the authorization-code flow with the scopes above; the result comes back to the
     * calling activity under SPOTIFY_LOGIN_REQUEST_CODE and must be passed to
     * onLoginActivityResult.
     */
    public static void login(Activity activity) {
        AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder("YOUR_SPOTIFY_CLIENT_ID", AuthenticationResponse.Type.CODE, "goeventspotifycallback://");
        builder.setScopes(authScopes);
        AuthenticationRequest request = builder.build();

        AuthenticationClient.openLoginActivity(activity, SPOTIFY_LOGIN_REQUEST_CODE, request);
    }

    /**
     * Turns the login activity's result into listener callbacks; on success the chain is code
     * swap, then profile load, then onConnectionSucceed from UserProfileTask.
     */
    public static void onLoginActivityResult(final Context ctx, int requestCode, int resultCode, Intent intent,
                                             final GOSpotifyListener listener) {
        if (requestCode == SPOTIFY_LOGIN_REQUEST_CODE) {
            AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
            switch (response.getType()) {
                case CODE:
                    try {
                        // This call only starts the async task; failures during the swap arrive
                        // through onFailure, not through the catch below.
                        swapCodeForToken(ctx, response.getCode(), new TokenSwapListener() {
                            @Override
                            public void onSwapped() {
                                new UserProfileTask(ctx, listener).execute();
                            }

                            @Override
                            public void onFailure() {
                                    listener.onConnectionFailed(SPOTIFY_LOGIN_RESULT_CODE_FAIL);
                            }
                        });
                    } catch (Exception e) {
                        listener.onConnectionFailed(SPOTIFY_LOGIN_RESULT_CODE_FAIL);
                    }
                    break;
                case ERROR:
                    listener.onConnectionFailed(SPOTIFY_LOGIN_RESULT_CODE_FAIL);
                    break;
                // Any response type other than CODE or ERROR, such as a cancelled login, is
                // reported as a dismissal.
                default:
                    listener.onConnectionFailed(SPOTIFY_LOGIN_RESULT_CODE_DISMISS);
                    break;
            }
        }
    }

    /**
     * Removes all four stored Spotify values, so isTokenValid, canRefreshToken and isUserPremium
     * all return false afterwards, then logs out of the auth client and sends logout metrics.
     */
    public static void logout(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(GOUtils.getSpotifyTokenExpiration());
        editor.remove(GOUtils.getSpotifyAccessToken());
        editor.remove(GOUtils.getSpotifyIsPremium());
        editor.remove(GOUtils.getSpotifyRefreshToken());
        editor.commit();

        AuthenticationClient.logout(ctx);
        GOMetricsManager.from(ctx).sendEvent("user_spotify", "logout", null, null);

        Bundle bundle = new Bundle();
        bundle.putString("event_service", "spotify");
        GOMetricsManager.from(ctx).sendUserEvent("logout", bundle);
    }

    /**
     * Callback for swapOrRefreshToken: onSwapped after an access token is stored, onFailure when
     * none could be read.
     */
    public interface TokenSwapListener {
        void onSwapped();
        void onFailure();
    }

    /**
     * Loads the current user's profile with the stored access token; notifyProfileLoaded then
     * finishes the login on the main thread.
     */
    private static class UserProfileTask extends AsyncTask<Void, Void, GOSpotifyUser> {

        private Context context;
        private GOSpotifyListener listener;

        public UserProfileTask(Context ctx, GOSpotifyListener listener) {
            context = ctx;
            this.listener = listener;
        }

        protected GOSpotifyUser fetchProfile(Void... params) {
            OkHttpClient client = new OkHttpClient();
            // The Bearer header uses whatever getToken returns, so this task depends on the token
            // that was just committed by saveToken.
            Request request = new Request.Builder().url(getApiUrl() + "v1/me").header("Authorization", String.format("Bearer %s", getToken(context))).build();

            GOSpotifyUser user = null;

            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    JSONObject jsonUser = new JSONObject(response.body().string());
                    String product = jsonUser.getString("product");
                    GOSpotifyUser.SPTProduct spotifyProduct = GOSpotifyUser.SPTProduct.UNKNOWN;
                    // The product string is compared case-insensitively with each enum's toString;
                    // any other value stays UNKNOWN.
                    if (GOSpotifyUser.SPTProduct.FREE.toString().compareToIgnoreCase(product) == 0) {
                        spotifyProduct = GOSpotifyUser.SPTProduct.FREE;
                    } else if (GOSpotifyUser.SPTProduct.PREMIUM.toString().compareToIgnoreCase(product) == 0) {
                        spotifyProduct = GOSpotifyUser.SPTProduct.PREMIUM;
                    } else if (GOSpotifyUser.SPTProduct.UNLIMITED.toString().compareToIgnoreCase(product) == 0) {
                        spotifyProduct = GOSpotifyUser.SPTProduct.UNLIMITED;
                    }

                    // getString throws if any of these fields is missing, and the exception is
                    // swallowed, so a partial profile leaves user null.
                    user = new GOSpotifyUser(jsonUser.getString("id"), jsonUser.getString("uri"),
                            jsonUser.getString("email"), jsonUser.getString("country"),
                            jsonUser.getString("display_name"), spotifyProduct);
                }
            } catch (Exception ignore) {}

            return user;
        }

        @Override
        protected GOSpotifyUser doInBackground(Void... params) {
            return fetchProfile(params);
        }

        /**
         * A null user is reported through onConnectionSucceed with the FAIL code; otherwise the
         * premium flag, user properties and login events are recorded before OK is sent.
         */
        protected void notifyProfileLoaded(GOSpotifyUser user) {
            if (user == null) {
                listener.onConnectionSucceed(SPOTIFY_LOGIN_RESULT_CODE_FAIL);
            } else {
                SharedPreferences settings = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Only PREMIUM counts as premium; FREE, UNLIMITED and UNKNOWN store false.
                editor.putBoolean(GOUtils.getSpotifyIsPremium(), user.product == GOSpotifyUser.SPTProduct.PREMIUM);
                editor.commit();

                Bundle bundle = new Bundle();
                bundle.putString("identity_spotify_username", user.id);
                bundle.putString("identity_spotify_email", user.emailAddress);
                bundle.putString("identity_spotify_country", user.country);
                bundle.putString("identity_spotify_name", user.displayName);
                bundle.putString("identity_spotify_subscription", user.product.toString());
                GOMetricsManager.from(context).setUserProperties(bundle);

                // The followed-artists fetch runs on its own, and login success is reported
                // without waiting for it.
                new FollowedArtistsTask(context).execute();
                GOMetricsManager.from(context).sendEvent("user_spotify", "login", null, null);

                bundle = new Bundle();
                bundle.putString("event_service", "spotify");
                bundle.putString("event_type", user.product.toString());
                GOMetricsManager.from(context).sendUserEvent("login", bundle);

                listener.onConnectionSucceed(SPOTIFY_LOGIN_RESULT_CODE_OK);
            }
        }

        @Override
        protected void onPostExecute(GOSpotifyUser user) {
            notifyProfileLoaded(user);
        }
    }

    /**
     * Collects every artist the user follows, as "id:name" strings, by following the API's next
     * links, then stores them as user properties.
     */
    private static class FollowedArtistsTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String followingUrl;

        public FollowedArtistsTask(Context ctx) {
            context = ctx;
            followingUrl = getApiUrl() + "v1/me/following?limit=50&type=artist";
        }

        /**
         * A null url means the first page, and a null bands list is created on the first
         * successful response; the same list is then passed down the recursion so every page
         * appends to it.
         */
        private void fetchFollowedArtists(String url, ArrayList<String> bands) {
            if (url == null) {
                url = followingUrl;
            }
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url)
                    .header("Authorization", String.format("Bearer %s", getToken(context))).build();

            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    if (bands == null) {
                        bands = new ArrayList<>();
                    }
                    JSONObject artists = new JSONObject(response.body().string()).getJSONObject(JSONNodes.ARTISTS);
                    if (artists != null) {
                        JSONArray items = artists.getJSONArray(JSONNodes.ITEMS);
                        for (int i = 0; i < items.length(); ++i) {
                            JSONObject band = items.getJSONObject(i);
                            String name = band.getString(JSONNodes.NAME);
                            String id = band.getString(JSONNodes.ID);
                            // Entries with an empty name or id are skipped, so the reported count
                            // can be lower than the number of artists returned.
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                                bands.add(String.format("%s:%s", id, name));
                            }
                        }
                        String next = artists.getString("next");
                        if (!TextUtils.isEmpty(next) && next.startsWith("https://")) {
                            fetchFollowedArtists(next, bands);
                        } else {
                            // The report is sent only after the last page, so a failed or
                            // unsuccessful page ends the fetch with nothing reported.
                            reportFollowedBands(bands);
                        }
                    }
                }
            } catch (Exception ignore) {}
        }

        /**
         * Stores the entries as a single comma-joined string together with their count as a
         * decimal string.
         */
        private void reportFollowedBands(ArrayList<String> bands) {
            if (bands != null) {
                Bundle bundle = new Bundle();
                bundle.putString("identity_spotify_followed_bands", TextUtils.join(",", bands));
                bundle.putString("identity_spotify_followed_bands_count", String.valueOf(bands.size()));
                GOMetricsManager.from(context).setUserProperties(bundle);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The whole paged fetch runs synchronously inside this background thread, because each
            // page recursively requests the next one.
            fetchFollowedArtists(null, null);
            return null;
        }

        protected void onResultReceived(Void v) {
        }

        @Override
        protected void onPostExecute(Void v) {
            onResultReceived(v);
        }
    }
}
