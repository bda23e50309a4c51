package com.velrelor.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.velrelor.Main;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps downloaded images in a hard cache and a soft-reference cache.
 * Every lookup reschedules a cleanup task that runs after 30 minutes
 * without any lookup.
 *
 */
public class ImageCache {
	private static Main activity = null;
	static Handler handler = null;
	static final HashMap cache = new BitmapLruMap();
	static final ConcurrentHashMap softCache = new ConcurrentHashMap(25);
	
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so that thread
	 * must have one.
	 */
	private final static Handler uiHandler = new Handler();
	 
	private final static Runnable clearRunnable = 
		new CacheClearTask();
		
	// Adds a downloaded bitmap to the hard cache.
	static void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(url, bitmap);
			}
		}
	}

	public static void clear() {
		clearCaches();
	}
	
	static void clearCaches() {
		synchronized (cache) {
			cache.clear();
		}
		softCache.clear();
	} 

	public static Bitmap getImgFromCache(String url) {

		// Any pending cleanup is cancelled before a new one is posted, so only the latest lookup's
		// timer is live.
		uiHandler.removeCallbacks(clearRunnable);
		
		uiHandler.postDelayed(clearRunnable, 1800000/*Cache timeout is 30 minutes*/);
		
		synchronized (cache) {
			Bitmap bitmap = (Bitmap) cache.get(url);
			if (bitmap != null) {
				// move the entry to the most recently used position
				cache.remove(url);
				cache.put(url, bitmap);
				return bitmap;
			}
		}

		// The soft cache is checked only on a hard-cache miss. A soft hit is not moved back into
		// the hard cache.
		SoftReference <Bitmap>sbmp = (SoftReference <Bitmap>) softCache.get(url);
		if (sbmp != null) {
			Bitmap bmp = sbmp.get();
			if (bmp != null)
				return bmp;
			
			// The soft reference has been garbage collected and
			// we want to remove it.
			softCache.remove(url);
		} 
		return null;
	}

	public static void init(Main activity, Handler handler) {
		ImageCache.activity = activity;
		ImageCache.handler = handler;
	}

	public static void reqImgToCache(String imgAddr) {
		// This check itself restarts the cleanup timer. A download thread starts only on a miss.
		if (ImageCache.getImgFromCache(imgAddr) == null) {
			try {
				Thread backgroundTask = new Thread(new ImageDownloadTask(new ImageCache(), imgAddr), "downloadPic");
				backgroundTask.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
