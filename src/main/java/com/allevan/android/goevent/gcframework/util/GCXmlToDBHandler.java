/*
 * Declares one abstract operation: consume an input stream, apply it through a ContentResolver,
 * and return an int or throw GCHandlerException.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.ContentResolver;

import java.io.InputStream;

public abstract class GCXmlToDBHandler {

    public abstract int parseAndApply(InputStream inputStream, ContentResolver resolver) throws GCHandlerException;
}
