/*
 * Fetches the friends' favorites from the account server when sharing is active, its setting is
 * known and a project id exists. On success it hands the response body to the account manager;
 * otherwise it reports a failed update.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Intent;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class FriendsFavoritesService extends GOAccountService {

    private static final String logTag = FavoritesSyncService.class.getSimpleName();

    public FriendsFavoritesService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GOAccountManager accountManager = GOAccountManager.from(this);
        // A null sharing setting is reported as a failed update, just like sharing being off or a
        // missing project id.
        if (!accountManager.isFavoriteSharingActivated() || accountManager.isFavoriteSharingEnabled() == null ||
                accountManager.getUserProjectId() == -1) {
            accountManager.friendsFavoritesUpdateFailed();
        } else {
            try {
                Request request = FavoriteRequestHelper.buildFriendsFavorite(this);
                Response response = getHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    accountManager.friendsFavoritesUpdated(response.body().string());
                } else {
                    accountManager.friendsFavoritesUpdateFailed();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                accountManager.friendsFavoritesUpdateFailed();
            }
        }
    }
}
