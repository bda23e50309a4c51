/*
 * Handles the positive button of the retry download dialog.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Yes on the retry download dialog: opens the wireless settings when the device is offline.
 */
public class RetryDownloadPositiveListener implements DialogInterface.OnClickListener {
	private final Main main;

	public RetryDownloadPositiveListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Main's static helper checks whether the device is offline; when it is online, nothing is
		// opened.
		Main.openWirelessSettingsIfOffline(main);
	}
}
