package com.allevan.android.goevent.goframework.metrics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards view names from registered providers to GOMetricsManager.
 */
public class GOMetricsComponent
{

    /**
     * Tag for logging in this class.
     */
    private static final String logTag = GOMetricsComponent.class.getSimpleName();

    private Context context;
    /**
     * A List keeps duplicates, so a provider added twice is tracked twice, and remove drops only
     * one occurrence.
     */
    private List<GOMetricsNameProvider> metricsNameProviders;

    public GOMetricsComponent( final Context context )
    {
        this.context = context;
        metricsNameProviders = new ArrayList<>();
    }

    /**
     * Adds a metrics provider that will be tracked each time GOMetricsComponent#sendViewMetric() is called
     *
     * @param metricsNameProvider the provider to add
     */
    public void actAsMetricsNameProvider( GOMetricsNameProvider metricsNameProvider )
    {
        metricsNameProviders.add( metricsNameProvider );
    }

    /**
     * Removes a metrics provider from the ones tracked by the GOMetricsComponent#sendViewMetric().
     *
     * @param metricsNameProvider the provider to remove
     */
    public void removeMetricsProvider( GOMetricsNameProvider metricsNameProvider )
    {
        metricsNameProviders.remove( metricsNameProvider );
    }

    /**
     * Tracks a new view with all the metrics providers that have been added
     */
    public void sendViewMetric()
    {
        // Providers are tracked in the order they were added. Adding or removing a provider during
        // this loop throws ConcurrentModificationException.
        for ( GOMetricsNameProvider metricsNameProvider : metricsNameProviders )
        {
            trackView( metricsNameProvider.getMetricsViewName() );
        }
    }

    /**
     * Tracks a new view for the specified provider
     */
    public void sendViewMetric( @NonNull GOMetricsNameProvider metricsNameProvider )
    {
        trackView( metricsNameProvider.getMetricsViewName() );
    }

    private void trackView( String analyticsValue )
    {
        // A null or empty name, or "NO_ANALYTICS", opts that view out, and nothing is sent.
        if ( TextUtils.isEmpty( analyticsValue ) || "NO_ANALYTICS".equals( analyticsValue ) )
        {
            return;
        }

        GOMetricsManager
                .from( context )
                .sendView( analyticsValue );
    }

}
