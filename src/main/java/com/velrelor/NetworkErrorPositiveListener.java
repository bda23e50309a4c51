/*
 * Handles the only button of the network error dialog.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Closes the network error dialog.
 */
public class NetworkErrorPositiveListener implements DialogInterface.OnClickListener {
	private final Main main;

	public NetworkErrorPositiveListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing is retried; the user has to act again.
		dialog.dismiss();
	}
}
