package net.pelvevik.androidcolocator.observer;

import android.os.Handler;

/**
 * Provides a minimal interface for controlling a scan.
 */
public interface ScanController extends Handler.Callback, Runnable {
    void reset();

    void start();

    void stop();

    void setActive(boolean active);

    /**
     * As a Runnable and a Handler.Callback, an implementation can be posted to this Handler or
     * serve as its message callback.
     */
    Handler getHandler();
}
