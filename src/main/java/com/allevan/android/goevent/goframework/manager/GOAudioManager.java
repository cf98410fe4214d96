/*
 * Gives screens a single entry point to the GOAudioService playback service: it starts and binds
 * the service, then forwards playback commands through the binder. The binder, the map of active
 * bindings and the background argument bundle are static, so they are shared by every caller.
 * bindToService returns a ServiceToken that must later be given to unbindFromService; the binder
 * is dropped when the last binding goes. Until a connection arrives, queries return neutral
 * defaults and commands are silently ignored.
 */
package com.allevan.android.goevent.goframework.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GOAudioManager implements GOManager {

    private static final String TAG = GOAudioManager.class.getSimpleName();

	private static GOAudioManager instance = null;
	public static GOAudioManager from(Context context) {
		if (instance == null) {
			instance = new GOAudioManager(); 
		}
		return instance;
	}

    /**
     * Set when any binding connects and cleared only when the last binding is removed; shared by
     * all callers.
     */
    private static GOAudioService.MediaPlaybackBinder mediaPlaybackBinder = null; 
    
    /**
     * Keyed by the wrapper created in each bindToService call, so every bind gets its own entry
     * even for the same context.
     */
    private static HashMap<Context, ServiceConnection> connections = 
            new HashMap<Context, ServiceConnection>();

    /**
     * Extra arguments stored with the most recent non-internal play request; hasItems reports
     * whether any are held.
     */
    private static Bundle backgroundArgs = null;
    private static void setBackgroundArgs(Bundle args) {
        backgroundArgs = args;
    }

    public static Bundle getBackgroundArgs() {
        return backgroundArgs;
    }

    public static boolean hasItems() {
        return backgroundArgs != null;
    }

    public static void clear() {
        backgroundArgs = null;
    }

    @Override
    public void flush(Context context) {

    }

    /**
     * Opaque handle returned by bindToService; the private constructor means only this class can
     * create one.
     */
    public static class ServiceToken {
        private ContextWrapper wrapper;

        private ServiceToken(ContextWrapper context) {
            this.wrapper = context;
        }
    }

    /**
     * Captures the binder into the shared field before forwarding to the caller's callback. On
     * disconnect it forwards once, then drops the callback so it is not invoked again.
     */
    private static class ServiceConnectionProxy implements ServiceConnection {
        private ServiceConnection connection;

        public ServiceConnectionProxy(ServiceConnection connection) {
            this.connection = connection;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mediaPlaybackBinder = (GOAudioService.MediaPlaybackBinder)service;
            if (connection != null) {
                connection.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (connection != null) {
                connection.onServiceDisconnected(name);
            }
            connection = null;
        }
    }

    public GOAudioManager() {
        
    }

    // We start and bind to the service
    public ServiceToken bindToService(Context context, ServiceConnection callback) {
        if (context == null) {
            Log.e(TAG, "Failed to bind to GOAudioService");
            return null;
        }
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // Starting the service before binding keeps it running after unbinding; the bind flags are
        // 0, so the bind does not create the service itself.
        context.startService(new Intent(context, GOAudioService.class));

        ServiceConnectionProxy proxy = new ServiceConnectionProxy(callback);

        if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, GOAudioService.class), proxy, 0)) {

            connections.put(contextWrapper , proxy);
            return new ServiceToken(contextWrapper);
        } else {
            Log.e(TAG, "Failed to bind to MediaPlaybackService");
            return null;
        }        
    }

    // Unbind
    public void unbindFromService(ServiceToken token) {
        if (token == null) {
            Log.e(TAG, "Trying to unbind with a null token");
            return;
        }
        ContextWrapper contextWrapper = token.wrapper;
        // Removing the entry first means a second unbind with the same token is reported as
        // unknown instead of unbinding twice.
        ServiceConnection contextConnection = connections.remove(contextWrapper);
        if (contextConnection == null) {
            Log.e(TAG, "Trying to unbind for unknown Context");
            return;
        }
        contextWrapper.unbindService(contextConnection);
        // The binder stays usable while any other binding remains.
        if (connections.isEmpty()) {
            mediaPlaybackBinder = null;
        }

    }

    public int getPlayerStatus() {
        return mediaPlaybackBinder != null ? mediaPlaybackBinder.getPlayerStatus() : 0;
    }

    public boolean isCurrentItem(GOAudioTrackItem item) {
        return mediaPlaybackBinder != null ? mediaPlaybackBinder.isCurrentItem(item) : false;
    }

    public GOAudioTrackItem getCurrentTrack() {
        return mediaPlaybackBinder != null ? mediaPlaybackBinder.getCurrentTrackItem() : null;
    }

    public void playItem(GOAudioTrackItem item, Bundle bundle) {
        playItem(item, bundle, false);
    }

    /**
     * A non-internal request records the bundle as background arguments and an internal one clears
     * them; this happens even when no binder is connected, so the stored arguments can exist
     * without playback.
     */
    public void playItem(final GOAudioTrackItem trackItem, final Bundle bundle, boolean internal) {
        if (!internal) {
            setBackgroundArgs(bundle);
        } else {
            clear();
        }

        if (mediaPlaybackBinder != null) {
            mediaPlaybackBinder.playItem(trackItem, internal);
        }
    }

    public void playItems(ArrayList<GOAudioTrackItem> items, int position, Bundle bundle) {
        playItems(items, position, bundle, false);
    }

    public void playItems(ArrayList<GOAudioTrackItem> items, int position, Bundle bundle, boolean internal) {
        if (!internal) {
            setBackgroundArgs(bundle);
        } else {
            clear();
        }
        if (mediaPlaybackBinder != null) {
            mediaPlaybackBinder.playItems(items, position, internal);
        }
    }

    public void stop() {
        if (mediaPlaybackBinder != null) {
            mediaPlaybackBinder.stop();
        }
    }

    /**
     * Clears stored arguments and stops playback, then refreshes the options menu and hides the
     * player popup on the main activity.
     */
    public void release(Activity activity) {
        clear();
        stop();

        if (activity != null) {
            activity.invalidateOptionsMenu();
            if (activity instanceof GOMainMobileActivity) {
                ((GOMainMobileActivity) activity).hidePlayerPopup();
            }
        }
    }

    public void togglePlayStop() {
        if (mediaPlaybackBinder != null) {
            mediaPlaybackBinder.togglePlayStop();
        }
    }

    public void pause() {
        if (mediaPlaybackBinder != null) {
            mediaPlaybackBinder.pause();
        }
    }

    public void resume() {
        if (mediaPlaybackBinder != null) {
            mediaPlaybackBinder.resume();
        }
    }

    public boolean playNext() {
        return mediaPlaybackBinder != null && mediaPlaybackBinder.playNext();
    }

    public boolean playPrevious() {
        return mediaPlaybackBinder != null && mediaPlaybackBinder.playPrevious();
    }

    public int getPosition() {
        return mediaPlaybackBinder != null ? mediaPlaybackBinder.getPosition() : 0;
    }

    public boolean isHandlingPause() {
        return mediaPlaybackBinder != null && mediaPlaybackBinder.isHandlingPause();
    }
}
