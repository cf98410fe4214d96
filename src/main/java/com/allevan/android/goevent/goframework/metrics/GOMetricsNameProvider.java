package com.allevan.android.goevent.goframework.metrics;

/**
 * Interface implemented by objects that can provide a metrics view name
 */
public interface GOMetricsNameProvider
{

    /**
     * Gets the name of the view to be tracked for analytics purpose.
     *
     * @return the name to be used for analytics
     */
    String getMetricsViewName();

}
