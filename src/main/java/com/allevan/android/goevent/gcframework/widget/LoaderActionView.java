/*
 * Holds a loader view inflated once and returns it from getActionView only while the loading flag
 * is set; otherwise it returns null.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixbetra.R;

public class LoaderActionView {

    private boolean loading = false;
    private View actionView;

    public LoaderActionView(Context context, boolean loading) {
        this.loading = loading;

        // Inflated with no parent, so the layout root's own layout attributes are not applied.
        actionView = LayoutInflater.from(context).inflate(R.layout.action_bar_loader, null, false);
    }

    public View getActionView() {
        return loading ? actionView : null;
    }

    /**
     * Only the flag changes. Callers must ask getActionView again to get the view or null.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
