/*
 * Handles the negative button of the exit confirmation, leaving Main running.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * No on the exit confirmation: it closes.
 */
public class ExitConfirmNegativeListener implements DialogInterface.OnClickListener {
	private final Main main;

	public ExitConfirmNegativeListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the dialog goes away; Main's state is not touched.
		dialog.dismiss();
	}
}
