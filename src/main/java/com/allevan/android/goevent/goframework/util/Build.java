/*
 * Holds compile-time flags, version strings and file-name patterns shared by the framework, plus
 * the builder of versioned database file names.
 */
package com.allevan.android.goevent.goframework.util;

import java.util.Locale;

public class Build {

	private Build() {
		super();
	}

	/**
	 * These are compile-time constants, so branches guarded by them are fixed when the code is
	 * built.
	 */
	public static final boolean IS_DEBUG_MODE = false;
	public static final boolean ERROR_LOGS_ENABLED = true;
	public static final boolean WARNING_LOGS_ENABLED = false;
	public static final boolean INFO_LOGS_ENABLED = false;

	public static final String GOEVENT_VERSION = "6.18.4";
	public static final String COMPILE_GOEVENT_VERSION = "6.18.4";

	public static final String ORIGIN_DATABASE = "schedule_%d.sqlite";

	public static final String TEMP_DATABASE_TEMPLATE = "goevent_%d_%d.db.tmp";

    /**
     * Returns true unconditionally, so release-only branches always run.
     */
    public static boolean isProjectReleaseMode() {
        return true;
    }

    public static boolean isServerProductionMode() {
        return true;
    }

	/**
	 * Locale.US keeps the digits ASCII whatever the device locale; languageId 2 and version 15
	 * give "goevent_2_15.db".
	 */
	public static final String getDatabaseName(int languageId, int version) {
        return String.format(Locale.US,"goevent_%d_%d.db", languageId, version);
    }

}
