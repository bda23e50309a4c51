/*
 * Ties a progress dialog's cancel to the category-list task it was shown for.
 */
package com.velrelor;

import android.content.DialogInterface;

import com.velrelor.util.Common;

/**
 * Cancelling the progress dialog of a category's loading cancels the task.
 */
public class CateLoadCancelListener implements DialogInterface.OnCancelListener {
	private final Main$GetCateList task;

	public CateLoadCancelListener(Main$GetCateList task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Common.traceLog('d', "Main", "cancel task= " + task);
		// Passing true asks for running work to be interrupted as well.
		task.cancel(true);
	}
}
