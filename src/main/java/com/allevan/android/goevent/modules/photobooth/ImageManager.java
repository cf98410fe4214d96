/*
 * Builds photo paths and file names, and checks whether external storage is usable. Photos go into
 * a folder on external storage named after the app's label; if the label lookup fails, or that
 * folder can't be created or written, the Android/data/<package> path is used instead, without
 * being created or checked. File names are IMG_ plus the capture time to the second with a .jpg
 * suffix, so two shots taken in the same second get the same name.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides utility functions for image paths and storage.
 */
public class ImageManager {
    private static final String TAG = ImageManager.class.getSimpleName();

    /** This class is never instantiated. */
    private ImageManager() {
    }

    /**
     * Returns the app folder, creating it if needed
     */
    private static String getAppStorageDir(Context ctx) {
        String apkName;
        try {
            // A missing package or a null ApplicationInfo falls through to the Android/data path
            // below.
            ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
            if (applicationInfo != null) {
                apkName = ctx.getPackageManager().getApplicationLabel(applicationInfo).toString();
                String dirName = Environment.getExternalStorageDirectory().toString() + "/" + apkName;
                if (ensureWritableDir(dirName, ctx)) {
                    return dirName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        String dirName = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + ctx.getPackageName();
        return dirName;
    }

    /**
     * Get desired image's path
     */
    public static String getImagePath(Context ctx, long dateTaken) {
        Date date = new Date(dateTaken);
        // The date is formatted with the device's default time zone and locale; the quoted parts
        // are copied literally.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'");
        String imageName = dateFormat.format(date);
        return getAppStorageDir(ctx) + "/" + imageName;
    }

    public static File getPhotoTempFile(Context ctx) throws IOException {
        // createTempFile adds a unique number to the prefix, and a null suffix yields ".tmp".
        return File.createTempFile("photo_temp", null, ctx.getCacheDir());
    }

    /**
     * Create image's name
     */
    public static String getImageName(Context ctx, long dateTaken) {
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'");
        return dateFormat.format(date);
    }


    /**
     * Checks if external storage is available and app dir is writable
     */
    public static boolean hasStorage(Context ctx, boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        boolean retval;
        // A mounted volume passes, and also has its write access checked when that is required; a
        // read-only volume passes only when write access is not required; any other state fails.
        // The write check covers the Android/data path, not the label-named folder.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess)
                retval = isAppDirWritable(ctx);
            else
                retval = true;
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            retval = true;
        } else {
            retval = false;
        }
        return retval;
    }

    private static boolean isAppDirWritable(Context ctx) {
        String val = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + ctx.getPackageName();
        return ensureWritableDir(val, ctx);
    }

    private static boolean ensureWritableDir(String dirName, Context ctx) {
        final File dir = new File(dirName);
        // Returns false if the folder can't be created, and also if it exists but is not writable.
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }
        return dir.canWrite();
    }
}
