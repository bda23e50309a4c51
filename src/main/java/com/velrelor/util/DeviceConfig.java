/*
 * Holds device-wide facts in static fields, which the constructor fills from a Context. The class
 * also sends the usage report on a background thread and tracks that thread and its connection in
 * static fields. stop uses them to wait briefly for the report and then cut it off.
 */
package com.velrelor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velrelor.net.Client;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The device's screen size and class, its language, and the usage report to the server. The
 * constructor fills the statics; until then the screen is 0x0 and the device is not low-end.
 */
public class DeviceConfig {
	/**
	 * Public and static, so every new DeviceConfig overwrites the values for the whole app.
	 */
	public static int heightPx = 0;
	public static int widthPx = 0;
	private static boolean lowEndDevice = false;

	/**
	 * The usage report being sent, if any.
	 */
	private static Thread sendThread = null;
	private static volatile HttpURLConnection sendConnection = null;

	/**
	 * Low-end: a low-RAM device or a small screen.
	 */
	public DeviceConfig(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		heightPx = metrics.heightPixels;
		widthPx = metrics.widthPixels;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The mask keeps only the screen-size bits of screenLayout.
		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// isLowRamDevice exists from API 19; below that only the screen size counts.
		lowEndDevice = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && activityManager.isLowRamDevice())
				|| screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
		Common.traceLog('d', "DeviceConfig", "widthPx= " + widthPx + " heightPx= " + heightPx
				+ " lowEndDevice= " + lowEndDevice);
	}

	public static boolean isLowEndDevice() {
		return lowEndDevice;
	}

	/**
	 * The default locale's language code, e.g. "en" or "zh".
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static int getPixelWidth() {
		return widthPx;
	}

	/**
	 * Sends GET {server}/usage?device=<device id>&<usage> on a background thread; a failure is
	 * only logged.
	 */
	public static void sendDeviceConfig(Context context, String usage) {
		// Neither the device id nor usage is URL-encoded, so usage must already be valid query
		// text, such as "a=1&b=2".
		final String address = Client.getServerAddress() + "/usage?device="
				+ DeviceConfig$IdInfor.getDeviceId(context) + "&" + usage;
		Common.traceLog('d', "DeviceConfig", "send " + address);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(address).openConnection();
					// The connection is published so that stop, running on another thread, can
					// disconnect it. It is volatile so that thread sees it.
					sendConnection = conn;
					int code = conn.getResponseCode();
					Common.traceLog('d', "DeviceConfig", "usage report answered " + code);
				} catch (Exception e) {
					Common.traceLog('w', "DeviceConfig", "usage report failed: " + e);
				} finally {
					if (conn != null)
						conn.disconnect();
					// Cleared in finally, so stop never disconnects a connection that has already
					// finished.
					sendConnection = null;
				}
			}
		}, "sendDeviceConfig");
		// Only the latest report thread is tracked; an earlier one still running is not waited for
		// by stop.
		sendThread = thread;
		thread.start();
	}

	/**
	 * Ends a pending usage report. Main calls this in onDestroy right after sending the report
	 * from onPause, so the report is given up to a second to arrive before its connection is cut.
	 */
	public static void stop() {
		Thread thread = sendThread;
		// The thread is taken and cleared first, so a second stop call returns at once.
		sendThread = null;
		if (thread == null)
			return;
		try {
			// Waits at most 1000 ms for the report thread to end.
			thread.join(1000);
		} catch (InterruptedException e) {
			Common.traceLog('w', "DeviceConfig", "stop interrupted");
		}
		HttpURLConnection conn = sendConnection;
		// Still alive after the wait means the request is blocked. Disconnecting cuts the
		// connection it waits on, and the thread's catch then logs the failure.
		if (thread.isAlive() && conn != null) {
			Common.traceLog('w', "DeviceConfig", "usage report still pending, disconnect");
			conn.disconnect();
		}
	}
}
