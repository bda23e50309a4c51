/*
 * Handles the negative button of the retry download dialog.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * No on the retry download dialog: it closes.
 */
public class RetryDownloadNegativeListener implements DialogInterface.OnClickListener {
	private final Main main;

	public RetryDownloadNegativeListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No download is started again.
		dialog.dismiss();
	}
}
