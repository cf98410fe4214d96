package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.GCIntent;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import greendroid.image.ImageCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Checks and update if necessary the concerts images.
 */
public class GOImagesUpdaterTask extends GOVersionUpdaterChecker {
  private static Pattern imageFilePattern = Pattern.compile("([^@]*)(@2x)?\\.(jpg|jpeg|png|gif)");

  public GOImagesUpdaterTask(Context context, String checkUrl, String fetchUrl, String key) {
    super(context, checkUrl, fetchUrl, key);
  }

  /**
   * Fetch the new data into the temp images directory.
   */
  @Override
  protected int fetch() throws Exception {
    // Get the temp images path for this app.
    String temp = GOFileUtils.getTempImagesPath(mContext);

    // Remove anything present in the temp directory.
    GOFileUtils.deleteHierarchy(new File(temp));

    // Temp buffer used to store zip streams.
    byte[] buffer = new byte[1024];

    // For each version, download the updates and write them to the temp
    // directory.
    for (int i = getLocalVersion() + 1; i <= getServerVersion(); ++i) {

      // Fetch the zip file
      String path = String.format(Locale.US, this.getFetchUrl(), i);
      // Every version after the local one, up to the server one, is downloaded in ascending order
      // into the same temp tree. Later archives overwrite same-named files from earlier ones. The
      // fetch URL is a format with one integer placeholder, so local 4 and server 6 fetch versions
      // 5 and 6.
      try {

        URL url = new URL(path);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Caching is off so a previously downloaded archive is not served again for this version.
        connection.setUseCaches(false);

        InputStream inputStream = connection.getInputStream();
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = zipInputStream.getNextEntry();

        // For each file in the zip stream, write it in the temp folder.
        while (zipEntry != null) {
          String zipEntryName = zipEntry.getName();
          // Entries starting with "__" or "." are skipped, as is any entry whose canonical path
          // leaves the temp directory, such as "../x". Closing the entry moves the stream past its
          // data.
          if (zipEntryName.startsWith("__") || zipEntryName.startsWith(".")
              || !isInsideDirectory(new File(temp), new File(temp + File.separator + zipEntryName)))
          {
            zipInputStream.closeEntry();
            zipEntry = zipInputStream.getNextEntry();
            continue;
          }

          // Parent directories are created here because a file entry can come before, or without,
          // its directory entry.
          if (!zipEntry.isDirectory()) {
            File file = new File(temp + File.separator + zipEntryName);
            File parentDir = file.getParentFile();
            if (parentDir != null) {
              parentDir.mkdirs();
            }
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file),
                        GOImagesUpdaterTask.BUFFER_SIZE);
            int n;
            // read() returns -1 at the end of the current entry, not the whole archive.
            while ((n = zipInputStream.read(buffer)) >= 0) {
              outputStream.write(buffer, 0, n);
            }
            outputStream.close();
          } else {
            File createdSubFolder = new File(temp + File.separator + zipEntryName);
            createdSubFolder.mkdir();
          }

          zipInputStream.closeEntry();
          zipEntry = zipInputStream.getNextEntry();
        }

        inputStream.close();
        zipInputStream.close();
      } catch (FileNotFoundException fne) {
        // Missing archive for this version: skip it.
      } catch (Exception e) {
        // Log the error and stop so this version is fetched again later.
        Log.e(this.getLogTag(), "An error occured while retrieving data file", e);
        // Stops the whole range with ERROR. apply is not run, and the stored version is unchanged,
        // so the same versions are fetched on a later run.
        return GOVersionUpdaterChecker.ERROR;
      }
    }

    // Now that the temp directory possesses all the files, filter and rename
    // them.
    resolveImageVariants(temp);

    // Done !
    return GOVersionUpdaterChecker.DONE;
  }

  /**
   * Canonical paths resolve ".." and links. The separator suffix stops "/a/img" from accepting
   * "/a/img2/x".
   */
  private static boolean isInsideDirectory(File directory, File file) throws IOException {
    String directoryPath = directory.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    return filePath.equals(directoryPath) || filePath.startsWith(directoryPath + File.separator);
  }

  /**
   * Resolves retina vs non retina image versions. If there isnt any image
   * provided for devices older than the iphone 4, the retina version is used.
   */
  private void resolveImageVariants(String path) {
    // The "Design" sub-directory of the given path.
    File directory = new File(path + File.separator + "Design");

    // Only files directly inside "Design" are resolved. A retina variant always wins over a plain
    // one with the same root, whichever is listed first, and non-image files are deleted.
    HashMap<String, File> filesByName = new HashMap<String, File>();
    ArrayList<File> filesToRemove = new ArrayList<File>();
    ArrayList<File> filesToRename = new ArrayList<File>();

    // If the directory is indeed a directory, proceed...
    if (directory.exists() && directory.isDirectory()) {
      // List the files and resolve them
      File[] files = directory.listFiles();
      // listFiles() order is unspecified, so when two plain variants share a root, the one kept
      // depends on listing order.
      for (File file : files) {
        Matcher matcher = imageFilePattern.matcher(file.getName());

        if (matcher.find()) {
          // My file name is : matcher.group(1) + (retina ? "@2x" : "") +
          // '.' + matcher.group(3);
          boolean retina = !TextUtils.isEmpty(matcher.group(2));
          String rootName = matcher.group(1);

          if (filesByName.containsKey(rootName)) {
            // A retina version replaces the file already found, any other is removed.
            if (retina) {
              filesToRemove.add(filesByName.get(rootName));
              filesToRename.add(file);
              filesByName.put(rootName, file);
            } else {
              filesToRemove.add(file);
            }
          } else {
            if (retina) {
              filesToRename.add(file);
            }
            filesByName.put(rootName, file);
          }
        } else {
          // File didn't match image name format
          filesToRemove.add(file);
        }
      }
    }

    // Remove unresolved files.
    for (File file : filesToRemove) {
      file.delete();
    }

    // Rename retina version names to non retina.
    for (File file : filesToRename) {
      String s = file.getAbsolutePath();
      s = s.replace("@2x", "");
      File newFile = new File(s);

      GOFileUtils.renameFile(file, newFile);
    }
  }

  /**
   * Copy the new content into the resources directory.
   */
  protected int apply() throws Exception {
    // Moves the whole temp tree into the resources directory, then deletes the temp tree. Both
    // must succeed.
    String temp = GOFileUtils.getTempImagesPath(mContext);

    String rpath = GOFileUtils.getResourcesPath(mContext);
    boolean success = GOFileUtils.moveFiles(new File(temp), new File(rpath));

    // With &=, a failed move stays a failure while the temp tree is still deleted.
    success &= GOFileUtils.deleteHierarchy(new File(temp));

    // It it failed, get rid of this new version by forgetting it.
    if (!success) {
      Log.e(this.getLogTag(), "Copying resources failed");
      // The version key is not written, so the stored version stays at its previous value.
      return GOVersionUpdaterChecker.ERROR;
    }

    // Else, flush the Image Cache and remember this new version.
    ImageCache.from(mContext).flush();

    // The server version is stored only after the files are moved and the image cache is flushed.
    SharedPreferences prefs = mContext.getSharedPreferences("goevent",
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(this.getKey(), this.getServerVersion());
    // commit() writes synchronously, so the version is on disk before DONE is returned.
    editor.commit();

    return GOVersionUpdaterChecker.DONE;
  }

  @Override
  protected String getLogTag() {
    return GOImagesUpdaterTask.class.getSimpleName();
  }

  @Override
  protected int getOTAType() {
    return GCIntent.OTA_TYPE_IMAGES;
  }
}
