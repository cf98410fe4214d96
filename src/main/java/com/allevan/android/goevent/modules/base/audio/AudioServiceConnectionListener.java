/*
 * Callback for the outcome of a streaming service connection: result data on success, or an error.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.os.Bundle;

public interface AudioServiceConnectionListener {
    public void onComplete(final Bundle data);

    public void onError();
}
