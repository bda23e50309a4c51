/*
 * Ties a progress dialog's cancel to the chapter-list task it was shown for.
 */
package com.velrelor;

import android.content.DialogInterface;

import com.velrelor.util.Common;

/**
 * Cancelling the progress dialog of a book's chapters loading cancels the task.
 */
public class ContentLoadCancelListener implements DialogInterface.OnCancelListener {
	private final Main$GetContentList task;

	public ContentLoadCancelListener(Main$GetContentList task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Common.traceLog('d', "Main", "cancel task= " + task);
		// Passing true asks for running work to be interrupted as well.
		task.cancel(true);
	}
}
