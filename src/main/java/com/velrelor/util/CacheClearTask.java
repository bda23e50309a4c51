/*
 * Empties ImageCache's caches when it runs.
 */
package com.velrelor.util;

/**
 * Posted by ImageCache 30 minutes after the last lookup: empties both caches.
 */
public class CacheClearTask implements Runnable {
	@Override
	public void run() {
		Common.traceLog('d', "ImageCache", "cache timeout, clear");
		ImageCache.clearCaches();
	}
}
