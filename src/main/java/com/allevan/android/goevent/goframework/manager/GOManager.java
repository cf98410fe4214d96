/*
 * Common contract through which callers ask a manager to reset its state; implementations may
 * ignore it.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

public interface GOManager {

    void flush (Context context);

}
