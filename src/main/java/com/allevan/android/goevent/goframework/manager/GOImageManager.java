/*
 * Resolves images for app objects and design assets from several sources: image files on local
 * storage, bundled drawable resources, and, for some photo kinds, a remote URL. At construction
 * and on flush it scans the images directory and the design directory into two maps from base file
 * name to absolute path. The photo loaders build a name from photo type, object type, id, photo
 * number and suffix, then try the scanned files, a resource id, optionally the remote URL, and
 * finally a default design image. The design helpers look up a name in the design map first and
 * fall back to a drawable resource of the same name. Those design files are decoded with fixed
 * density scaling.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoDarkenDrawable;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.picasso.Picasso;

import greendroid.image.ImageCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GOImageManager implements GOManager {

    /**
     * Single shared instance created on the first from call; later calls reuse it and ignore their
     * context argument.
     */
    private static GOImageManager instance;
    private Context context;

    /**
     * Finds a base name plus a lowercase jpg, jpeg, png or gif extension; group 1 is the name
     * before the last matching dot, so "th_x_7_ab.png" maps to "th_x_7_ab", and "Logo.PNG" is not
     * matched.
     */
    private static Pattern photoNamePattern = Pattern.compile("(.*)\\.(jpg|jpeg|png|gif)");

    /**
     * Both maps are keyed by base name without extension and hold absolute file paths; they are
     * replaced whole by initialize.
     */
    private HashMap<String, String> designPaths;
    private HashMap<String, String> imagePaths;

    /**
     * Shared by every decode of a design file so those bitmaps are scaled to the screen density.
     */
    private BitmapFactory.Options decodeOptions;

    private GOImageManager(Context context) {
        initialize(context);
    }

    /**
     * The application context is kept so the singleton does not hold an Activity, falling back to
     * the given context only when there is none.
     */
    private void initialize(Context context) {
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        long t = System.currentTimeMillis();

        decodeOptions    = new BitmapFactory.Options();
        // Files are treated as 320 dpi sources and scaled to 160 times the device density; on a
        // density of 1.5 the target is 240, so a 100 pixel wide file decodes to 75 pixels, while
        // on a density of 2.0 no scaling happens.
        decodeOptions.inDensity = 320;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        decodeOptions.inTargetDensity = (int) (160.f * metrics.density);
        decodeOptions.inScaled = true;

        // Rescanning here is what lets flush pick up files added to either directory after
        // startup.
        imagePaths  = scanImages(new File(GOFileUtils.getImagesPath(context)));
        designPaths = scanImages(new File(GOFileUtils.getDesignPath(context)));
    }

    /**
     * Returns an empty map when the directory is absent or not a directory. If two files share a
     * base name, such as "a.png" and "a.jpg", the one listed last wins.
     */
    private HashMap<String, String> scanImages(File dir) {

        HashMap<String, String> map = new HashMap<String, String>();
        if (!dir.exists() || !dir.isDirectory()) {
            return map;
        }

        File[] f = dir.listFiles();
        for (File file : f) {
            try {
                Matcher matcher = photoNamePattern.matcher(file.getName());
                // find is used rather than matches, so names like "a.png.bak" still match, with
                // base name "a".
                if (matcher.find()) {
                    map.put(matcher.group(1), file.getAbsolutePath());
                }
            } catch (Exception e) {
            }
        }

        return map;
    }

    public static GOImageManager from (Context context) {
        if (instance == null) {
            instance = new GOImageManager(context);
        }
        return instance;
    }

    /**
     * Builds keys such as "th_N_42_2_abc" for THUMBNAIL, type name N, id 42, PHOTO_2 and suffix
     * "abc". For PHOTO_1 the number part is empty: "th_N_42_abc".
     */
    public String getGomanagerPhotoName(PhotoType type, int objectType, int objectId, PhotoNumber photoNumber, String suffix) {
        return String.format(Locale.US, "%s_%s_%d%s_%s", type.prefix(), GOUtils.getNameForType(objectType), objectId, photoNumber.getSuffix(), suffix);
    }

    /**
     * Tries sources in order: a scanned image file, a resource whose name equals the photo name,
     * the remote URL when loadFromS3 is set, then the default design image. An empty suffix skips
     * straight to the default.
     */
    private void loadImage(ImageView imageView, PhotoType type, int objectType, int objectId, String suffix, PhotoNumber photoNumber, String defaultDrawableAttribute, boolean loadFromS3) {
        // Cancels any pending request on this view first, so a reused view cannot later receive
        // the image of an earlier request.
        Picasso.with(imageView.getContext()).cancelRequest(imageView);
        if (TextUtils.isEmpty(suffix)) {
            if (designPaths.containsKey(defaultDrawableAttribute)) {
                Picasso.with(imageView.getContext()).load(new File(designPaths.get(defaultDrawableAttribute))).into(imageView);
            } else {
                // With no design file, the default comes from the resource id that
                // GOResourceManager gives for the attribute name.
                Picasso.with(imageView.getContext()).load(GOResourceManager.from(imageView.getContext()).getIdentifier(defaultDrawableAttribute)).into(imageView);
            }
        } else {
            String photoPath = getGomanagerPhotoName(type, objectType, objectId, photoNumber, suffix);
            //Check local photos
            String path = imagePaths.get(photoPath);
            if (path == null) {
                //Else check local files
                int id = GOResourceManager.from(imageView.getContext()).getIdentifier(photoPath);
                // Only an id above zero is treated as a real resource.
                if (id > 0) {
                    Picasso.with(imageView.getContext()).load(id).into(imageView);
                } else if (loadFromS3) {
                    // The photo name is inserted into the remote URL format. The design drawable
                    // is only shown as a placeholder while the download is pending.
                    Picasso.with(imageView.getContext()).load(String.format(Locale.US, GOWebServiceUtils.S3_IMAGE_SCHEDULE, photoPath))
                            //Check local design if the s3 image could not be loaded (You can still do that before the S3 image downloaded)
                            .placeholder(getDesignDrawable(defaultDrawableAttribute)).into(imageView);
                }
                else {
                    if (designPaths.containsKey(defaultDrawableAttribute)) {
                        Picasso.with(imageView.getContext()).load(new File(designPaths.get(defaultDrawableAttribute))).into(imageView);
                    } else {
                        Picasso.with(imageView.getContext()).load(GOResourceManager.from(imageView.getContext()).getIdentifier(defaultDrawableAttribute)).into(imageView);
                    }
                }
            } else
                Picasso.with(imageView.getContext()).load(String.format(Locale.US, "file:%s", path)).into(imageView);
        }
    }

    /**
     * Synchronous counterpart of loadImage without the remote step: scanned file, then named
     * resource, then the default design bitmap. It returns null when nothing matches and
     * defaultAttribute is null. Scanned files are decoded without decodeOptions, so they are not
     * density scaled.
     */
    public Bitmap getLocalImage(PhotoType type, int objectType, int objectId, String suffix, PhotoNumber photoNumber, String defaultAttribute) {
        String photoPath = getGomanagerPhotoName(type, objectType, objectId, photoNumber, suffix);

        Bitmap bitmap;
        String path = imagePaths.get(photoPath);
        if (path == null) {
            //Else check local files
            int id = GOResourceManager.from(context).getIdentifier(photoPath);
            if (id > 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            } else if (defaultAttribute != null) {
                bitmap = getDesignBitmap(defaultAttribute);
            } else {
                bitmap = null;
            }
        } else{
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    public void setDiscoverImage(ImageView imageView, int objectType, int objectId, String suffix) {
        // Discover and detail photos may be fetched remotely; thumbnails use local sources and
        // defaults only.
        loadImage(imageView, PhotoType.DISCOVER, objectType, objectId, suffix, PhotoNumber.PHOTO_1, "default_ds", true);
    }

    public void setDetailViewImage(ImageView imageView, int objectType, int objectId, String suffix) {
        loadImage(imageView, PhotoType.DETAIL_VIEW, objectType, objectId, suffix, PhotoNumber.PHOTO_1, "default_dt", true);
    }

    public void setThumbnailImage(ImageView imageView, int objectType, int objectId, String suffix) {
        loadImage(imageView, PhotoType.THUMBNAIL, objectType, objectId, suffix, PhotoNumber.PHOTO_1, "default_th", false);
    }

    /**
     * Performs a blocking HTTP request, so it must not run on the Android main thread. Any
     * IOException is logged and yields null, as does a response that cannot be decoded.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Log.e(GOImageManager.class.getSimpleName(), "Error fetching bitmap from url", e);
        }
        return myBitmap;
    }

    public Drawable getDesignDrawable(String attribute) {
        String path = designPaths.get(attribute);
        return loadDrawable(attribute, path);
    }

    public Drawable getImageDrawable(String attribute) {
        String path = imagePaths.get(attribute);
        return loadDrawable(attribute, path);
    }

    /**
     * Returns null for an empty attribute even if a path is known. Otherwise a scanned path wins
     * over a drawable resource of the same name in the app package, where an id of 0 means no such
     * resource.
     */
    private Drawable loadDrawable(String attribute, String path) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(attribute)) {
            Resources resources = context.getResources();

            if (path != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
                drawable = new BitmapDrawable(resources, bitmap);
            } else {
                int id = resources.getIdentifier(attribute, "drawable", context.getPackageName());
                if (id != 0) {
                    drawable = resources.getDrawable(id);
                }
            }
        }

        return drawable;
    }

    /**
     * Uses the same file-then-resource lookup as getDesignDrawable, but wraps the result in
     * AutoDarkenDrawable; it returns null when neither source exists.
     */
    public Drawable getDesignAutoDarkenDrawable(String attribute) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(attribute)) {
            String path = designPaths.get(attribute);
            Resources resources = context.getResources();

            if (path != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
                drawable = new AutoDarkenDrawable(resources, bitmap);
            } else {
                int id = resources.getIdentifier(attribute, "drawable", context.getPackageName());
                if (id != 0) {
                    drawable = new AutoDarkenDrawable(resources, id);
                }
            }
        }

        return drawable;
    }

    /**
     * Uses the three-argument overload, so the normal and disabled background attributes are both
     * null.
     */
    public AutoColorDrawable getDesignAutocoloredDrawable(String attribute) {
        return getDesignColoredDrawable(attribute, "autocolor_pressed", null);
    }
    public AutoColorDrawable getDesignLeftmenuAutoColoredDrawable(String attribute) {
        return getDesignColoredDrawable(attribute, "leftmenu_item_autocolor_pressed", null);
    }

    public AutoColorDrawable getDesignColoredDrawable(String attribute, String bgAutoColorPressedAttribute, String bgAutoColorNormalAttribute, String bgAutoColorDisabledAttribute) {
        return getDesignColoredDrawable(attribute, bgAutoColorPressedAttribute, bgAutoColorNormalAttribute, bgAutoColorDisabledAttribute, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The file case passes a decoded bitmap, while the resource case passes the attribute name
     * itself; the resource id is only used to check that the resource exists.
     */
    public AutoColorDrawable getDesignColoredDrawable(String attribute, String bgAutoColorPressedAttribute, String bgAutoColorNormalAttribute, String bgAutoColorDisabledAttribute, PorterDuff.Mode porterDuffMode) {
        AutoColorDrawable drawable = null;
        if (!TextUtils.isEmpty(attribute)) {
            String path = designPaths.get(attribute);
            Resources resources = context.getResources();

            if (path != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
                drawable = new AutoColorDrawable(context, bitmap, bgAutoColorPressedAttribute, bgAutoColorNormalAttribute, bgAutoColorDisabledAttribute, porterDuffMode);
            } else {
                int id = resources.getIdentifier(attribute, "drawable", context.getPackageName());
                if (id != 0) {
                    drawable = new AutoColorDrawable(context, attribute, bgAutoColorPressedAttribute, bgAutoColorNormalAttribute, bgAutoColorDisabledAttribute, porterDuffMode);
                }
            }
        }

        return drawable;
    }

    public AutoColorDrawable getDesignColoredDrawable(String attribute, String bgAutoColorPressedAttribute, String bgAutoColorNormalAttribute) {
        return getDesignColoredDrawable(attribute, bgAutoColorPressedAttribute, bgAutoColorNormalAttribute, null);
    }

    /**
     * Checks the shared ImageCache by attribute name before touching disk, and caches only
     * non-null results, so a missing asset is looked up again on every call. Design files get
     * density scaling; resources get the system's own resource scaling.
     */
    public Bitmap getDesignBitmap(String attribute) {
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(attribute)) {
            ImageCache cache = ImageCache.from(context);
            bitmap = cache.get(attribute);
            if (bitmap == null) {
                String path = designPaths.get(attribute);
                Resources resources = context.getResources();

                if (path != null) {
                    bitmap = BitmapFactory.decodeFile(path, decodeOptions);
                } else {
                    int id = resources.getIdentifier(attribute, "drawable", context.getPackageName());
                    if (id != 0) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                    }
                }
                if (bitmap != null) {
                    cache.put(attribute, bitmap);
                }
            }
        }

        return bitmap;
    }

    public Drawable getStateListDrawable(String defaultDesignAttribute) {
        return getStateListDrawable(defaultDesignAttribute, null);
    }

    public Drawable getStateListDrawable(String defaultDesignAttribute, String pressedDesignAttribute) {
        return getStateListDrawable(defaultDesignAttribute, pressedDesignAttribute, null);
    }

    public Drawable getStateListDrawable(String defaultDesignAttribute, String pressedDesignAttribute, String selectedDesignAttribute) {
        return getStateListDrawable(defaultDesignAttribute, pressedDesignAttribute, selectedDesignAttribute, null);
    }

    /**
     * Returns null whenever the default attribute is null, ignoring the others. StateListDrawable
     * uses the first entry whose states match, so pressed beats selected, which beats focused.
     */
    public Drawable getStateListDrawable(String defaultDesignAttribute, String pressedDesignAttribute, String selectedDesignAttribute, String focusedDesignAttribute) {
        Drawable drawable = null;
        if (defaultDesignAttribute != null) {
            StateListDrawable stateDrawable = new StateListDrawable();
            if (pressedDesignAttribute != null) {
                stateDrawable.addState(new int[] { android.R.attr.state_pressed },  getDesignDrawable(pressedDesignAttribute));
            }
            if (selectedDesignAttribute != null) {
                stateDrawable.addState(new int[] { android.R.attr.state_selected }, getDesignDrawable(selectedDesignAttribute));
            }
            if (focusedDesignAttribute != null) {
                stateDrawable.addState(new int[] { android.R.attr.state_focused },  getDesignDrawable(focusedDesignAttribute));
            }
            // The wildcard entry matches every state, so it must be added last or it would hide
            // all the other entries.
            stateDrawable.addState(StateSet.WILD_CARD,                          getDesignDrawable(defaultDesignAttribute));

            drawable = stateDrawable;
        }

        return drawable;
    }

    /**
     * The prefix is the first segment of generated photo names.
     */
    public enum PhotoType {

        THUMBNAIL("th"),
        DETAIL_VIEW("dt"),
        DISCOVER("ds");

        private final String prefix;

        PhotoType(String prefix) {
            this.prefix = prefix;
        }

        public String prefix() {
            return prefix;
        }

    }

    public enum PhotoNumber {

        /**
         * The first photo has an empty suffix, so its name carries no number part.
         */
        PHOTO_1(""),
        PHOTO_2("_2");

        private String suffix;

        PhotoNumber(String suffix) {
            this.suffix = suffix;
        }

        public String getSuffix() {
            return suffix;
        }

        /**
         * Returns null when no suffix matches, including for a null argument.
         */
        public static PhotoNumber getBySuffix(String suffix) {
            PhotoNumber[] photoNumberValues = PhotoNumber.values();
            for (PhotoNumber photoNumberValue : photoNumberValues) {
                if (photoNumberValue.suffix.equals(suffix)) {
                    return photoNumberValue;
                }
            }
            return null;
        }

    }

    @Override
    public void flush(Context context) {
        // Rebuilds decode options and rescans both directories, discarding the old path maps.
        this.initialize(context);
    }
}
