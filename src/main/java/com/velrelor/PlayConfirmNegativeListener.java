/*
 * Handles the negative button of the pay dialog.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * No on the pay dialog: nothing plays.
 */
public class PlayConfirmNegativeListener implements DialogInterface.OnClickListener {
	private final Main main;

	public PlayConfirmNegativeListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The play list and player are left as they were.
		dialog.dismiss();
	}
}
