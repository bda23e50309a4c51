/*
 * Ties a progress dialog's cancel to the purchased-collection task it was shown for.
 */
package com.velrelor;

import android.content.DialogInterface;

import com.velrelor.util.Common;

/**
 * Cancelling the progress dialog of the collection's loading cancels the task.
 */
public class PurchasedLoadCancelListener implements DialogInterface.OnCancelListener {
	private final Main$GetPurchasedCateList task;

	public PurchasedLoadCancelListener(Main$GetPurchasedCateList task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Common.traceLog('d', "Main", "cancel task= " + task);
		// Passing true asks for running work to be interrupted as well.
		task.cancel(true);
	}
}
