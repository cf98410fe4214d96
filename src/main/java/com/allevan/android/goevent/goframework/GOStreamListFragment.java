package com.allevan.android.goevent.goframework;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;

/**
 * Reloads its cursor loader after every sync result and reports that result through toasts. Toasts
 * are held back while the fragment is inactive or paused.
 */
public abstract class GOStreamListFragment extends GOSyncingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String BUNDLE_EXTRA_NB_NEW_ITEMS = "com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS";

    /**
     * Maps to StatefulView states. This is used only when the loader returns no rows.
     */
    private enum LoadState {
        NONE(StatefulView.STATE_NONE),
        LOADING(StatefulView.STATE_LOADING),
        ERROR(StatefulView.STATE_ERROR);

        private int stateCode;

        LoadState(int stateCode) {
            this.stateCode = stateCode;
        }

        private int getStateCode() {
            return stateCode;
        }
    }

    private boolean loaderFinished = false;
    private LoadState loadState = LoadState.NONE;
    /**
     * Pending toast: 0 means none, 1 means success with pendingNewItems, and -1 means error. It is
     * flushed by onResume or onFragmentActive.
     */
    private int pendingToast = 0;
    private int pendingNewItems = 0;
    /**
     * The offset added to the first visible row after a reload. It stays in effect until setCount
     * changes it.
     */
    private int selectionOffset = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Cleared before the superclass call, so a sync started from there can still restart the
        // loader in onShowLoading.
        this.loaderFinished = false;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isActive()) {
            // Reset after showing, so each pending toast appears only once.
            if (pendingToast == 1) {
                showSuccessToast(pendingNewItems);
                pendingToast = 0;
            } else if (pendingToast == -1) {
                showErrorToast();
                pendingToast = 0;
            }
        }
    }

    private void showSuccessToast(int nbNewItems) {
        String toastContent;
        toastContent = getSuccessText(nbNewItems);

        GCToastUtils.showShortToast(getContext(), toastContent, "DEFAULT_BACKGROUND");
    }

    // Shows the error toast
    private void showErrorToast() {
        GCToastUtils.showShortToast(getContext(), getErrorText(), "ERROR_DEFAULT");
    }

    /**
     * Return the adapter to be set in the list view.
     *
     * @return The adapter.
     */
    protected abstract CursorAdapter getAdapter();

    /**
     * Override this to return the {@link StatefulView} that displays empty or error state.
     *
     * @return The StatefulView to display empty or error state in this fragment.
     */
    protected abstract StatefulView getStatefulView();

    /**
     * Override this to return the {@link ListView} to display in this fragment.
     *
     * @return The {@link ListView} to display in this fragment.
     */
    protected abstract ListView getListView();

    /**
     * Override this to return the unique id of this fragment's loader.
     *
     * @return The unique id of this fragment's loader.
     */
    protected abstract int getLoaderId();

    /**
     * Override this method to return the text to show to the user when the synchronization has been completed.
     *
     * @return The text to show the user when the synchronization has been completed.
     */
    protected abstract String getSuccessText(int newItemCount);

    /**
     * Override this method to return the text that should display when the synchronization encounter an error.
     *
     * @return The text to show the user when the synchronization has failed.
     */
    protected abstract String getErrorText();

    @Override
    protected boolean isFragmentRetained() {
        return true;
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();
        // onFragmentActive can arrive while paused. In that case onResume shows the toast later.
        if (isActive() && !mPaused) {
            if (pendingToast == 1) {
                showSuccessToast(pendingNewItems);
                pendingToast = 0;
            } else if (pendingToast == -1) {
                showErrorToast();
                pendingToast = 0;
            }
        }
    }


    @Override
    protected void onShowLoading(boolean isAutoSync, Bundle bundle) {
        super.onShowLoading(isAutoSync, bundle);
        // The loading state is shown only for an automatic sync before the first loader result.
        // After that, the current list stays visible.
        if (loaderFinished == false && isAutoSync && getActivity() != null) {
            this.loadState = LoadState.LOADING;
            getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
        }
    }

    @Override
    protected void onShowData(boolean success, Bundle resultData) {
        super.onShowData(success, resultData);

        if (success && getActivity() != null) {
            this.loadState = LoadState.NONE;

            if (resultData.containsKey(BUNDLE_EXTRA_NB_NEW_ITEMS)) {
                int nbItems = resultData.getInt(BUNDLE_EXTRA_NB_NEW_ITEMS);

                // A new deferred success replaces the previously pending count, so only the latest
                // count is shown.
                if (!isActive() || mPaused) {
                    this.pendingNewItems = nbItems;
                    this.pendingToast = 1;
                } else {
                    showSuccessToast(nbItems);
                }

                Bundle taskBundle2 = new Bundle();
                taskBundle2.putInt(GOStreamListFragment.BUNDLE_EXTRA_NB_NEW_ITEMS, nbItems);
                // The new-item count goes into the loader args. A success result is expected to
                // carry a non-null bundle.
                getActivity().getLoaderManager().restartLoader(getLoaderId(), taskBundle2, this);
            } else {
                getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
            }
        }
    }

    /**
     * Show an error when the synchronization failed.
     */
    @Override
    protected void onShowError(boolean isAutoSync, Bundle resultData) {
        super.onShowError(isAutoSync, resultData);
        if (isAutoSync && getActivity() != null) {
            final boolean onActivityCreated = resultData.getBoolean("com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED");
            // A failure from the sync started at activity creation does not set the error state,
            // but the loader is still restarted.
            if (!onActivityCreated) {
                this.loadState = LoadState.ERROR;
            }

            getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loaderFinished = true;

        StatefulView statefulView = getStatefulView();
        ListView listView = getListView();

        if (statefulView != null && listView != null) {

            if (data == null || data.getCount() == 0) {
                // With no rows, a NONE state shows as empty. LOADING or ERROR shows as that state.
                statefulView.setState(LoadState.NONE.equals(loadState) ? StatefulView.STATE_EMPTY : loadState.getStateCode());
                listView.setVisibility(View.GONE);
            } else {
                // With rows present, an error is reported as a toast instead, and the state goes
                // back to NONE.
                if (LoadState.ERROR.equals(loadState)) {
                    if (!isActive() || mPaused == true) {
                        // Replaces any pending success toast.
                        this.pendingToast = -1;
                    } else {
                        showErrorToast();
                    }
                }

                this.loadState = LoadState.NONE;
                statefulView.setState(StatefulView.STATE_NONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        // The cursor is swapped even when the stateful view or list is missing.
        CursorAdapter adapter = getAdapter();
        if (adapter != null) {
            // Counted before the swap. On the first load the count is 0, so the position is left
            // alone. Otherwise, for example, first visible row 4 with offset 3 selects row 7.
            int oldCount = adapter.getCount();
            adapter.swapCursor(data);

            if (oldCount != 0 && listView != null) {
                // Shift the selection by the offset given through setCount()
                listView.setSelection(listView.getFirstVisiblePosition() + selectionOffset);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        getAdapter().swapCursor(null);
    }

    public void setCount(int selectionAfterCursor) {
        this.selectionOffset = selectionAfterCursor;
    }
}
