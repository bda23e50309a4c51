/*
 * Handles the only button of the version info dialog.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Closes the version info dialog.
 */
public class VersionInfoPositiveListener implements DialogInterface.OnClickListener {
	private final Main main;

	public VersionInfoPositiveListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the dialog closes.
		dialog.dismiss();
	}
}
