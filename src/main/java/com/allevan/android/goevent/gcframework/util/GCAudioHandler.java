/*
 * Abstract parser that turns audio content, given as a string, a stream and a ContentResolver,
 * into a list of GOAudioTrackItem, signalling failure with GCHandlerException.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.ContentResolver;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class GCAudioHandler {

    public abstract ArrayList<GOAudioTrackItem> parseAndGet(String content, InputStream stream, ContentResolver contentResolver) throws GCHandlerException;

}
