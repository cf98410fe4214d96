/*
 * Maps the app's resource and temporary areas to private directories and paths, and moves or
 * deletes files within them. Live content sits in subfolders of the "resources" directory. Each
 * kind of download has its own temp_ directory from Context.getDir, which creates the directory if
 * it is absent. The move and delete helpers work file by file with File.renameTo and File.delete,
 * and report through one boolean whether every step succeeded.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class GOFileUtils {

	public static final String SCHEDULE = "Schedule";
	public static final String DESIGN = "Design";
	public static final String MAPS = "Maps";
	public static final String MAPS_TO_APPLY = "waiting_for_merge";
	public static final String IMAGES = "Images";
	public static final String PUBS = "Pubs";

	private GOFileUtils() {
		super();
	}

	public static File getResourcesDir(Context context) {
        return context.getDir("resources", Context.MODE_PRIVATE);
    }

	public static String getResourcesPath(Context context) {
		return getResourcesDir(context).getAbsolutePath();
    }

	/**
	 * Each name maps to its own private directory; for example, SCHEDULE gives "temp_Schedule",
	 * created on the first call.
	 */
	private static File getTempDir(Context context, String tempThingsName) {
		return context.getDir(String.format(Locale.US, "temp_%s", tempThingsName), Context.MODE_PRIVATE);
	}

	public static String getTempSchedulePath(Context context) {
		return getTempDir(context, SCHEDULE).getAbsolutePath();
	}

	public static String getTempImagesPath(Context context) {
		return getTempDir(context, IMAGES).getAbsolutePath();
	}

    public static String getTempDesignPath(Context context) {
        return getTempDir(context, DESIGN).getAbsolutePath();
    }

    /**
     * Named literally rather than through getTempDir, so it differs from getTempDir(context,
     * MAPS), which would give "temp_Maps".
     */
    public static File getTempMapDir(Context context) {
        return context.getDir("temp_map", Context.MODE_PRIVATE);
    }

    public static String getTempMapPath(Context context) {
        return getTempMapDir(context).getAbsolutePath();
    }
	
	public static String getImagesPath(Context context) {
		return getResourcesPath(context) + File.separator + IMAGES;
	}

    public static String getMapPath(Context context) {
        return getResourcesPath(context) + File.separator + MAPS;
    }

	public static String getMapPathToApply(Context context) {
		// The returned path is only a string; nothing here creates the folder.
		return getResourcesPath(context) + File.separator + MAPS + File.separator + MAPS_TO_APPLY;
	}

	public static String getDesignPath(Context context) {
		return getResourcesPath(context) + File.separator + DESIGN;
	}

	public static String getPubResPath(Context context) {
		return getResourcesPath(context) + File.separator + PUBS;
	}

	public static String getPubXmlResPath(Context context) {
		return getResourcesPath(context) + File.separator + PUBS + File.separator + "pubs.xml";
	}

	/**
	 * Relative to the assets root rather than the file system, for use with the asset manager.
	 */
	public static String getPubXmlAssetsPath() {
		return PUBS + File.separator + "pubs.xml";
	}

	public static String getPubResAssetsPath() {
		return PUBS;
	}

	public static boolean deleteHierarchy(File file) {
		return deleteHierarchy(file, false);
	}

	/**
	 * Returns false when file is null or not a directory; otherwise it returns true only if every
	 * deletion succeeded. The non-short-circuit &= keeps deleting the remaining children after a
	 * failure. Subdirectories are always removed, and the root only when deleteParent is true.
	 */
	public static boolean deleteHierarchy(File file, boolean deleteParent) {
		boolean allFalse = false;
		if (file != null && file.isDirectory()) {
			File[] files = file.listFiles();
			if( files != null ) {
				allFalse = true;
				for (File file1 : files) {
					if(file1.isDirectory() ) {
						allFalse &= deleteHierarchy(file1, true);
					}
					else {
						allFalse &= file1.delete();
					}
				}
			}
			else {
				// A directory whose listing comes back null counts as success.
				allFalse = true;
			}

			if(deleteParent) {
				allFalse &= file.delete();
			}
		}
		return allFalse;
	}

	/**
	 * Recursively mirrors the tree of previousRoot under newRoot, renaming each file into place;
	 * the source directories are left behind empty. A previousRoot that cannot be listed, such as
	 * a missing one, yields true with nothing moved.
	 */
	public static boolean moveFiles(final File previousRoot, final File newRoot) {
		boolean allTrue = true;

		if (previousRoot == null || newRoot == null || previousRoot.isFile() || newRoot.isFile()) {
			allTrue = false;
		}
		else {
			File[] files = previousRoot.listFiles();
			if (files != null) {
				for (final File file : files) {
					File newFile = new File(newRoot.getAbsolutePath() + File.separator + file.getName());
					if (file.isDirectory()) {
						allTrue &= moveFiles(file, newFile);
					}
					else {
						newFile.getParentFile().mkdirs();
						// renameTo may not replace an existing target, so the old one is removed
						// first.
						if (newFile.exists()) {
							newFile.delete();
						}
						// renameTo does not copy between file systems, so a move across volumes
						// returns false here.
						allTrue &= file.renameTo(newFile);
					}
				}
			}
		}

		return allTrue;
	}

	/**
	 * @param file The original file.
	 * @param newRoot The destination folder.
	 */
	public static boolean moveFile(final File file, final File newRoot) {
		boolean allTrue = true;

		// Needs an existing regular file. newRoot may be absent; mkdirs creates it.
		if (file == null || newRoot == null || !file.isFile() || newRoot.isFile()) {
			allTrue = false;
		}
		else {
			File newFile = new File(newRoot.getAbsolutePath() + File.separator + file.getName());

			newFile.getParentFile().mkdirs();
			if (newFile.exists()) {
				newFile.delete();
			}
			allTrue &= file.renameTo(newFile);
		}

		return allTrue;
	}

	public static boolean renameFile(final File oldFile, final File newFile) {
		boolean allTrue = true;

		// The target may be in a different folder, which is created first, and an existing target
		// is replaced.
		if (oldFile == null || newFile == null || !oldFile.isFile() || !oldFile.exists()) {
			allTrue = false;
		}
		else {
			newFile.getParentFile().mkdirs();
			if (newFile.exists()) {
				newFile.delete();
			}
			allTrue &= oldFile.renameTo(newFile);
		}

		return allTrue;
	}
}
