/*
 * Handles the negative button of the remaining tasks exit prompt.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * No on the exit prompt about remaining tasks: it closes.
 */
public class ExitPromptNegativeListener implements DialogInterface.OnClickListener {
	private final Main main;

	public ExitPromptNegativeListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The tasks keep running and Main stays open.
		dialog.dismiss();
	}
}
