/*
 * Answers whether a given activity is installed by asking PackageManager, and returns its icon or
 * null. The constructor only logs the package list and schedules the listener on the main looper.
 * No lookup is done up front or cached, so every checkApkAvailability call queries PackageManager
 * afresh and reflects installs made since.
 */
package com.velrelor.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * Finds out which of the apps that share buttons send to are installed. The listener's
 * checkApkAvailabilityReady is posted to the main thread rather than called from the
 * constructor, because Main keeps the new object in a field only after the constructor returns
 * and the callback reads that field.
 */
public class SupportingApk {
	private final Context context;

	public SupportingApk(Context context, final SupportingApk$Listener listener, String[] packages) {
		// Main keeps this object in a static field, so it holds the application's context rather
		// than the activity.
		this.context = context.getApplicationContext();
		// The packages are only logged, never stored, so the lookups depend on the ComponentName
		// passed in.
		Common.traceLog('d', "SupportingApk", "packages= " + Arrays.toString(packages));
		// Even when the constructor runs on the main thread, the posted run happens on a later
		// pass of the looper, after the constructor has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.checkApkAvailabilityReady();
			}
		});
	}

	/**
	 * The component's icon when PackageManager can resolve the activity, else null.
	 */
	public SupportingApk$SupportingApkInfo checkApkAvailability(ComponentName cn) {
		PackageManager pm = context.getPackageManager();
		try {
			// Flags 0 ask for the basic ActivityInfo, which is enough for loadIcon.
			ActivityInfo info = pm.getActivityInfo(cn, 0);
			return new SupportingApk$SupportingApkInfo(info.loadIcon(pm));
		} catch (PackageManager.NameNotFoundException e) {
			Common.traceLog('d', "SupportingApk", "not installed: " + cn.flattenToShortString());
			return null;
		}
	}
}
