/*
 * Runs on a background thread. It sleeps for the delay, then restores the banner's 4-second
 * animation durations on the UI thread.
 */
package com.velrelor.util;

/**
 * After the delay, sets the banner's in and out animations back to 4 seconds on the UI thread
 * (ImageBanner.enable shows the restored image with zero-length animations).
 */
public class BannerDelayedTask implements Runnable {
	private final ImageBanner banner;
	private final long delayMs;

	public BannerDelayedTask(ImageBanner banner, long delayMs) {
		this.banner = banner;
		this.delayMs = delayMs;
	}

	@Override
	public void run() {
		try {
			// The sleep blocks the thread that runs this task, so the task must not run on the UI
			// thread.
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
			Common.traceLog('w', "ImageBanner", "delay interrupted");
			// An interrupt skips the reset, leaving the durations as they are.
			return;
		}
		// The banner's animations belong to its views, so they are changed on the UI thread.
		banner.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				banner.inAnimation.setDuration(4000);
				banner.outAnimation.setDuration(4000);
			}
		});
	}
}
