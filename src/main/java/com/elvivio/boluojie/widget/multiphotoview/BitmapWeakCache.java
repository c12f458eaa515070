/*
 * String-keyed bitmap map with weak keys; hasBitmap needs the key present and a non-null bitmap.
 */
package com.elvivio.boluojie.widget.multiphotoview;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

public class BitmapWeakCache extends WeakHashMap<String, Bitmap> {
	public boolean hasBitmap(String key) {
		return (containsKey(key) && (get(key) != null));
	}
}
