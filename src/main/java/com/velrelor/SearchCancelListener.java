/*
 * Ties a progress dialog's cancel to the search task it was shown for.
 */
package com.velrelor;

import android.content.DialogInterface;

import com.velrelor.util.Common;

/**
 * Cancelling the progress dialog of a search cancels the task.
 */
public class SearchCancelListener implements DialogInterface.OnCancelListener {
	private final Main$GetSearchResults task;

	public SearchCancelListener(Main$GetSearchResults task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Common.traceLog('d', "Main", "cancel task= " + task);
		// Passing true asks for running work to be interrupted as well.
		task.cancel(true);
	}
}
