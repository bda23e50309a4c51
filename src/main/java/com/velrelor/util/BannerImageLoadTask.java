/*
 * Runs one download on the thread that calls run. It hands the finished bitmap over to the banner
 * on the UI thread, keeping the network call and the view change on their proper threads.
 */
package com.velrelor.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Downloads one banner image on a background thread and adds it to the banner on the UI thread.
 * An image that cannot be downloaded is left out.
 */
public class BannerImageLoadTask implements Runnable {
	private final ImageBanner banner;
	private final String url;
	private final View.OnClickListener imageLstr;

	public BannerImageLoadTask(ImageBanner banner, String url, View.OnClickListener imageLstr) {
		this.banner = banner;
		this.url = url;
		this.imageLstr = imageLstr;
	}

	@Override
	public void run() {
		// This blocks on the network, so the task must run off the UI thread.
		final Bitmap bmp = ImageBanner.getBitmapFromURL(url);
		if (bmp == null) {
			Common.traceLog('w', "ImageBanner", "no image from " + url);
			return;
		}
		// bmp is final so that the UI-thread Runnable can use it. addImage changes views, so it is
		// posted there.
		banner.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				banner.addImage(bmp, imageLstr);
			}
		});
	}
}
