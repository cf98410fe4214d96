/*
 * Common contract for fragment-like objects: context, back and search handling, activation
 * callbacks, and service lookup by name.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;

public interface GOFragmentWrapper {
    Context getContext();
    boolean onBackPressed();
    boolean onSearchRequested();
    void onFragmentActive();
    void onFragmentInactive();
    Object getGoeventService(String serviceName);
}
