/*
 * Handles the positive button of the exit confirmation by ending Main.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Yes on the exit confirmation: Main finishes.
 */
public class ExitConfirmPositiveListener implements DialogInterface.OnClickListener {
	private final Main main;

	public ExitConfirmPositiveListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// finish closes Main the same way the other exit dialogs do.
		main.finish();
	}
}
