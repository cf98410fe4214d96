package com.allevan.android.goevent.goframework.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared helper per Activity. Switching to another Activity replaces it, and the pending
 * listeners are dropped with it.
 */
public class PermissionHelper {

    /**
     * The Activity is held weakly, so the static instance does not keep it alive.
     */
    private WeakReference<Activity> activityRef;
    private List<RequestPermissionListener> listeners;

    private static PermissionHelper instance;

    private PermissionHelper(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public static PermissionHelper with(Activity activity) {
        // Compared by identity. A collected Activity yields null here, which also forces a new
        // helper.
        if (instance == null || instance.activityRef.get() != activity) {
            instance = new PermissionHelper(activity);
        }
        return instance;
    }

    /**
     * checkPermission sets these fields. popupShown marks a system request still awaiting its
     * result. retainListener must be non-null because it is unboxed.
     */
    public abstract static class RequestPermissionListener {
        private String permission;
        private Boolean retainListener;
        private Boolean popupShown = false;
        protected int permissionCode = 0;

        public abstract void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults);

        public abstract void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults);

        public abstract void moreExplanationsNeeded(String permission, int requestCode);
    }

    /**
     * All three outcomes go to one callback, so a subclass cannot tell grant from refusal without
     * re-checking, e.g. with isPermissionGranted.
     */
    public abstract static class SimpleRequestPermissionListener extends RequestPermissionListener {

        @Override
        public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults) {
            onRequestPermissions();
        }

        @Override
        public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
            onRequestPermissions();
        }

        @Override
        public void moreExplanationsNeeded(String permission, int requestCode) {
            onRequestPermissions();
        }

        public abstract void onRequestPermissions();
    }

    /**
     * Check if a permission is granted
     *
     * @param permission                  the {@link String} of the permission
     *                                    to check, according to it's
     *                                    declaration in the manifest
     * @param permissionCode              the code the {@link Activity}'s callback
     *                                    onRequestPermissionsResult should be
     *                                    called with
     * @param requestPermissionListener   the {@link RequestPermissionListener} which contains methods returns
     *                                    when the user has accepted or
     *                                    refused the require permission
     * @param retainListener              if you want to retain the callback instead of calling it only
     *                                    one time
     * @param forceAskPermission          if you want to request the permission even when more
     *                                    explanations should be shown first
     */
    public void checkPermission(@NonNull String permission, int permissionCode, @NonNull RequestPermissionListener requestPermissionListener, Boolean retainListener, Boolean forceAskPermission) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        // These are overwritten on every call, so reusing one listener object retargets it to the
        // latest permission and code.
        requestPermissionListener.retainListener = retainListener;
        requestPermissionListener.permission = permission;
        requestPermissionListener.permissionCode = permissionCode;

        // Uses equals, so the same object passed again is registered only once.
        if (!listeners.contains(requestPermissionListener)) {
            listeners.add(requestPermissionListener);
        }

        if (ContextCompat.checkSelfPermission(activityRef.get(), permission) != PackageManager.PERMISSION_GRANTED) {
            // In the rationale case no request is sent, and the listener stays registered even
            // when it is not retained. forceAskPermission must be non-null.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission) && !forceAskPermission) {
                requestPermissionListener.moreExplanationsNeeded(permission, requestPermissionListener.permissionCode);
            } else {
                // While a request for the same permission is outstanding, no second request is
                // sent. This listener stays in the list and is only called if the result matches
                // it first.
                if (!isSamePermissionPopupIsAlreadyDisplayed(requestPermissionListener)) {
                    requestPermissionListener.popupShown = true;
                    ActivityCompat.requestPermissions(
                            activityRef.get(),
                            new String[]{permission},
                            requestPermissionListener.permissionCode);
                }
            }
        } else {
            // Called synchronously, before checkPermission returns.
            requestPermissionListener.onRequestPermissionsGranted(
                    requestPermissionListener.permissionCode,
                    new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            if (!retainListener) {
                removeRequestPermissionListener(requestPermissionListener);
            }
        }
    }

    /**
     * Check if a permission is granted
     *
     * @param permission                  the {@link String} of the permission
     *                                    to check, according to it's
     *                                    declaration in the manifest
     * @param requestPermissionListener   the {@link RequestPermissionListener} that might be used when the
     *                                    user has accepted or refused the require permission
     */
    public void checkPermission(@NonNull String permission, @NonNull RequestPermissionListener requestPermissionListener) {
        // Uses request code 0, with no retention and no forced request.
        checkPermission(permission, 0, requestPermissionListener, false, false);
    }

    /**
     * Check if a permission is granted
     *
     * @param permission                  the {@link String} of the permission
     *                                    to check, according to it's
     *                                    declaration in the manifest
     * @param requestPermissionListener   the {@link RequestPermissionListener} that might be used when the
     *                                    user has accepted or refused the require permission
     * @param retainListener              if you want to retain the callback instead of calling it only
     *                                    one time
     * @param forceAskPermission          if you want to request the permission even when more
     *                                    explanations should be shown first
     */
    public void checkPermission(@NonNull String permission, @NonNull RequestPermissionListener requestPermissionListener, Boolean retainListener, Boolean forceAskPermission) {
        checkPermission(permission, 0, requestPermissionListener, retainListener, forceAskPermission);
    }

    /**
     * Check if the exact same popup has already been shown (to prevent showing twice or
     * more the same popup to the user if called twice)
     *
     * @param currentListener the current listener
     *
     * @return a boolean indicating whether or not the same popup has already been shown previously
     */
    public Boolean isSamePermissionPopupIsAlreadyDisplayed(RequestPermissionListener currentListener) {
        if (listeners != null) {
            for (RequestPermissionListener listener : listeners) {
                if (currentListener.permission.equals(listener.permission)) {
                    if (listener.popupShown) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The Activity must forward its own onRequestPermissionsResult here, or listeners never fire.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionListener requestPermissionListener = null;
        if (listeners == null) {
            return;
        }
        // The first listener in list order that matches both code and permission wins. Others with
        // the same pair get nothing.
        for (RequestPermissionListener listener : listeners) {
            if (listener.permissionCode == requestCode
                    && (permissions.length == 0 || listener.permission.equals(permissions[0]))) {
                requestPermissionListener = listener;
                break;
            }
        }

        if (requestPermissionListener != null) {
            // Cleared before the callback, so a callback that checks again can send a fresh
            // request.
            requestPermissionListener.popupShown = false;

            // Only the first result is read, since each request carries a single permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPermissionListener.onRequestPermissionsGranted(
                        requestCode,
                        permissions,
                        grantResults);
            } else {
                requestPermissionListener.onRequestPermissionsRefused(
                        requestCode,
                        permissions,
                        grantResults);
            }

            if (!requestPermissionListener.retainListener) {
                removeRequestPermissionListener(requestPermissionListener);
            }
        }
    }

    public void removeRequestPermissionListener(RequestPermissionListener requestPermissionListener) {
        if (listeners != null) {
            listeners.remove(requestPermissionListener);
        }
    }

    public void checkCameraPermission(SimpleRequestPermissionListener listener) {
        checkCameraPermission(listener, false);
    }

    /**
     * Check if the camera permission is granted or show an alert popup when the permission
     * is refused or more explanations are needed. If closeIfNotGranted is set to true,
     * the activity is finished when the user closes the popup.
     *
     * @param closeIfNotGranted true to finish the activity when the user closes the popup
     */
    public void checkCameraPermission(final SimpleRequestPermissionListener listener, final Boolean closeIfNotGranted) {
        // Built up front and shown on refusal or when a rationale is due. It is not cancelable, so
        // only OK dismisses it.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityRef.get())
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(GOTextManager.from(activityRef.get()).getString(GOTextManager.StringKey.generic_error_title))
                .setMessage(GOTextManager.from(activityRef.get()).getString(GOTextManager.StringKey.generic_alert_error_camera_permission_android))
                .setPositiveButton(GOTextManager.from(activityRef.get()).getString(GOTextManager.StringKey.generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (closeIfNotGranted) {
                            activityRef.get().finish();
                        }
                    }
                });

        // A new wrapper is created on each call, so the contains check never matches it. The
        // caller's listener is notified only on grant, never on refusal.
        checkPermission(Manifest.permission.CAMERA, new RequestPermissionListener() {

            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults) {
                listener.onRequestPermissionsGranted(requestCode, permissions, grantedResults);
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
                alertDialog.show();
            }

            @Override
            public void moreExplanationsNeeded(String permission, int requestCode) {
                alertDialog.show();
            }
        });
    }

    public Boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(activityRef.get(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Boolean shouldShowMoreExplanations(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission);
    }

}
