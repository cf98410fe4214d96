/*
 * A placeholder fragment that fills its area with an empty state (a coming-soon title and an
 * image) over the general background colour, building its views in code instead of inflating a
 * layout. Its analytics view name comes from the arguments when one is given.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

public class GOEmptyFragment extends GOFragment {

    public static final String ARGS_METRIC_VIEW = "com.allevan.android.goevent.extra.METRIC_VIEW";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setBackgroundColor(GOColorManager.from(getActivity()).getColor("application_general_background"));
        
        StatefulView emptyView = new StatefulView(getActivity());
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setEmptyTitle(GOTextManager.from(emptyView.getContext()).getString(GOTextManager.StringKey.empty_coming_soon));
        emptyView.setImageResources("design_general_empty");
        // The view is fixed in the empty state, and nothing in this fragment switches it to
        // another state.
        emptyView.setState(StatefulView.STATE_EMPTY);
        
        frame.addView(emptyView);
        return frame;
    }

    @Override
    public String getMetricsViewName() {
        // Falls back to NO_ANALYTICS when there are no arguments or the key is absent; if the key
        // is present with a null value, the result is null.
        return getArguments() != null && getArguments().containsKey(ARGS_METRIC_VIEW) ? getArguments().getString(ARGS_METRIC_VIEW) : "NO_ANALYTICS";
    }

}
