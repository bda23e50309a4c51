/*
 * Handles the negative button of the purchase retry dialog.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * No on the purchase retry dialog: it closes.
 */
public class PurchaseRetryNegativeListener implements DialogInterface.OnClickListener {
	private final Main main;

	public PurchaseRetryNegativeListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The failed purchase is not asked again.
		dialog.dismiss();
	}
}
