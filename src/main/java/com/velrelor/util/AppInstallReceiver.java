/*
 * Keeps one static count of package installs. register listens for added packages, onReceive
 * increments the count, and getClearInstallCnt hands the count over and resets it.
 */
package com.velrelor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Counts the packages installed while it is registered; Billing reads and clears the count.
 */
public class AppInstallReceiver extends BroadcastReceiver {
	/**
	 * The count is static, so every instance adds to one total, and it survives unregistering.
	 */
	private static int installCnt = 0;
	private boolean registered = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			installCnt++;
			Common.traceLog('d', "AppInstallReceiver", "installed: " + intent.getData() + " count= " + installCnt);
		}
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: URI. A filter with no data scheme matches only
		// intents without data, so without this line nothing would arrive.
		filter.addDataScheme("package");
		context.registerReceiver(this, filter);
		registered = true;
	}

	/**
	 * Does nothing when it is not registered, as after an earlier unregister.
	 */
	public void unregister(Context context) {
		// unregisterReceiver throws for a receiver that is not registered, so the flag makes
		// repeated calls harmless.
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	/**
	 * The number of installs since the last call.
	 */
	public static int getClearInstallCnt() {
		int count = installCnt;
		installCnt = 0;
		return count;
	}
}
