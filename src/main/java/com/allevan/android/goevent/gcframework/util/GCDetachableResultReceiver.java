package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * A special {@link ResultReceiver} implementation that can be detached and possibly re-attached to a new receiver.
 * <p>Other application components send results to this {@link ResultReceiver}, where they are pushed
 * into the message queue and then sent to underlying receiver.</p>
 */
public class GCDetachableResultReceiver extends ResultReceiver {
	private static final String TAG = GCDetachableResultReceiver.class.getSimpleName();

    /**
     * Null between clearReceiver and setReceiver; any result that arrives then is dropped.
     */
    private Receiver receiver;
    
    /**
     * Create a new {@link ResultReceiver} to receive results. Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     * 
     * @param handler A handler retrieved from new Handler().
     */
	public GCDetachableResultReceiver(Handler handler) {
		// With a null handler, onReceiveResult runs on whatever thread sends the result.
		super(handler);
	}
	
	/**
	 * Allows to detach the {@link Receiver} associated to the current {@link GCDetachableResultReceiver}.
	 * Object that implements a receiver should call this method when they die.
	 */
    public void clearReceiver() {
        receiver = null;
    }

    /**
     * Allows to attach a {@link Receiver} to the current {@link GCDetachableResultReceiver}.
     * Object that implements a receiver should call this method after they are rebuilt.
     * @param receiver The new receiver that handles results sent to this {@link GCDetachableResultReceiver}.
     */
    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
        // There is no queue. A result sent while detached is logged and lost, and it is not
        // replayed after setReceiver.
        if (receiver != null) {
            this.receiver.onResultReceived(resultCode, resultData);
        } else {
            Log.w(TAG, "Dropping result on floor for code " + resultCode + ": " + resultData);
        }
	}
	
    /**
     * Interface representing a class that is able to define the behavior for when a result
     * is sent to a {@link GCDetachableResultReceiver}.
     */
    public interface Receiver {
        public void onResultReceived(int resultCode, Bundle resultData);
    }

}
