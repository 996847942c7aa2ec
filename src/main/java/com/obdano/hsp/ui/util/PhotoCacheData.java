package com.obdano.hsp.ui.util;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-adapter image cache: drawables by key (the member number as a string).
 */
public class PhotoCacheData {

	private final Map<String, Drawable> mCache = new HashMap<String, Drawable>();

	/** The cached image, or null if there is none for the key. */
	public synchronized Drawable getImageFromCache(String key) {
		return mCache.get(key);
	}

	public synchronized void addImageToCache(String key, Drawable image) {
		mCache.put(key, image);
	}

	public synchronized void clearCache() {
		mCache.clear();
	}
}
