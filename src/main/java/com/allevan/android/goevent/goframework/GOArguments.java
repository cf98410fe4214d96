/*
 * Holds two fully qualified string keys, for filter tags and for excluded tags.
 */
package com.allevan.android.goevent.goframework;

public class GOArguments {
	public static final String ARGS_FILTER_TAGS = "com.allevan.android.goevent.goframework.args.FILTER_TAGS";
	public static final String ARGS_EXCLUDE_TAGS = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAGS";
}
