/*
 * Keeps decoded resource bitmaps in a static table keyed by the resource ID as a decimal string.
 * Later requests for the same ID return the same Bitmap without decoding again, and entries are
 * never removed.
 */
package com.renlazo.appsbackup.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

public class BitmapCache {
    private static final Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();

    public static Bitmap getResourceBitmap(Context c, int resID) {
        Bitmap bitmap;
        if (cache.containsKey(resID+"")) {
            bitmap = cache.get(resID+"");
        } else {
            bitmap = BitmapFactory.decodeResource(c.getResources(), resID);
            cache.put(resID+"", bitmap);
        }

        return bitmap;
    }
}
