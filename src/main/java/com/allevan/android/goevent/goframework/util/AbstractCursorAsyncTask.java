/*
 * Turns a cursor into a list on a background thread and hands the list to a listener on the main
 * thread, using AsyncTask. Subclasses supply the conversion in doPrepareItems. The context and
 * listener are held only weakly, so a pending task does not keep them alive. clearListener drops
 * the listener, so a finished task then reports to nobody.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AbstractCursorAsyncTask extends AsyncTask<Cursor, Void, List> {

	@SuppressWarnings("unused")
	private static final String className = AbstractCursorAsyncTask.class.getSimpleName();

	/**
	 * Weak, so the caller must keep its own strong reference to the listener or the result may
	 * never be delivered.
	 */
	private WeakReference<OnCompleteListener> listenerRef;
	private WeakReference<Context> contextRef;

	public AbstractCursorAsyncTask(Context context, OnCompleteListener listener) {
		super();
		this.listenerRef = new WeakReference<OnCompleteListener>(listener);
		this.contextRef = new WeakReference<Context>(context);
	}

	public void clearListener() {
		listenerRef = null;
	}

	@Override
	protected List doInBackground(Cursor... params) {
		// Only the first cursor is used. A collected context or an empty argument list skips
		// doPrepareItems and yields null.
		Context context = contextRef == null ? null : contextRef.get();
		List result = context != null && params.length > 0 ?
				doPrepareItems(context, params[0]) :
				null;
		return result;
	}

	@Override
	protected void onPostExecute(List result) {
		// Runs on the main thread. A cleared or collected listener means the result is silently
		// discarded, and listeners must accept a null result.
		OnCompleteListener listener = listenerRef == null ? null : listenerRef.get();
		if( listener != null ) {
			listener.onComplete(result);
		}
	}

	protected abstract List doPrepareItems(Context context, Cursor cursor);

	public static interface OnCompleteListener {
		void onComplete(List result);
	}

}
