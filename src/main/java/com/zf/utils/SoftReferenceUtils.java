/*
 * Caches decoded bitmaps by file path behind soft references, so the garbage collector may free
 * them when memory is low. getBitmapByPath returns null for a path that was never cached and for
 * one that has been freed, and the caller then has to call addBitmapToCache again.
 */
package com.zf.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftReferenceUtils {
    private Map<String, SoftReference<Bitmap>> imageCache;

    public SoftReferenceUtils() {
        this.imageCache = new HashMap();
    }

    public void addBitmapToCache(String path) {
        // decodeFile returns null for an unreadable file, and that null is still cached, so the
        // lookup returns null too.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        SoftReference softReferenceBitmap = new SoftReference(bitmap);
        this.imageCache.put(path, softReferenceBitmap);
    }

    public Bitmap getBitmapByPath(String path) {
        SoftReference<Bitmap> softReferenceBitmap = this.imageCache.get(path);
        if (softReferenceBitmap == null) {
            return null;
        }
        return softReferenceBitmap.get();
    }
}
