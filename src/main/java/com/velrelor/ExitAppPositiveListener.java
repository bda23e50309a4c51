/*
 * Handles the positive button of the dialog shown when a list cannot be loaded.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Yes on the exit app dialog (a list could not be loaded): Main finishes.
 */
public class ExitAppPositiveListener implements DialogInterface.OnClickListener {
	private final Main main;

	public ExitAppPositiveListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Finishing Main closes the main screen, and the dialog goes with it.
		main.finish();
	}
}
