/*
 * Downloads one image on the thread that runs it and stores the result with
 * ImageCache.addBitmapToCache under its address. If a handler has been set on ImageCache, it then
 * sends message 1002 so the handler's owner can react.
 */
package com.velrelor.util;

import android.graphics.Bitmap;

/**
 * Downloads one image into ImageCache on a background thread, then sends 1002 to the handler
 * given to ImageCache.init. A failed download is only logged and sends nothing, so a refresh
 * cannot start the same failing download again and again.
 */
public class ImageDownloadTask implements Runnable {
	private final ImageCache imageCache;
	private final String address;

	public ImageDownloadTask(ImageCache imageCache, String address) {
		this.imageCache = imageCache;
		this.address = address;
	}

	@Override
	public void run() {
		// The download blocks on the network, so this task must run off the UI thread.
		Bitmap bitmap = ImageBanner.getBitmapFromURL(address);
		if (bitmap != null) {
			ImageCache.addBitmapToCache(address, bitmap);
			// Before a handler is set, the bitmap is still cached but nobody is told.
			if (ImageCache.handler != null)
				ImageCache.handler.sendEmptyMessage(1002);
		}
	}
}
