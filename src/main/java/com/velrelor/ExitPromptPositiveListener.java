/*
 * Handles the positive button of the remaining tasks exit prompt.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Yes on the exit prompt about remaining tasks: Main finishes.
 */
public class ExitPromptPositiveListener implements DialogInterface.OnClickListener {
	private final Main main;

	public ExitPromptPositiveListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Main finishes even though tasks remain, because the user chose to leave.
		main.finish();
	}
}
