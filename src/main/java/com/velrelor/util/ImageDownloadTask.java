package com.velrelor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Common.traceLog('w', "ImageDownloadTask", "address= " + address + " " + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		if (bitmap != null) {
			ImageCache.addBitmapToCache(address, bitmap);
			if (ImageCache.handler != null)
				ImageCache.handler.sendEmptyMessage(1002);
		}
	}
}
