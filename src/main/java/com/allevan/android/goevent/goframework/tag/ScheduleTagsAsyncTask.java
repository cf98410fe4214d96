/*
 * Loads a formatter's tag list off the main thread and hands it back on the main thread.
 * doInBackground asks the formatter for its type and request and queries the tag manager;
 * onPostExecute passes the result, possibly null, to the listener.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScheduleTagsAsyncTask extends AsyncTask<Void, Void, ArrayList<GOTagManager.Tag>> {

    private final GOTagManager tagManager;
    private final TagLoaderListener listener;
    private final WeakReference<Context> contextReference;
    private final AbstractScheduleTagFormatter formatter;

    public ScheduleTagsAsyncTask(final Context context, AbstractScheduleTagFormatter formatter, final TagLoaderListener listener) {
        this.tagManager = GOTagManager.from(context);
        this.listener = listener;
        // Held weakly so the task does not keep the context alive; if it has been collected, no
        // query runs.
        contextReference = new WeakReference<>(context);
        this.formatter = formatter;
    }

    @Override
    protected ArrayList<GOTagManager.Tag> doInBackground(Void... params) {
        Context context = contextReference.get();
        ArrayList<GOTagManager.Tag> tags = null;

        if (context != null) {
            tags = tagManager.getTagsList(context, formatter.getType(), formatter.getTagListRequest());

            // As in MapTagFormatter, a null first entry is added only to a non-empty list.
            if (tags != null && tags.size() > 0) {
                tags.add(0, null);
            }
        }

        return tags;
    }

    @Override
    protected void onPostExecute(ArrayList<GOTagManager.Tag> tags) {
        super.onPostExecute(tags);

        // Called even when the context was gone or the query returned nothing, with null.
        listener.onTagsLoaded(tags);
    }

    /**
     * Callback notified when the tags are loaded
     */
    public interface TagLoaderListener {
        /**
         * This method should be called when the list is loaded
         * @param tags The list of tags
         */
        void onTagsLoaded(ArrayList<GOTagManager.Tag> tags);
    }
}
