/*
 * Handles the button that closes the remaining tasks prompt.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Closes the remaining tasks prompt.
 */
public class ExitPromptDismissListener implements DialogInterface.OnClickListener {
	private final Main main;

	public ExitPromptDismissListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the dialog goes away; the tasks and Main keep going.
		dialog.dismiss();
	}
}
