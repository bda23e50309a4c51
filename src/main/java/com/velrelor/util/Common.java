/*
 * Static helpers used throughout the app. traceLog sends messages to android.util.Log at a chosen
 * level. The other methods read connectivity and package info from a Context, format a play time,
 * and round a cover's corners.
 */
package com.velrelor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * App-wide helpers: logging, network state, time text and cover shading.
 */
public class Common {
	/**
	 * 1 while Main runs, 0 once it finishes.
	 */
	public static int appStat = 0;

	public static void traceLog(char level, String tag, String msg) {
		// 'e', 'w', 'i' and 'v' pick their levels. Any other character, 'd' included, logs at
		// debug level.
		switch (level) {
		case 'e':
			Log.e(tag, msg);
			break;
		case 'w':
			Log.w(tag, msg);
			break;
		case 'i':
			Log.i(tag, msg);
			break;
		case 'v':
			Log.v(tag, msg);
			break;
		default:
			Log.d(tag, msg);
			break;
		}
	}

	public static boolean checkNetWorkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * Milliseconds as HH:MM:SS, for example 3725000 gives 01:02:05.
	 */
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		// Hours do not wrap: 90000000 ms is 90000 s, which gives 25:00:00.
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * A copy of the bitmap with its corners rounded by the given radius; null stays null.
	 */
	public static Bitmap getShadeCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque rounded rectangle marks which pixels to keep.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// SRC_IN draws the source only where the destination already has alpha, so the corners
		// outside the rounded rectangle stay transparent.
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static String getSoftwareVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string stands for the version when the package lookup fails.
			return "";
		}
	}
}
