/*
 * Streams a file as an OkHttp request body while reporting how many bytes have been sent so far.
 * writeTo copies the file into the sink in reads of up to 2048 bytes, flushing after each and
 * passing the running total to the ProgressListener, so the listener sees a growing count. The
 * length and media type come from the file and the given MIME string.
 */
package com.allevan.android.goevent.gcframework.util;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final ProgressListener listener;
    private final String contentType;

    public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);

            long totalRead = 0;

            // read returns -1 at end of file; flushing before notifying makes each reported total
            // cover bytes already pushed out of the sink's buffer.
            for (long read; (read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1; ) {
                totalRead += read;
                sink.flush();
                this.listener.transferred(totalRead);
            }
        } finally {
            // Closes the source even when a read, flush or the listener throws.
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void transferred(long bytesRead);
    }
}
