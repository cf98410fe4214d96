/*
 * Downloads a zip archive from one URL on a background thread and extracts it into a temporary
 * folder; on success it moves the extracted tree into the final folder. Registered listeners hear
 * on the UI thread before the start, on progress (a percentage, or -1 when the length is unknown),
 * and with the boolean result. The temporary folder is cleared before extraction and again after
 * completion or cancellation. Listeners must be added before execute to receive onPreExecute.
 */
package com.allevan.android.goevent.gcframework.util;

import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GCZipDownloadTask extends AsyncTask<URL, Integer, Boolean> {

    private static final String tag = GCZipDownloadTask.class.getSimpleName();
    private File filesRoot;
    private File tempFilesRoot;
    /**
     * LinkedHashSet notifies listeners in the order they were registered and ignores a listener
     * added twice.
     */
    private Set<ZipDownloadTaskListener> listeners = new LinkedHashSet<ZipDownloadTaskListener>();

    public GCZipDownloadTask(File filesRoot, File tempFilesRoot) {
        this.filesRoot = filesRoot;
        this.tempFilesRoot = tempFilesRoot;
    }

    public void addListener(ZipDownloadTaskListener l) {
        listeners.add(l);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        for (ZipDownloadTaskListener l : listeners) {
            l.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(URL... params) {
        // Exactly one URL is accepted; none or several fail the task at once.
        if (params.length != 1)
            return false;

        try {
            // Clears leftovers from an earlier run, so the move below carries only this archive.
            GOFileUtils.deleteHierarchy(tempFilesRoot);
        } catch (Exception e) {
            return false;
        }

        boolean error = false;
        OutputStream fos = null;
        ZipInputStream zis = null;
        byte[] buffer = new byte[1024];

        try {
            URLConnection connection = params[0].openConnection();
            connection.connect();

            //get the size of the content to download
            int lenghtOfFile = connection.getContentLength();

            // The server gave no length: listeners get -1 once, and no percentages follow.
            if (lenghtOfFile == -1) {
                this.publishProgress(-1);
            }

            // openStream opens a second connection for the body; the first one serves only to read
            // the length. The counter sits under the ZipInputStream, so it counts compressed
            // bytes, matching Content-Length.
            ByteCountingInputStream is = new ByteCountingInputStream(
                    params[0].openStream());
            zis = new ZipInputStream(is);

            ZipEntry ze = zis.getNextEntry();
            // Timestamp of the last published update, used to throttle progress.
            long start = System.currentTimeMillis();

            while (ze != null && !isCancelled()) {
                String fileName = ze.getName();

                // Skip hidden entries and entries starting with "__"
                if (!fileName.startsWith("__") && !fileName.startsWith(".")) {
                    File newFile = new File(tempFilesRoot, fileName);
                    // Rejects entries whose resolved path leaves the temporary folder, such as
                    // names containing ../, and the exception fails the whole extraction.
                    if (!isInsideFolder(tempFilesRoot, newFile)) {
                        throw new IOException("Zip entry outside of target folder: " + fileName);
                    }
                    if (ze.isDirectory()) {
                        if (newFile.exists()) {
                            GOFileUtils.deleteHierarchy(newFile);
                        } else {
                            newFile.mkdir();
                        }
                    } else {
                        // A file entry may come before any entry for its directory, so parent
                        // folders are created on demand.
                        File parentFile = newFile.getParentFile();
                        if (parentFile != null) {
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                        }
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        fos = new BufferedOutputStream(new FileOutputStream(newFile), 65536);

                        int len;

                        // Cancellation stops mid-entry and leaves a partial file, which the cancel
                        // path deletes along with the temporary folder.
                        while ((len = zis.read(buffer)) >= 0 && !isCancelled()) {
                            long total = is.getBytesRead();

                            fos.write(buffer, 0, len);

                            if (lenghtOfFile > -1) {
                                // total is a long, so total * 100 cannot overflow; 512000 of
                                // 2048000 bytes read gives 25.
                                int progress = (int) (total * 100 / lenghtOfFile);
                                long now = System.currentTimeMillis();
                                // Updates within a second of the last published one are dropped.
                                if (now - start > 1000) {
                                    publishProgress(progress);
                                    start = now;
                                }
                            }
                        }
                        fos.close();
                        // Nulling fos keeps the finally block from closing it a second time.
                        fos = null;
                    }
                }
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
        } catch (Exception e) {
            // Any failure, including the path check above, turns into a false result.
            error = true;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // nothing to do about this...
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    // nothing to do about this...
                }
            }
        }

        if (error || isCancelled()) {
            return false;
        } else {
            try {
                // Only a finished, uncancelled extraction reaches the final folder, and the result
                // of moveFiles becomes the task result.
                return GOFileUtils.moveFiles(tempFilesRoot, filesRoot);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links. The trailing separator stops a sibling such
     * as /tmp/data2 from matching /tmp/data.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(prefix);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        try {
            GOFileUtils.deleteHierarchy(tempFilesRoot, true);
        } catch (Exception e) {
        }

        for (ZipDownloadTaskListener l : listeners) {
            l.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        try {
            GOFileUtils.deleteHierarchy(tempFilesRoot, true);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        for (ZipDownloadTaskListener l : listeners) {
            // Only the first value is forwarded, because doInBackground always publishes a single
            // value.
            l.onProgressUpdate(values[0]);
        }
    }

    public interface ZipDownloadTaskListener {

        public void onPreExecute();

        public void onPostExecute(Boolean result);

        public void onProgressUpdate(Integer progress);
    }
}
