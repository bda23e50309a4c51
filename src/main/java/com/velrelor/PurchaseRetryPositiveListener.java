/*
 * Handles the positive button of the purchase retry dialog.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Yes on the purchase retry dialog: the last failed purchase is asked again.
 */
public class PurchaseRetryPositiveListener implements DialogInterface.OnClickListener {
	private final Main main;

	public PurchaseRetryPositiveListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Main knows which purchase failed last; this listener only forwards the tap.
		main.retryFailedPurchase();
	}
}
