/*
 * Wraps an input stream and totals what its reads return, so a caller can measure the bytes
 * consumed, as the zip download does for its progress.
 */
package com.allevan.android.goevent.gcframework.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class ByteCountingInputStream extends FilterInputStream {

    public int bytesRead = 0;

    public ByteCountingInputStream(InputStream is) {
        super(is);
    }

    public int read() throws IOException {
        int result = super.read();
        bytesRead++;

        return result;
    }

    public int read(byte[] data, int offset, int count)
            throws IOException {
        int result = super.read(data, offset, count);
        bytesRead += result;

        return result;
    }

    public int read(byte[] data) throws IOException {
        // Reads from the wrapped stream directly, because going through super would route through
        // the three-argument read above and count twice.
        int result = in.read(data);
        bytesRead += result;

        return result;
    }

    public int getBytesRead() {
        return bytesRead;
    }
}
