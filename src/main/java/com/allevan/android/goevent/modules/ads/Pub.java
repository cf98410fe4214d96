/*
 * Represents one ad entry with a fixed id and selection weight, plus per-language image URLs and
 * local file names, both keyed by an integer language code. A parser fills the maps through the
 * setters. getBitmap later decodes the stored file for a language from the app assets once
 * setInAssets has been called, or otherwise from the pub resource directory on disk.
 */
package com.allevan.android.goevent.modules.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Pub {
    private final int id;
    private final int weight;
    private boolean inAssets = false;
    /**
     * Only this map's keys feed getLanguages, so a language is listed once setImageUrl has been
     * called for it, even with a null URL.
     */
    private final SparseArray<String> imageUrls = new SparseArray<String>();
    private final SparseArray<String> fileNames = new SparseArray<String>();

    public Pub(int id, int weight) {
        this.id = id;
        this.weight = weight;
    }

    public boolean isInAssets() {
        return inAssets;
    }

    public void setInAssets() {
        this.inAssets = true;
    }

    public void setImageUrl(String url, int lang) {
        this.imageUrls.put(lang, url);
    }

    public int getId() {
        return id;
    }

    public int getWeight() {
        return weight;
    }

    public int[] getLanguages() {

        int length = imageUrls.size();
        int[] array = new int[length];
        for (int i = 0; i < length; ++i) {
            array[i] = imageUrls.keyAt(i);
        }
        return array;
    }

    /**
     * Returns null when opening throws an IOException or when BitmapFactory cannot decode the
     * stream.
     */
    public Bitmap getBitmap(Context ctx, int lang) {
        Bitmap result = null;
        try{
            if (isInAssets()){
                result = BitmapFactory.decodeStream(ctx.getAssets().open(GOFileUtils.getPubResAssetsPath() + File.separator + getFileName(lang)));
            } else {
                result = BitmapFactory.decodeStream(new FileInputStream(GOFileUtils.getPubResPath(ctx) + File.separator + getFileName(lang)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    synchronized public String getImageUrl(int lang) {
        return this.imageUrls.get(lang);
    }

    public String getFileName(int lang) {
        return this.fileNames.get(lang);
    }

    public void setFileName(int lang, String name) {
        this.fileNames.put(lang, name);
    }

}
