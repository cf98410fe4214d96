/*
 * Runs one favorites exchange with the account server per intent. It first makes sure a server
 * user project exists, logging in when the id is missing and user info is known, then either
 * pushes pending favorite actions or fetches the full list. Both paths post a form, require the
 * Gc-Reference-Date header, and pass the body with the scaled time to the account manager. The
 * status receiver and share flag are read into fields at the start of each intent so the helper
 * methods can use them.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

public class FavoritesSyncService extends GOAccountService {

    private static final String logTag = FavoritesSyncService.class.getSimpleName();

    /**
     * When true, the server sync path is used even if there are no pending favorite actions.
     */
    public static final String EXTRA_FORCE_SYNC = "extra_force_sync";
    public static final String EXTRA_SEND_SHARE_FAVORITES= "extra_send_share_favorites";

    private ResultReceiver statusReceiver;
    private boolean sendShareFavorites;

    public FavoritesSyncService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver may be absent; it is only sent code 0 after a successful server answer, and
        // nothing is sent on failure.
        statusReceiver = (ResultReceiver) intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        sendShareFavorites = intent.getBooleanExtra(EXTRA_SEND_SHARE_FAVORITES, false);

        GOAccountManager accountManager = GOAccountManager.from(this);

        // A project id of -1 means there is no server account yet, and a login is only tried when
        // user info is known.
        if (accountManager.getUserProjectId() == -1) {
            if (GOFacebook.from(this).isFacebookUserInfoUnknown(this)) {
                // no Facebook user info available
                accountManager.unlockFavoritesAfterSync();
                return;
            }
            else {
                if (!doGCLogin()) {
                    // GC login failed
                    accountManager.unlockFavoritesAfterSync();
                    return;
                }
            }
        }

        // Sends local actions when any are pending or a forced sync is asked for; either way the
        // server answer goes through the same account manager handler.
        if (!GOAccountManager.from(this).hasFavoriteActionsToSync() && !intent.getBooleanExtra(EXTRA_FORCE_SYNC, false)) {
            // nothing to send: fetch the favorites from the server
            fetchFavoritesList();
        } else
            syncFavoritesToServer();

        // Every exit path of this method reaches an unlock call, including the two early returns
        // above.
        accountManager.unlockFavoritesAfterSync();
    }

    private void syncFavoritesToServer() {
        GOAccountManager accountManager = GOAccountManager.from(this);

        if (accountManager.getUserProjectId() > 0) {
            try {
                Request request = FavoriteRequestHelper.buildSyncRequest(this, sendShareFavorites);

                Response response = getHttpClient().newCall(request).execute();

                if (response.isSuccessful()) {

                    String gcReferenceDateHeader = response.header("Gc-Reference-Date", null);

                    if (gcReferenceDateHeader == null)
                        throw new RuntimeException("Http no header returned from Gc-Reference-Date");

                    // The header text is parsed as a long and multiplied by 1000, so a header of
                    // 1500 gives 1500000. Non-numeric text throws NumberFormatException, which the
                    // RuntimeException catch below logs.
                    long time = Long.valueOf(gcReferenceDateHeader) * 1000;
                    accountManager.onGCAccountServerFavoritesAnswer(response.body().string(), time);

                    if (statusReceiver != null)
                        statusReceiver.send(0, null);
                } else {
                    // Non-2xx replies are turned into an exception so they share the logging path
                    // below and never reach the account manager.
                    throw new RuntimeException("Http error " + response.code() + " " + response.message());
                }
            }
            catch (IOException e) {
                Log.e(logTag, "exception", e);
            }
            catch (JSONException e) {
                Log.e(logTag, "exception", e);
            }
            catch (RuntimeException e) {
                Log.e(logTag, "exception", e);
            }
        }
    }

    private void fetchFavoritesList() {
        // ask the server for the favorites list
        GOAccountManager accountManager = GOAccountManager.from(this);

        int userProjectId = accountManager.getUserProjectId();

        FormEncodingBuilder builder = new FormEncodingBuilder();

        addBasePostParams(builder);

        Request request = new Request.Builder().url(String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_LIST, userProjectId)).post(builder.build()).build();

        // Only a positive project id leads to a network call; a zero or negative id returns
        // without fetching anything.
        if (userProjectId > 0) {
            try {
                Response response = getHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {

                    String gcReferenceDateHeader = response.header("Gc-Reference-Date", null);

                    if (gcReferenceDateHeader == null)
                        throw new RuntimeException("Http no header returned from Gc-Reference-Date");

                    long time = Long.valueOf(gcReferenceDateHeader) * 1000;

                    accountManager.onGCAccountServerFavoritesAnswer(response.body().string(), time);

                    if (statusReceiver != null)
                        statusReceiver.send(0, null);
                } else {
                    throw new RuntimeException("Http error " + response.code() + " " + response.message());
                }
            }
            catch (Exception e) {
                Log.e(logTag, "exception", e);
            }
        }
    }

}
