package com.allevan.android.goevent.gcframework;

public class GCIntent {

	public static final String EXTRA_THEME = "com.allevan.android.goevent.gcframework.extra.THEME";
	
	/**
	 * Boolean extra, read with default false. isFragmentInModal reads it back from the started
	 * activity's intent.
	 */
	public static final String EXTRA_PRESENT_AS_MODAL = "com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL";
	
	/**
	 * Boolean extra, default false. When set, the current screen is copied after launching.
	 */
	public static final String EXTRA_BLUR_BACKGROUND = "com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND";
	
	
	/**
	 * The OTA Service.
	 */
	public static final String ACTION_OTA = "com.allevan.android.goevent.gcframework.action.OTA";
	
	/**
	 * The service will start synching the schedule.
	 */
	public static final int OTA_TYPE_SCHEDULE = 0;
	
	/**
	 * The service will start synching the images.
	 */
	public static final int OTA_TYPE_IMAGES = 1;
	
	/**
	 * An int. 
	 */
	public static final String EXTRA_OTA_TYPE = "com.allevan.android.goevent.gcframework.extra.OTA_TYPE";
	
	/**
	 * The OTA Map Service.
	 */
	public static final String ACTION_OTA_MAP = "com.allevan.android.goevent.gcframework.action.ACTION_OTA_MAP";
	
	/*
	 * OTA Map Service identifiers
	 */
	public static final String EXTRA_OTA_MAP_JOB_TYPE = "com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_MAP_JOB_TYPE";

}
