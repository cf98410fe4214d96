/*
 * Base for the app's fragments, tying each one to services looked up through the host activity and
 * to view metrics, and refreshing shared managers on resume and stop. onCreate builds the metrics
 * component that onStart and onFragmentActive later use. startFragment opens another fragment as a
 * modal activity or pushes it onto the main activity. replaceFragment swaps in a child fragment,
 * and inflate wraps segmented fragments' views.
 */
package com.allevan.android.goevent.goframework;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCFragment;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedView;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOPubManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsComponent;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOSegmentedMaker;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;
import com.ixbetra.R;

public abstract class GOFragment extends GCFragment implements GOFragmentWrapper, GOMetricsNameProvider {

    private static final String TAG = GOFragment.class.getSimpleName();
    public static final String ARGS_NO_TRANSITION_ANIMATION = "com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION";

    private GCSegmentedView segmentedView;

    /**
     * When true, onResume restores the menu bar's default centre view for fragments placed in the
     * main containers.
     */
    protected Boolean displayDefaultLogoInMenubar = true;
    protected GOMetricsComponent metricsComponent;

    @Override
    public Object getGoeventService(String serviceName) {
        // The host must implement GOBaseActivity, or the cast throws ClassCastException; with no
        // attached activity, the call on null throws NullPointerException.
        return ((GOBaseActivity) getActivity()).getGoeventService(serviceName);
    }

    protected View inflate(LayoutInflater inflater, int resId, ViewGroup container) {
        View view = inflater.inflate(resId, container, false);
        // For segmented fragments, a segmented view is built from the same arguments and injected
        // into the inflated view. It is kept so that selectSegementIfSegmented can act on it
        // later.
        if (GOSegmentedMaker.isSegmentedFragment(getArguments())) {
            segmentedView = GOSegmentedMaker.createSegmentedView(getActivity(), getArguments());
            segmentedView.inject(view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metricsComponent = new GOMetricsComponent(getContext());
        metricsComponent.actAsMetricsNameProvider(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GOUpdateManager updateManager = (GOUpdateManager) getGoeventService("update");
        if (updateManager != null)
            updateManager.update();
        GOMapManager mapManager = (GOMapManager) getGoeventService("map");
        if (mapManager != null)
            mapManager.update();
        if (GOAppInfo.hasPermissionToLocation(getActivity())) {
            GOLocationManager locationManager = (GOLocationManager) getGoeventService("location");
            if (locationManager != null)
                locationManager.updateUserMetricPosition();
        }

        GOAccountManager accountManager = (GOAccountManager) getGoeventService("account");
        if (accountManager != null && getActivity()!= null)
            accountManager.update(false);

        // The view must already have a parent here; otherwise getParent() is null and reading its
        // id throws.
        int parentId = ((ViewGroup) getView().getParent()).getId();
        // Only fragments in the content_frame or fragment containers reset the centre view, so
        // fragments in other containers leave the menu bar untouched.
        if (displayDefaultLogoInMenubar && (parentId == R.id.content_frame || parentId == R.id.fragment) && getMenuBar() != null) {
            getMenuBar().resetCenterView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an active fragment sends its metric on start; an inactive one sends it later
        // through onFragmentActive.
        if(isActive()) {
            metricsComponent.sendViewMetric();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty("") && getActivity()!= null) {
            GOPubManager.from(getActivity()).checkUpdate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GOAccountManager accountManager = (GOAccountManager) getGoeventService("account");
        if (accountManager != null)
            accountManager.update();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses return false from onFastBackgroundDrawingRequested to skip GOBackground.
        if (onFastBackgroundDrawingRequested())
            GOBackground.setBackground(this);
    }
    
    @Override
    public void onFragmentActive() {
        super.onFragmentActive();
        if(getActivity() != null) {
            metricsComponent.sendViewMetric();
        }
    }

    protected void startFragment(GOFragment fragment, Class<? extends GOFragment> clazz) {
        startFragment(fragment, clazz, null);
    }
    
    protected void startFragment(GOFragment fragment, Class<? extends GOFragment> clazz, Bundle args) {
        if (isFragmentInModal()) {
            // In a modal, the target class opens as a new modal activity and the fragment argument
            // goes unused; otherwise the host is cast to GOMainMobileActivity, so it must be one.
            startActivity(FeatureHelper.createModalFragmentActivity(getActivity(), clazz, args));
        } else {
            ((GOMainMobileActivity) getActivity()).pushFragment(fragment, clazz, args);
        }
    }
    
    public boolean onFastBackgroundDrawingRequested() {
        return true;
    }
    
    /**
     * Called when fragment should refresh the content after OTA update
     */
    public void refreshAtferOTA() {
        // Nothing here by default
    }

    protected MenuBar getMenuBar() {
        return getActivity() instanceof MenuBarOwner ?
                ((MenuBarOwner) getActivity()).getMenuBar() :
                null;
    }

    public GOFragment replaceFragment(Class<? extends GOFragment> claz, Bundle args, int container) {
        try {
            // Reflection needs a public no-argument constructor; any failure here or in the
            // transaction is swallowed and returned as null.
            GOFragment fragment = claz.getConstructor().newInstance();
            fragment.setHasOptionsMenu(false);
            fragment.setArguments(args);
            // This runs before the new fragment is attached, so its getActivity() is null and its
            // onFragmentActive skips the view metric.
            fragment.onFragmentActive();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(container, fragment);
            // commit() schedules the replacement asynchronously, so the returned fragment is not
            // yet in the container when this method returns.
            transaction.commit();
            return fragment;
        } catch (Exception ignore){
            return null;
        }
    }

    public void selectSegementIfSegmented(int tagResId) {
        // Does nothing for fragments not inflated through inflate() with segmented arguments.
        if (segmentedView != null) {
            segmentedView.selectSegment(tagResId);
        }
    }

}
