/*
 * An access-ordered LinkedHashMap that holds recent bitmaps. When a put makes it exceed
 * HARD_CACHE_CAPACITY, the least recently used entry moves to ImageCache's soft cache, where the
 * garbage collector may reclaim it.
 */
package com.velrelor.util;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ImageCache's hard cache: in access order, holding at most HARD_CACHE_CAPACITY bitmaps. The
 * least recently used one moves to ImageCache.softCache as a soft reference.
 */
public class BitmapLruMap extends LinkedHashMap {
	static final int HARD_CACHE_CAPACITY = 50;

	public BitmapLruMap() {
		// The initial capacity is 25 and the third argument, true, selects access order, so each
		// get moves its entry to the end and the eldest is the least recently used.
		super(HARD_CACHE_CAPACITY / 2, 0.75f, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		// LinkedHashMap asks this after each put. The 51st entry pushes the size to 51, so the
		// eldest moves to softCache and is removed from this map.
		if (size() > HARD_CACHE_CAPACITY) {
			ImageCache.softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
			return true;
		}
		return false;
	}
}
