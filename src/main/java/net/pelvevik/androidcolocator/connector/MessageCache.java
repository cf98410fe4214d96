package net.pelvevik.androidcolocator.connector;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Bounded queue of handler messages held while the connector is offline. They are released in
 * batches once it is connected again.
 */
public final class MessageCache {

    final Context context;
    Intent cacheIntent = new Intent("net.pelvevik.androidcolocator.ServerConnector.connect");
    long batchSize = 10;

    // Thread safe cache using a linked blocking queue.  From javadoc: "Linked blocking queues
    // typically have higher throughput than array based queues but less predictable performance"
    // This queue is limited to 1000 items.
    BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>(1000);

    public MessageCache(Context context) {
        this.context = context;
    }

    // It is the responsibility of the calling method to notice that messages are returned and send
    // them to the server without re-caching them.
    public final List<Message> drainCache() {
        // Returns at most batchSize messages per call. For example, with 25 queued and batchSize
        // 10, three calls return 10, 10 and 5.
        List<Message> messages = new ArrayList<Message>();
        if (!queue.isEmpty()) {
            long max = queue.size() >= batchSize ? batchSize : queue.size();
            Message msg;
            for (int i = 0; i < max; i++) {
                // poll returns null if the queue emptied after size() was read, so nulls are
                // skipped rather than added.
                if( (msg = queue.poll()) != null )
                    messages.add(msg);
            }
            if (CoLocator.debugging && !messages.isEmpty()) {
            }
        }
        if (CoLocator.debugging) {
            // Reports the count still queued after this batch, not the count returned.
            cacheIntent.putExtra("messagesCached", queue.size());
            context.sendBroadcast(cacheIntent);
        }
        return messages;
    }
}
