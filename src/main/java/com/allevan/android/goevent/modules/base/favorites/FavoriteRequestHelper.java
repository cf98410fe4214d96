/*
 * Builds the OkHttp POST requests for the account favorites endpoints. Each URL is formatted in
 * the US locale with the user's project id, and each form body carries auth_token and auth_type.
 * The sync request also carries the pending favorite actions.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.util.Locale;

public class FavoriteRequestHelper {

    /**
     * Pass sendShareFavorites as true only when the server should receive the sharing setting;
     * when it is false, the share_favorites field is left out of the form entirely.
     */
    public static Request buildSyncRequest(final Context context, boolean sendShareFavorites) {
        GOAccountManager accountManager = GOAccountManager.from(context);

        String url = String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_UPDATE, accountManager.getUserProjectId());

        FormEncodingBuilder builder = new FormEncodingBuilder();

        // add the auth token
        builder.add("auth_token", GOAccountManager.from(context).getGCUserJSON());

        if (sendShareFavorites) {
            Boolean isShareFavoritesActivated = accountManager.isFavoriteSharingEnabled();
            builder.add("share_favorites", isShareFavoritesActivated ? "1" : "0");
        }

        builder.add("auth_type", "facebook-mobile");
        builder.add("callback", "1");
        String favJSON = accountManager.computeFavoriteActionsJSON();
        // A null actions JSON is sent as the empty array "[]", so the data field is always present
        // in the body.
        builder.add("data", (favJSON != null)?favJSON:"[]");

        Request request = new Request.Builder().url(url).post(builder.build()).build();
        return request;
    }

    public static Request buildFriendsFavorite(final Context context) {
        GOAccountManager accountManager = GOAccountManager.from(context);

        String url = String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FRIENDS_FAVORITES, accountManager.getUserProjectId());
        FormEncodingBuilder builder = new FormEncodingBuilder();

        // add the auth token
        builder.add("auth_token", GOAccountManager.from(context).getGCUserJSON());
        builder.add("auth_type", "facebook-mobile");

        Request request = new Request.Builder().url(url).post(builder.build()).build();
        return request;
    }
}
