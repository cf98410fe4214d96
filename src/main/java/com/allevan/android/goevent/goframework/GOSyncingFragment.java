package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.gcframework.widget.LoaderActionView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

/**
 * Base for fragments whose content comes from a GCSyncService run. mSyncState holds three bits: 2
 * is loading, 4 is error and 8 is done. Every change to them is reported through onShowLoading,
 * onShowError and onShowData.
 */
public abstract class GOSyncingFragment extends GOFragment implements GCDetachableResultReceiver.Receiver {
    private static final String TAG2 = GOSyncingFragment.class.getSimpleName();

    /**
     * Fragments may be retained (see isFragmentRetained()), so they can stay
     * attached to destroyed activities. This flag allows a fragment to execute
     * the same behaviour as if its activity has just been initialized.
     */
    public static final String ON_ACTIVITY_CREATED = "com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED";
    public static final String ARGS_NO_ANALYTICS = "com.allevan.android.goevent.goframework.args.NO_ANALYTICS";

    protected boolean isSynchronising = false;

    protected boolean mPaused = false;

    private LoaderActionView loaderActionView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Current state of the fragment
     */
    private State state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
        Synchronization is started through GCSyncService Intents; the results are
        received using GCDetachableResultReceiver in the fragment
        and passed to onResultReceived.
         */
        setRetainInstance(this.isFragmentRetained());

        // A fresh state brings a new receiver. Pointing it at this fragment routes every service
        // result to onResultReceived.
        this.state = createState();
        this.state.mReceiver.setReceiver(this);

        // Start synchronization if the local content is too old
        if (isOutdated()) {
            Intent syncingIntent = getSyncingIntent();

            if (syncingIntent != null) {
                // The service reports back through the receiver carried under this extra.
                // isSynchronising stays true until an error or done result arrives.
                syncingIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", state.mReceiver);

                this.isSynchronising = true;
                getActivity().startService(syncingIntent);
            }
        }
    }

    @Override
    protected View inflate(LayoutInflater inflater, int resource, ViewGroup root) {
        View view = super.inflate(inflater, resource, root);

        final View swipeView = view.findViewById(R.id.swipe_to_refresh);
        if(swipeView != null && swipeView instanceof SwipeRefreshLayout) {
            swipeRefreshLayout = (SwipeRefreshLayout)swipeView;
            swipeRefreshLayout.setBackgroundColor(GOColorManager.from(view.getContext()).getColor("application_general_background"));
            swipeRefreshLayout.setColorSchemeColors(GOColorManager.from(view.getContext()).getColor("text"), GOColorManager.from(view.getContext()).getColor("list_cell_pressed"));

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped by onShowError or onShowData once the new sync ends.
                    swipeRefreshLayout.setRefreshing(true);
                    GOSyncingFragment.this.reloadData();
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A retained fragment outlives its view. Dropping the reference keeps the old layout from
        // being touched, and the callbacks check for null.
        swipeRefreshLayout = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mPaused = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This force re-initialization
        final Bundle dummyActivityData = new Bundle();
        dummyActivityData.putBoolean(ON_ACTIVITY_CREATED, true);
        // This replays the current bits to all three callbacks, each with true or false, so a
        // retained fragment rebuilds its UI for a new activity.
        dispatchState(dummyActivityData);
    }

    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        updateStateFromResult(resultCode, resultData);
    }

    /**
     * Dispatch the current LoadingState to the callbacks
     *
     * @param resultData
     */
    private void dispatchState(Bundle resultData) {
        // A state from createState has all bits clear, so dispatching it hides all three parts.
        int syncState = this.state.mSyncState;

        // Bits: 2 = loading, 4 = error, 8 = done
        onShowLoading((syncState & 2) != 0, resultData);
        onShowError((syncState & 4) != 0, resultData);

        onShowData((syncState & 8) != 0, resultData);
    }

    /**
     * Dispatch changes in the LoadingState to the callbacks
     * Each method call will be preceded by a onShow(State, false)
     *
     * @param resultCode
     * @param resultData
     */
    private void updateStateFromResult(int resultCode, Bundle resultData) {
        // This works on a copy that is stored only at the end, so getState() inside a callback
        // still shows the old bits. Example: bits 2 with FINISHED gives 10. The loading block then
        // hides loading and clears it to 8, and onShowData(true) runs last.
        int currentSyncState = this.state.mSyncState;

        boolean dataStarted = false;
        boolean loadingStarted = false;
        boolean errorStarted = false;

        // Show data if needed, hide loading and error (result code 0xCAFE)
        boolean showData = false;
        if (resultCode == GCSyncService.STATUS_FINISHED) {
            showData = (currentSyncState & 8) == 0;
            currentSyncState |= 8;
        } else if ((currentSyncState & 8) != 0) {
            // Hide calls run during these three checks and every show call is deferred below. So
            // all hides for this result come before any show.
            onShowData(false, resultData);
            currentSyncState &= ~8;
        }

        // Show loading if needed, hide done and error (result code 0xBEEF)
        boolean showLoading = false;
        if (resultCode == GCSyncService.STATUS_RUNNING) {
            showLoading = (currentSyncState & 2) == 0;
            currentSyncState |= 2;
        } else if ((currentSyncState & 2) != 0) {
            onShowLoading(false, resultData);
            currentSyncState &= ~2;
        }

        // Show error if needed, hide done and loading (result code 0xDEAD)
        boolean showError = false;
        if (resultCode == GCSyncService.STATUS_ERROR) {
            showError = (currentSyncState & 4) == 0;
            currentSyncState |= 4;
        } else if ((currentSyncState & 4) != 0) {
            onShowError(false, resultData);
            currentSyncState &= ~4;
        }

        // We process new stuff now for consistency

        // If not going to show anything, show a loading screen first
        if (!showLoading && !showError && !showData) {
            loadingStarted = true;
        }

        // If the user wants to show loading, show it
        if (showLoading) {
            loadingStarted = true;
        }

        // If the user wants to show error, show it
        if (showError) {
            errorStarted = true;
        }

        // If the user wants to show data, show it
        if (showData) {
            dataStarted = true;
        }

        if (loadingStarted) {
            onShowLoading(true, resultData);
        }
        if (errorStarted) {
            // Only error or done ends a sync. A running result leaves isSynchronising as it is.
            this.isSynchronising = false;
            onShowError(true, resultData);
        }
        if (dataStarted) {
            this.isSynchronising = false;
            onShowData(true, resultData);
        }

        state.mSyncState = currentSyncState;
    }

    /**
     * @return true if the fragment instance should be retained
     */
    protected abstract boolean isFragmentRetained();

    /**
     * @return a new state object
     */
    protected State createState() {
        return new State();
    }

    /**
     * @return the state of the fragment
     */
    protected State getState() {
        return this.state;
    }

    /*
    LoadingState callbacks
     */

    protected void onShowLoading(boolean show, Bundle resultData) {
        this.setLoadingState(show);
    }

    protected void onShowError(boolean show, Bundle resultData) {
        if(show && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void onShowData(boolean show, Bundle resultData) {
        if(show && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /*
    Synchronization facilities
     */
    /**
     * Reload the data i.e. synchronize with the server
     * Resets the state and launches a new sync
     */
    public void reloadData() {
        Intent syncingIntent = this.getSyncingIntent();

        if (syncingIntent != null) {
            // Reset loading state
            this.state = this.createState();
            this.state.mReceiver.setReceiver(this);
            // The new state has all bits clear, so this hides loading, error and data before the
            // sync restarts.
            this.dispatchState(Bundle.EMPTY);

            // Restart synchronisation
            syncingIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", this.state.mReceiver);
            getActivity().startService(syncingIntent);
        } else {
            Log.i(TAG2, "reloadData in a context with no SyncingService called");
        }
    }

    /**
     * Only use before a rebinding, it will probably screw up the sync !
     */
    protected void resetState() {
        // Unlike onCreate and reloadData, this does not call setReceiver(this) on the new
        // receiver.
        this.state = this.createState();
    }

    protected abstract Intent getSyncingIntent();

    protected abstract boolean isOutdated();

    /*
    Loading UI
     */
    private LoaderActionView getLoaderActionView() {
        if (this.loaderActionView == null) {
            // The view is built once, on first use. Its initial loading flag comes from bit 2 at
            // that moment, and later changes go through setLoading. The first call needs an
            // attached activity.
            int syncState = this.state.mSyncState;

            this.loaderActionView = new LoaderActionView(getActivity(),
                    (syncState & 2) != 0
            );
        }
        return this.loaderActionView;
    }

    /**
     * Sets the loading state when synchronizing data
     *
     * @param loading true if the application is synchronising, otherwise false
     */
    private void setLoadingState(boolean loading) {
        this.getLoaderActionView().setLoading(loading);
        // The options menu is rebuilt only while the fragment is active and attached.
        if (this.isActive() && this.getActivity() != null) {
            this.getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Contains the state of the fragment
     */
    protected static class State {
        /**
         * new Handler() binds to the creating thread's looper. State is created in onCreate and
         * reloadData, so results are delivered on that thread.
         */
        public GCDetachableResultReceiver mReceiver = new GCDetachableResultReceiver(new Handler());
        public int mSyncState;

        protected State() {
            // All three status bits start clear, so a fresh state shows nothing as loading, failed
            // or done.
            this.mSyncState &= ~2;
            this.mSyncState &= ~4;
            this.mSyncState &= ~8;
        }
    }
}
