/*
 * Resolves drawable resource ids by name and caches each result in a map held by one shared
 * instance, created on the first from call. The application context is kept when available,
 * otherwise the given one.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import java.util.HashMap;

public class GOResourceManager implements GOManager {

    private static GOResourceManager instance;

    private Context context;

    private HashMap<String, Integer> identifierCache;

    private GOResourceManager(Context context) {
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        identifierCache = new HashMap<>();
    }

    /**
     * A name with no matching drawable resolves to 0, and that 0 is cached too, so each name is
     * looked up only once.
     */
    public int getIdentifier(String name) {
        int identifier;
        if (identifierCache.get(name) == null) {
            identifier = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            identifierCache.put(name, identifier);
        } else {
            identifier = identifierCache.get(name);
        }
        return identifier;
    }


    public static GOResourceManager from(Context context) {
        if (instance == null) {
            instance = new GOResourceManager(context);
        }

        return instance;
    }

    @Override
    public void flush(Context context) {

    }
}
